/*
 * Binds one offline change row (type, name, time) and wires its sync and delete icons to the
 * adapter's Listener, passing the row's current adapter position.
 */
package com.lantavex.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.OfflineChangeAdapter
import com.lantavex.models.database.OfflineChange
import com.lantavex.util.DateUtils
import com.lantavex.util.NetworkUtils

class OfflineChangeViewHolder(adapter: OfflineChangeAdapter, view: View) :
    RecyclerView.ViewHolder(view) {

    private val typeText: TextView = view.findViewById(R.id.type_text)
    private val titleText: TextView = view.findViewById(R.id.title_text)
    private val timeText: TextView = view.findViewById(R.id.time_text)

    init {
        view.findViewById<ImageView>(R.id.sync_image).apply {
            // Set once when the holder is created, from connectivity at that moment; bind does not
            // update it.
            isEnabled = NetworkUtils.hasInternetAccess

            setOnClickListener {
                // adapterPosition is read at tap time, so it follows moves, and can be
                // RecyclerView.NO_POSITION while the row is being removed.
                adapter.listener.onSyncClick(adapterPosition)
            }
        }

        view.findViewById<ImageView>(R.id.delete_image).setOnClickListener {
            adapter.listener.onDeleteClick(adapterPosition)
        }
    }



    fun bind(offlineChange: OfflineChange) {
        typeText.text = offlineChange.type
        titleText.text = offlineChange.name
        timeText.text = DateUtils.timestampToString(offlineChange.time)
    }
}
