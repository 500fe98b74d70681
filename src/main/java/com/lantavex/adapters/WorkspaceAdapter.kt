/*
 * Shows workspaces in a RecyclerView mixed with letter header rows, and narrows them with a search
 * Filter. updateData replaces both the visible list and the full backup list, while the filter
 * always searches the backup and publishes its matches into the visible list, so repeated searches
 * never lose items. Each row's type comes from its id: the letterId marker picks the letter layout
 * and holder, anything else the workspace cell, whose clicks go to the Listener.
 */
package com.lantavex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.viewholders.LetterViewHolder
import com.lantavex.adapters.viewholders.WorkspaceViewHolder
import com.lantavex.models.responses.workspaces.WorkSpaceItem
import com.lantavex.presentation.fragments.WorkspaceFragment

class WorkspaceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Read by WorkspaceViewHolder on every click, so it must be assigned before the first tap.
     */
    lateinit var listener: Listener

    private val typeLetter = 0
    private val typeWorkspace = 1

    /**
     * Full, unfiltered data that the filter searches; items holds only what is currently shown.
     */
    private val itemsCopy: ArrayList<WorkSpaceItem> = ArrayList()
    private val items: ArrayList<WorkSpaceItem> = ArrayList()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == typeLetter)
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_letter, parent, false)
        else
            LayoutInflater.from(parent.context)
                .inflate(R.layout.workspace_cell, parent, false)

        return if (viewType == typeLetter)
            LetterViewHolder(view)
        else
            WorkspaceViewHolder(this, view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].id == WorkspaceFragment.letterId)
            typeLetter
        else
            typeWorkspace
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == typeLetter){
            val viewHolder = holder as LetterViewHolder
            viewHolder.bind(items[position])
        } else {
            val viewHolder = holder as WorkspaceViewHolder
            viewHolder.bind(items[position])
        }
    }



    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                // Fills the backup from the shown list only when updateData has not already filled
                // it, so a search never starts from an empty source.
                if (itemsCopy.isEmpty())
                    itemsCopy.addAll(items)

                val filteredList = ArrayList<WorkSpaceItem>()

                if (constraint == null || constraint.isEmpty()) {
                    filteredList.addAll(itemsCopy)
                } else {
                    // Letter headers stay visible when their letter matches the first typed character
                    for (item in itemsCopy) {
                        // Example: typing "ma" keeps a workspace named "Marketing" and a header
                        // whose name contains "m", ignoring case, while a header "B" is dropped.
                        if ((item.name?.contains(constraint, true) == true) ||
                                ((item.id == WorkspaceFragment.letterId) &&
                            (item.name?.contains(constraint.subSequence(0, 1).toString(), true)
                                    == true)))
                            filteredList.add(item)
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            /**
             * Filter calls this on the main thread after performFiltering; it swaps the matches
             * into the visible list and then redraws every row.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                items.clear()
                items.addAll(results?.values as ArrayList<WorkSpaceItem>)
                notifyDataSetChanged()
            }
        }
    }


    fun updateData(newList:  ArrayList<WorkSpaceItem>) {
        items.clear()
        itemsCopy.clear()

        items.addAll(newList)
        itemsCopy.addAll(newList)

        notifyDataSetChanged()
    }


    interface Listener {
        fun onClick(workSpaceItem: WorkSpaceItem)
    }
}
