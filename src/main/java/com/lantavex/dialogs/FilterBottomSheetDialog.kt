/*
 * Shows a bottom sheet listing six fixed issue filters and ticks the one whose id matches the
 * position given to show. A tapped filter is reported through onFilterSelected, then the sheet
 * closes. After wiring a GenericAdapter into the RecyclerView, show makes the window
 * non-focusable, layers its background on API 23 and above, and stretches it to fill the screen.
 */
package com.lantavex.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.IssuesSlider
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.util.ArrayList

class FilterBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Nullable, so a tap with no callback set still dismisses the sheet without error.
     */
    var onFilterSelected: ((IssuesSlider) -> Unit)? = null
    @JvmName("onFilterSelected") fun setOnFilterSelected(onFilterSelected: (IssuesSlider) -> Unit) { this.onFilterSelected = onFilterSelected }

    fun show(selectedFilterPosition: Int) {

        super.show()

        setContentView(R.layout.dialog_filter)

        // Each filter's id equals its list index, which is what makes comparing
        // selectedFilterPosition with item.id pick the right row.
        val list = ArrayList<IssuesSlider>()

        list.add(IssuesSlider(0, "All"))
        list.add(IssuesSlider(1, "Created by me"))
        list.add(IssuesSlider(2, "Opened expired (created by me)"))
        list.add(IssuesSlider(3, "Assigned to me"))
        list.add(IssuesSlider(4, "Opened expired"))
        list.add(IssuesSlider(5, "Opened expired (Assigned to me)"))

        val adapter = object : GenericAdapter<IssuesSlider>(list) {

            override fun configure(
                item: IssuesSlider,
                holder: GenericHolder,
                position: Int
            ) {
                val textView = holder.itemView.findViewById<TextView>(R.id.name_text)
                textView.text = item.name
                val selectedIcon = holder.itemView.findViewById<ImageView>(R.id.selected_image)
                // For example, show(3) ticks only "Assigned to me", and a value outside 0 to 5
                // leaves every tick hidden.
                selectedIcon.visibility =
                    if (selectedFilterPosition == item.id) View.VISIBLE else View.GONE

            }

            // Every row reports the same view type, the layout id adapter_selector_tick.
            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_selector_tick
            }

        }

        // Because of the safe calls, a layout lacking filter_recyclerview yields an empty sheet
        // rather than a crash.
        val recyclerView = this.findViewById<RecyclerView>(R.id.filter_recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter

        adapter.setOnItemClick {

            onFilterSelected?.invoke(it)

            this.dismiss()

        }

        val params = WindowManager.LayoutParams()
        val window = this.window
        // Passing the flag as both value and mask changes only FLAG_NOT_FOCUSABLE and leaves the
        // other window flags as they were.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        // setLayerInsetTop exists only from API 23, so older devices keep the existing window
        // background.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val metrics = DisplayMetrics()
            val windowManager = window.windowManager
            windowManager.defaultDisplay.getMetrics(metrics)

            val dim = GradientDrawable()

            val whiteBackground = GradientDrawable()

            whiteBackground.shape = GradientDrawable.RECTANGLE

            whiteBackground.setColor(Color.WHITE)


            val backgroundDrawable = arrayOf<Drawable>(dim, whiteBackground)
            val windowBackground = LayerDrawable(backgroundDrawable)

            // Push the white layer below the screen height
            windowBackground.setLayerInsetTop(1, metrics.heightPixels)

            // On a screen 2000 px tall, the white layer starts 2000 px down and lies wholly off
            // screen, leaving only the dim layer visible behind the content.
            window.setBackgroundDrawable(windowBackground)

        }

        params.copyFrom(window?.attributes)
        // MATCH_PARENT in both directions makes the window cover the whole screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT

        window?.attributes = params

    }
}
