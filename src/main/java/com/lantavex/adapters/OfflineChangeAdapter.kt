/*
 * Feeds a fixed list of OfflineChange records into a RecyclerView, one OfflineChangeViewHolder per
 * row, and forwards each row's sync and delete taps to a Listener by position. Holders reach the
 * listener through this adapter, so setListener must run before any tap.
 */
package com.lantavex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.viewholders.OfflineChangeViewHolder
import com.lantavex.models.database.OfflineChange

class OfflineChangeAdapter(private val list: List<OfflineChange>)
    : RecyclerView.Adapter<OfflineChangeViewHolder>() {

    lateinit var listener: Listener

    /**
     * Renamed on the JVM because the listener property already generates a setListener(Listener)
     * setter with the same signature.
     */
    @JvmName("setListenerObject")
    fun setListener(listener: Listener) { this.listener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineChangeViewHolder {
        return OfflineChangeViewHolder(
            this,
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_offline_change, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: OfflineChangeViewHolder, position: Int) {
        holder.bind(list[position])
    }


    interface Listener {
        fun onSyncClick(position: Int)
        fun onDeleteClick(position: Int)
    }
}
