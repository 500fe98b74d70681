/*
 * Shows the shared view model's sync entries in a bottom sheet, with rows for checking entries,
 * counts, a spinner and a percentage or done mark. show() inflates the layout, wires the cancel
 * and sync buttons, builds the adapter over viewModel.syncList and then stretches the window to
 * full screen. The rows and the view model share the same SyncModel objects, so toggling a row or
 * zeroing counters changes the list the caller syncs from. The caller calls refreshProgress as
 * sync advances, and that works only after show() has run, because the adapter is created there.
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
import com.google.android.material.bottomsheet.BottomSheetDialog

class SyncBottomSheetDialog(context: Context, private val viewModel: FragmentSharedViewModel) : BottomSheetDialog(context) {

    /**
     * Set only in show(), so before the layout is inflated it is null and the safe calls on it do
     * nothing.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Created in initAdapter, so calling refreshProgress before show() throws because this is
     * still uninitialized.
     */
    private lateinit var adapter: GenericAdapter<SyncModel>
    private var syncText: TextView? = null
    var onSyncClick: (() -> Unit)? = null
    /**
     * The JvmName keeps this setter from clashing on the JVM with the property's generated
     * setOnSyncClick, which has the same erased signature.
     */
    @JvmName("onSyncClick") fun setOnSyncClick(onSyncClick: () -> Unit) { this.onSyncClick = onSyncClick }

    override fun show() {
        super.show()
        // The content is set after super.show(), and every findViewById below depends on this
        // layout being in place.
        setContentView(R.layout.dialog_sync)

        findViewById<TextView>(R.id.cancel_text)?.setOnClickListener {
            dismiss()
        }

        syncText = findViewById(R.id.sync_text)
        syncText?.setOnClickListener {
            // Checked entries are zeroed before the callback runs, so their progress restarts from
            // 0 of the total.
            resetCounters()
            onSyncClick?.invoke()
        }
        checkSyncEnabled()

        recyclerView = findViewById(R.id.recycler_view)
        initAdapter()

        val layoutParams = WindowManager.LayoutParams()
        // Not focusable, so key input goes to the window behind rather than to this one.
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.let {
            // setLayerInsetTop needs API 23, so older devices keep the default window background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val metrics = DisplayMetrics()
                val windowManager: WindowManager = it.windowManager
                windowManager.getDefaultDisplay().getMetrics(metrics)
                val transparentDrawable = GradientDrawable()
                val whiteDrawable = GradientDrawable()
                whiteDrawable.shape = GradientDrawable.RECTANGLE
                whiteDrawable.setColor(Color.WHITE)
                val layers = arrayOf<Drawable>(
                    transparentDrawable,
                    whiteDrawable
                )
                val newBackground = LayerDrawable(layers)
                // The white layer starts one screen height down, so only the area below the sheet is painted
                newBackground.setLayerInsetTop(1, metrics.heightPixels)
                it.setBackgroundDrawable(newBackground)
            }
        }

        // The attributes are copied after the flags and background are applied, so those settings
        // are kept when the size is forced to full screen.
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.setAttributes(layoutParams)
    }

    override fun onBackPressed() {
        dismiss()
    }

    private fun initAdapter() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = object : GenericAdapter<SyncModel>(viewModel.syncList) {
            override fun configure(item: SyncModel, holder: GenericHolder, position: Int) {
                // Even positions get white and odd positions get gray, which gives striped rows.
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
                progressBar.visibility = if (item.isLoading) View.VISIBLE else View.GONE

                // The done mark shows only when there is something to sync and all of it is
                // synced; a total of 0 falls through to the percentage.
                if (item.totalCount > 0 && item.totalCount == item.syncCount) {
                    holder.itemView.findViewById<ImageView>(R.id.done_image).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.progress_text).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.done_image).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.progress_text).apply {
                        // The percentage is truncated: 3 of 4 gives 25.0 * 3 = 75.0, shown as
                        // "75%", and 1 of 3 gives 33.33, shown as "33%". With 0 of 0 the float is
                        // NaN and toInt yields 0, shown as "0%".
                        text = ((100.0f / item.totalCount) * item.syncCount).toInt().toString() + "%"
                        visibility = View.VISIBLE
                    }
                }
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_sync
            }
        }
        // Toggles the shared model itself, then rebinds only that row so its button shows the new
        // state.
        adapter.setOnItemPositionClick { item, position ->
            item.isChecked = !item.isChecked
            adapter.notifyItemChanged(position)
        }
        recyclerView?.adapter = adapter
    }

    private fun checkSyncEnabled() {
        // Sync is disabled while any entry is loading or offline mode is on; isOfflineMode must
        // already hold a value, or !! throws.
        syncText?.isEnabled = viewModel.syncList.find { it.isLoading } == null && !viewModel.isOfflineMode.value!!
    }

    private fun resetCounters() {
        for (item in viewModel.syncList.filter { it.isChecked }) {
            item.syncCount = 0
        }
    }

    /**
     * Rebinds only the checked rows, since only those take part in a sync, then checks again
     * whether sync can be pressed.
     */
    fun refreshProgress() {
        for (i in viewModel.syncList.indices) {
            if (viewModel.syncList[i].isChecked) {
                adapter.notifyItemChanged(i)
            }
        }
        checkSyncEnabled()
    }
}
