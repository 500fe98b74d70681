/*
 * Shows a dropdown of the view model's spaces, labelled by full name, under the given view;
 * picking one stores it on the issue and redraws the row at position.
 */
package com.lantavex.presentation.fragments

import android.view.View
import android.widget.TextView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.responses.issues.Space
import com.lantavex.popups.SelectorPopup

suspend fun IssueProfileNewFragment.showSpacesPopupBody(position: Int,view: View) {
    if(getViewModel().spaces.isNotEmpty()){

        val popup = object: SelectorPopup<Space>(requireContext()) {
            override fun bind(item: Space, holder: GenericAdapter<Space>.GenericHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.name_text).text = item.fullName
            }
        }
        popupWindow = popup.init()
        popup.show(getViewModel().spaces)
        popup.setOnItemClick {
            // Earlier spaces are dropped, so a non-null issue ends up holding only the picked
            // space.
            issue?.spaces = listOf(it)
            adapter.notifyItemChanged(position)
        }

        popupWindow.showAsDropDown(view)
    }
}
