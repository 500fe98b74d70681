/*
 * A RecyclerView whose height can never exceed a fixed dimension resource.
 */
package com.lantavex.customs

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R

class ResizeableRecyclerView : RecyclerView {

    /**
     * A null context throws NullPointerException here.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    /**
     * The parent's height spec is replaced, so the view grows with its content only up to the
     * resource value.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(
                widthSpec,
                MeasureSpec.makeMeasureSpec(
                        resources.getDimension(R.dimen.dashboard_portrait_recyclerview_max_height).toInt(),
                        MeasureSpec.AT_MOST
                )
        )
    }
}
