/*
 * Shows a workspace's name and reports taps on the whole row to the adapter's Listener.
 */
package com.lantavex.adapters.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.WorkspaceAdapter
import com.lantavex.models.responses.workspaces.WorkSpaceItem

class WorkspaceViewHolder(adapter: WorkspaceAdapter, private val view: View)
    : RecyclerView.ViewHolder(view) {

    private lateinit var workSpaceItem: WorkSpaceItem


    init {
        // Installed once; the click reads workSpaceItem at tap time, so it reports whatever item
        // was last bound.
        view.setOnClickListener {
            adapter.listener.onClick(workSpaceItem)
        }
    }



    fun bind(item: WorkSpaceItem) {
        workSpaceItem = item

        view.findViewById<TextView>(R.id.workspaceName).text = item.name
    }
}
