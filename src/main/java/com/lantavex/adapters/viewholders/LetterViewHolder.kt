/*
 * Shows a letter header row whose root view is itself the TextView holding the item's name.
 */
package com.lantavex.adapters.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.models.responses.workspaces.WorkSpaceItem

class LetterViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: WorkSpaceItem) {
        (view as TextView).text = item.name
    }
}
