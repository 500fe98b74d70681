/*
 * Shows a non-cancelable dialog, anchored to the bottom, that lists pending offline changes and
 * offers cancel, sync-all and per-item sync or delete. Every button only forwards to a nullable
 * callback set by the caller, so the caller does the work. It then reports results back through
 * removeItem or removeAllItems. Those methods edit the dialog's own list on the main thread and
 * fire listEmpty once it runs out. The views and the lateinit adapter exist only after show(), so
 * the remove methods must not be called before it.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.OfflineChangeAdapter
import com.lantavex.models.database.OfflineChange
import com.lantavex.util.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OfflineChangesDialog(
    context: Context,
    private val list: List<OfflineChange>
): AlertDialog(context) {

    private lateinit var adapter: OfflineChangeAdapter
    /**
     * A copy, so removals here never change the caller's list.
     */
    private val changeList: ArrayList<OfflineChange> = ArrayList(list)
    var onSyncAllClick: (() -> Unit)? = null

    var onSyncClick: ((Int) -> Unit)? = null

    var onDeleteClick: ((Int) -> Unit)? = null

    var listEmpty: (() -> Unit)? = null

    override fun show() {
        super.show()
        setCancelable(false)
        // Content is set after super.show(), and the findViewById lookups below depend on it.
        setContentView(R.layout.dialog_offline_changes)

        findViewById<TextView>(R.id.cancel_text).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.send_text).apply {
            // Sync-all is enabled only while online, or when the list is already empty.
            isEnabled = (NetworkUtils.hasInternetAccess || changeList.isEmpty())
            setOnClickListener { onSyncAllClick?.invoke() }
        }

        initAdapter()

        val rect = Rect()
        val window: Window? = window
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        val params = WindowManager.LayoutParams()

        // Throws if the dialog has no window.
        window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setDimAmount(0.5f)
        window.setGravity(Gravity.BOTTOM)

        params.copyFrom(window.attributes)
        // Width is a fraction of the visible display frame, taken from a dimen resource
        val typedValue = TypedValue()
        context.resources.getValue(R.dimen.popup_width_percent, typedValue, true)
        // For example, a frame 1080 px wide and a resource value of 0.9 give a width of 972 px.
        params.width = (rect.width() * typedValue.float).toInt()
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.START
        window.attributes = params
    }

    private fun initAdapter() {
        adapter = OfflineChangeAdapter(changeList).apply {
            setListener(object : OfflineChangeAdapter.Listener {
                override fun onSyncClick(position: Int) {
                    this@OfflineChangesDialog.onSyncClick?.invoke(position)
                }

                override fun onDeleteClick(position: Int) {
                    this@OfflineChangesDialog.onDeleteClick?.invoke(position)
                }
            })
        }

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@OfflineChangesDialog.context)
            adapter = this@OfflineChangesDialog.adapter
        }
    }

    /**
     * Position must index the current list or removeAt throws; the work runs on Main, so any
     * thread may call this.
     */
    fun removeItem(position: Int): Job = CoroutineScope(Dispatchers.Main).launch {
        changeList.removeAt(position)
        adapter.notifyItemRemoved(position)
        if (changeList.isEmpty()) listEmpty?.invoke()
    }

    /**
     * listEmpty fires even if the list was already empty.
     */
    fun removeAllItems(): Job = CoroutineScope(Dispatchers.Main).launch {
        changeList.clear()
        adapter.notifyDataSetChanged()
        listEmpty?.invoke()
    }

    /**
     * Back still closes the dialog despite setCancelable(false).
     */
    override fun onBackPressed() { dismiss() }

}
