/*
 * Shows the issue's status as a coloured badge beside a button that sends a status change request,
 * with the row position, to the adapter's listener. The badge colour comes from the view model,
 * looked up by status name. Bind does not read the field passed to it.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField

class IssueProfileStatusViewHolder(view: View, private val adapter: IssueProfileAdapter): RecyclerView.ViewHolder(view) {

    private val nameText = view.findViewById<TextView>(R.id.name_text)
    private val valueText = view.findViewById<TextView>(R.id.value_text)
    private val changeBtn = view.findViewById<Button>(R.id.change_btn)

    init {
        changeBtn.setOnClickListener {
            adapter.listener.onStatusChange(adapterPosition, it)
        }
    }

    fun bind(issueField: IssueField) {
        valueText.text = adapter.issue.status?.name ?: ""
        // GONE removes the badge from the layout entirely when the issue has no status.
        valueText.visibility = if (valueText.text.isEmpty()) View.GONE else View.VISIBLE

        val customColor = adapter.viewModel.getStatusColor(statusName = adapter.issue.status?.name)
        // mutate() gives this view its own drawable state, so setColor below does not recolour
        // other views loaded from the same resource. With no custom colour, the shared drawable is
        // used unchanged.
        val shape = if (customColor.isNotEmpty()) {
            ResourcesCompat.getDrawable(valueText.resources, R.drawable.border_rounded_black_r10, null)?.mutate() as GradientDrawable
        } else {
            ResourcesCompat.getDrawable(valueText.resources, R.drawable.border_rounded_black_r10, null) as GradientDrawable
        }
        if (customColor.isNotEmpty()) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it does not recognise.
            shape.setColor(Color.parseColor(customColor))
        }
        valueText.background = shape
    }

    private fun disableOfflineEditing(){
        if (adapter.viewModel.isOfflineMode.value!! && adapter.issue.id != null){
            changeBtn.visibility = View.INVISIBLE
        }
    }
}
