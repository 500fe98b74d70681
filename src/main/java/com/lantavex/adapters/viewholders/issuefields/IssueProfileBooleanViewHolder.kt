/*
 * Binds one yes/no issue field to a switch and writes each toggle back into the issue shared
 * through the adapter. bind must run before any toggle, because it stores the field whose name the
 * listener uses. bind also sets the switch from the issue's custom field of the same name.
 * Toggling sets that entry to 1.0 or 0.0, and shows the error text while a required field is off.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issuegroup.FieldInfo
import com.lantavex.models.responses.issues.CustomField
import com.lantavex.util.collapse
import com.lantavex.util.expand

class IssueProfileBooleanViewHolder(view: View, private val adapter: IssueProfileAdapter) : RecyclerView.ViewHolder(view) {

    private val groupBorderLayout: LinearLayout = view.findViewById(R.id.group_border_layout)
    private val mainLayout: ConstraintLayout = view.findViewById(R.id.main_layout)
    private val nameText: TextView = view.findViewById(R.id.name_text)
    private val requiredText: TextView = view.findViewById(R.id.required_text)
    private val valueSwitch: SwitchCompat = view.findViewById(R.id.value_switch)
    private val errorText: TextView = view.findViewById(R.id.error_text)

    /**
     * Reading this lateinit field before the first bind throws, so the listener depends on bind
     * having run.
     */
    private lateinit var issueField: IssueField
    private var isRequired: Boolean = false

    init {
        valueSwitch.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            val fieldInfo = FieldInfo(issueField.name)
            // Example: switching "Urgent" on with no matching entry appends an entry with value
            // 1.0. Switching it off later finds that entry and sets 0.0. Switching off with no
            // entry adds nothing.
            val customField = CustomField(if (isChecked) 1.0 else 0.0, fieldInfo)

            // Update the first existing custom field with the same name
            var isFound = false
            if (adapter.issue.customFields?.isNotEmpty() == true) {
                run loop@{
                    adapter.issue.customFields!!.forEach { field ->
                        if (field.customFieldDefinition.name == customField.customFieldDefinition.name) {
                            // Only an existing entry with the same name is updated. If there is
                            // none, a new entry is appended below once the switch is on.
                            field.value = customField.value
                            isFound = true
                            return@loop
                        }
                    }
                }
            }
            if (!isFound && isChecked) adapter.issue.customFields.add(customField)

            if (isRequired && !isChecked) {
                errorText.expand()
            } else {
                errorText.collapse()
            }
        }

    }

    fun bind(issueField: IssueField) {
        this.issueField = issueField
        this.isRequired = issueField.isRequired
        // The group border shows only above a system field that comes first (order 0) in a group
        // whose groupOrder is above 0.
        groupBorderLayout.visibility = if (issueField.isSystem && issueField.groupOrder > 0 && issueField.order == 0) View.VISIBLE else View.GONE
        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE

        var value = ""

        if (adapter.issue.customFields?.isNotEmpty() == true) {
            run loop@{
                adapter.issue.customFields!!.forEach {
                    if (it.customFieldDefinition.name == issueField.name) {
                        value = it.value.toString()
                        return@loop
                    }
                }
            }
        }

        // Changing isChecked here runs the init listener when the state differs, which writes the
        // same value back. Only text "1.0", as a Double 1.0 prints, turns the switch on.
        valueSwitch.isChecked = value == "1.0"
    }

    private fun disableOfflineEditing() {
        // The switch is disabled only in offline mode and only for an issue that already has an
        // id.
        if (adapter.viewModel.isOfflineMode.value!!) {
            if (adapter.issue.id != null) {
                valueSwitch.isEnabled = false
            }
        }
    }
}
