/*
 * Shows the same sync list as a centred alert dialog: rows bound from viewModel.syncList, a cancel
 * button, and a sync button that zeroes the checked entries' counters and then fires onSyncClick.
 * show() must run before refreshProgress, because it inflates the views and creates the adapter.
 * After that the caller calls refreshProgress to redraw the checked rows and decide again whether
 * sync can be pressed. Row clicks flip isChecked on the shared SyncModel objects, so the selection
 * is what the caller sees when onSyncClick runs.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.SyncModel
import com.lantavex.util.DateUtils
import com.lantavex.viewmodels.FragmentSharedViewModel

class SyncDialog(context: Context, private val viewModel: FragmentSharedViewModel) : AlertDialog(context) {

    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GenericAdapter<SyncModel>
    private var syncText: TextView? = null
    var onSyncClick: (() -> Unit)? = null

    override fun show() {
        super.show()
        // Touches outside the dialog are ignored, but back still closes it through the
        // onBackPressed override, which calls dismiss directly.
        setCancelable(false)
        setContentView(R.layout.dialog_sync)

        findViewById<TextView>(R.id.cancel_text)?.setOnClickListener {
            dismiss()
        }

        syncText = findViewById(R.id.sync_text)
        syncText?.setOnClickListener {
            resetCounters()
            onSyncClick?.invoke()
        }
        checkSyncEnabled()

        recyclerView = findViewById(R.id.recycler_view)
        initAdapter()

        val layoutParams = WindowManager.LayoutParams()
        // The window exists once super.show() has returned; !! throws if it does not.
        window!!.let {
            // The window paints no background of its own behind the layout, and the content behind
            // it is dimmed to half.
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setDimAmount(0.5f)
            layoutParams.copyFrom(it.attributes)
            // Both dimensions wrap the layout, so the dialog is sized by its content.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.setAttributes(layoutParams)
        }
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun initAdapter() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = object : GenericAdapter<SyncModel>(viewModel.syncList) {
            override fun configure(item: SyncModel, holder: GenericHolder, position: Int) {
                // Alternates white and gray by row parity.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, if (position % 2 == 0) R.color.white else R.color.gray_background))
                val checkBox = holder.itemView.findViewById<RadioButton>(R.id.radio_btn)
                checkBox.isChecked = item.isChecked
                val titleText = holder.itemView.findViewById<TextView>(R.id.title_text)
                titleText.text = item.name

                val lastUpdateText = holder.itemView.findViewById<TextView>(R.id.last_update_text)
                lastUpdateText.text = context.getString(
                    R.string.last_update,
                    DateUtils.timestampToString(item.lastUpdate)
                )

                val countText = holder.itemView.findViewById<TextView>(R.id.count_text)
                countText.text = context.getString(R.string.sync_count, item.syncCount, item.totalCount)

                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progress_bar)
                // The spinner shows while that entry is loading, whatever the percentage is.
                progressBar.visibility = if (item.isLoading) View.VISIBLE else View.GONE

                if (item.totalCount > 0 && item.totalCount == item.syncCount) {
                    holder.itemView.findViewById<ImageView>(R.id.done_image).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.progress_text).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.done_image).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.progress_text).apply {
                        // Progress is a truncated whole percent: 7 of 8 is 12.5 * 7 = 87.5, shown
                        // as "87%".
                        text = ((100.0f / item.totalCount) * item.syncCount).toInt().toString() + "%"
                        visibility = View.VISIBLE
                    }
                }
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_sync
            }
        }
        adapter.setOnItemPositionClick { item, position ->
            item.isChecked = !item.isChecked
            adapter.notifyItemChanged(position)
        }
        recyclerView?.adapter = adapter
    }

    private fun checkSyncEnabled() {
        // The button is enabled only when no entry is loading and offline mode is off; a null
        // offline value throws.
        syncText?.isEnabled = viewModel.syncList.find { it.isLoading } == null && !viewModel.isOfflineMode.value!!
    }

    private fun resetCounters() {
        // Only checked entries are reset, and unchecked ones keep their counts.
        for (item in viewModel.syncList.filter { it.isChecked }) {
            item.syncCount = 0
        }
    }

    fun refreshProgress() {
        for (i in viewModel.syncList.indices) {
            if (viewModel.syncList[i].isChecked) {
                // notifyItemChanged(i) rebinds row i, so its counts, spinner and percentage read
                // the model again.
                adapter.notifyItemChanged(i)
            }
        }
        checkSyncEnabled()
    }
}
