/*
 * Displays one date-valued issue field as read-only text, with a search icon that passes clicks to
 * the outer adapter's listener along with this row's position. bind reads the shared issue from
 * the outer adapter. The field named DueDate comes from the issue's dueDate, and any other field
 * comes from the custom field whose definition name matches. The displayed text then decides
 * whether the required-error label shows, so the value must be set before that check.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.util.DateUtils

class IssueProfileSelectDateViewHolder(view: View, private val adapter: IssueProfileAdapter) : RecyclerView.ViewHolder(view) {

    private val groupBorderLayout: LinearLayout = view.findViewById(R.id.group_border_layout)
    private val mainLayout: ConstraintLayout = view.findViewById(R.id.main_layout)
    private val nameText: TextView = view.findViewById(R.id.name_text)
    private val requiredText: TextView = view.findViewById(R.id.required_text)
    private val valueText: TextView = view.findViewById(R.id.value_text)
    private val searchImage: ImageView = view.findViewById(R.id.search_image)
    private val errorText: TextView = view.findViewById(R.id.error_text)

    init {
        // adapterPosition is read when the click happens, so the listener gets the row's position
        // at that moment.
        searchImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adapter.listener.onSearchClick(adapterPosition, view)
            }

        })
    }

    fun bind(issueField: IssueField) {
        val issue: IssueItem = adapter.issue

        // The border shows only on the first field of a system group with a positive groupOrder;
        // for example, groupOrder 2 with order 0 is VISIBLE, and order 1 is GONE.
        groupBorderLayout.visibility = if (issueField.isSystem && issueField.groupOrder > 0
            && issueField.order == 0) View.VISIBLE else View.GONE

        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE

        // The match is exact and case-sensitive; only "DueDate" reads the issue's own property.
        if (issueField.name == "DueDate")
            valueText.text = DateUtils.isoToString(issue.dueDate, false)
        else bindNonSystem(issueField)

        // The error follows the shown text, so a missing custom field, a null value and an empty
        // date string all count as missing.
        val isError = issueField.isRequired && valueText.text.isEmpty()
        errorText.visibility = if (isError) View.VISIBLE else View.GONE
    }

    private fun bindNonSystem(issueField: IssueField) {
        val customFields = adapter.issue.customFields
        // Setting empty text here keeps a recycled holder from showing an earlier row's date.
        if (customFields.isNullOrEmpty()) {
            valueText.text = ""
            return
        }
        // If several custom fields share a definition name, the first one wins.
        val customField = customFields.firstOrNull { customField -> customField
            .customFieldDefinition?.name == issueField.name }
        val value = customField?.value
        // The value is cast to String, so it must hold an ISO date string; a null value or no
        // match gives empty text.
        valueText.text = value?.let { DateUtils.isoToString(it as String, false) }
            ?: ""

    }

    /**
     * Hides the icon but keeps its space, and only when offline mode is on and the issue already
     * has an id; isOfflineMode must hold a value.
     */
    private fun disableOfflineEditing() {
        if (adapter.viewModel.isOfflineMode.value!!
            && adapter.issue.id != null) {
            searchImage.visibility = View.INVISIBLE
        }
    }
}
