/*
 * Shows a group heading row by copying the field's name into its text view. Nothing else is bound,
 * and nothing is written back to the issue.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField

class IssueProfileGroupViewHolder(view: View, adapter: IssueProfileAdapter) : RecyclerView.ViewHolder(view) {

    private val nameText: TextView

    init {
        nameText = view.findViewById(R.id.name_text)
    }

    fun bind(issueField: IssueField){
        nameText.text = issueField.name
    }
}
