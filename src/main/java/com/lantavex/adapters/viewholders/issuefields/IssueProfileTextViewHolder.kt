/*
 * Shows one issue field as read-only text. System values come from the issue properties named by
 * the field, and custom values come from issue.customFields, matched by definition name. Dates go
 * through DateUtils.isoToString with true, and a missing value shows as an empty string.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.util.DateUtils

class IssueProfileTextViewHolder (view: View, private val adapter: IssueProfileAdapter): RecyclerView.ViewHolder(view) {
    private val groupBorderLayout = view.findViewById<LinearLayout>(R.id.group_border_layout)
    private val mainLayout = view.findViewById<ConstraintLayout>(R.id.main_layout)
    private val nameText = view.findViewById<TextView>(R.id.name_text)
    private val requiredText = view.findViewById<TextView>(R.id.required_text)
    private val valueText = view.findViewById<TextView>(R.id.value_text)

    fun bind(issueField: IssueField) {
        val issue = adapter.issue
        // Same rule as the input holder: only the first field (order 0) of a system group with
        // groupOrder above 0 draws the group border.
        groupBorderLayout.visibility = if (issueField.isSystem && issueField.groupOrder > 0 && issueField.order == 0) View.VISIBLE else View.GONE
        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE

        if (issueField.isSystem) {
            // Facilities shows only the first facility's name, and a null or empty list gives "".
            // Names not listed here also show empty text.
            valueText.text = when(issueField.name) {
                "CreatedBy" -> { issue.createdBy?.name ?: "" }
                "CreatedOn" -> { DateUtils.isoToString(issue.createdOn, true) }
                "Facilities" -> if (issue.facilities?.isEmpty() == true) "" else issue.facilities?.first()?.name ?: ""
                "ModifiedBy" -> { issue.modifiedBy?.name ?: "" }
                "ModifiedOn" -> { DateUtils.isoToString(issue.modifiedOn, true) }
                "ScheduledStartDate" -> { DateUtils.isoToString(issue.scheduledStartDate, true) }
                "StartDate" -> { DateUtils.isoToString(issue.startDate, true) }
                "EndDate" -> { DateUtils.isoToString(issue.endDate, true) }
                else -> ""
            }
        } else {
            bindNonSystem(issue, issueField)
        }
    }

    private fun bindNonSystem(issue: IssueItem, issueField: IssueField) {
        // Takes the first custom field with a matching definition name and shows its value's
        // toString, so 5 shows "5" and 2.5 shows "2.5"; no match or a null value shows "".
        valueText.text = issue.customFields?.find { it.customFieldDefinition.name == issueField.name }?.value?.toString() ?: ""
    }
}
