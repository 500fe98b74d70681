/*
 * Base for a single-choice list popup in which subclasses fill each row through bind and callers
 * get the tapped item through onItemClick. init inflates popup_selector and creates the
 * PopupWindow, then returns it, because show only attaches a vertical adapter and never displays
 * the window. Displaying it is left to whoever holds the returned window. init must run before
 * show, since both lateinit fields are assigned there.
 */
package com.lantavex.popups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter

abstract class SelectorPopup<T>(private val context: Context) {
    private lateinit var popupWindow: PopupWindow
    private lateinit var popupView: View
    var onItemClick: ((T) -> Unit)? = null
    @JvmName("onItemClick") fun setOnItemClick(onItemClick: (T) -> Unit) { this.onItemClick = onItemClick }

    fun init(): PopupWindow {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        popupView = inflater.inflate(R.layout.popup_selector, null)

        val width: Int = context.resources.getDimension(R.dimen.popup_menu_width).toInt()
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        val focusable = true
        popupWindow = PopupWindow(popupView, width, height, focusable)

        popupView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (popupWindow.isShowing) popupWindow.dismiss()
            }
        })

        return popupWindow
    }

    fun show(items: ArrayList<T>) {
        val adapter = object : GenericAdapter<T>(items) {
            override fun getItemViewType(position: Int) = R.layout.adapter_selector

            override fun configure(
                item: T, holder: GenericHolder, position: Int
            ) {
               bind(item, holder, position)
            }

        }
        adapter.setOnItemClick {
            // The popup is dismissed before the callback runs, so the callback sees it already
            // closed.
            popupWindow.dismiss()
            onItemClick?.invoke(it)
        }

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Called from the adapter's configure for each row, with that row's item, holder and index.
     */
    abstract fun bind(item: T, holder: GenericAdapter<T>.GenericHolder, position: Int)
}
