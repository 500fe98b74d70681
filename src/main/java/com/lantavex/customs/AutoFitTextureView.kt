/*
 * Sizes a TextureView to a fixed width-to-height ratio inside whatever space its parent offers.
 * setAspectRatio stores the ratio and asks for a new layout, and onMeasure then picks the largest
 * box with that ratio that fits the offered size.
 */
package com.lantavex.customs

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

class AutoFitTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextureView(context, attrs, defStyle) {

    /**
     * Both stay 0 until setAspectRatio is called, and while either is 0 onMeasure leaves the size
     * unchanged.
     */
    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Zero is allowed and turns ratio fitting off. Negative values throw before any state changes.
     */
    fun setAspectRatio(width: Int, height: Int) {
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            // If the view cannot be as wide as the ratio needs for the full height, it keeps the
            // width and shrinks the height. For example, 1080x1920 with a 3:4 ratio gives
            // 1920*3/4=1440, which is more than 1080, so the view becomes 1080x1440. Integer
            // division truncates.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            }
        }
    }
}
