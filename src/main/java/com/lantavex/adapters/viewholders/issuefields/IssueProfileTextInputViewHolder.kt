/*
 * Edits one field of the issue held by IssueProfileAdapter in an EditText and writes every
 * keystroke straight back into adapter.issue. bind records the field and fills the input. System
 * fields take their value from a named issue property. Custom fields take it from the matching
 * entry in issue.customFields, and their dataType also sets the keyboard. One TextWatcher, added
 * once per holder, sends each change back through the same name lookup and shows or hides the
 * required-field error. bind calls setText, which fires that watcher, so every bind also rewrites
 * the stored value and refreshes the error state.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issuegroup.FieldInfo
import com.lantavex.models.responses.issues.CustomField

class IssueProfileTextInputViewHolder (view: View, private val adapter: IssueProfileAdapter): RecyclerView.ViewHolder(view) {
    private val groupBorderLayout = view.findViewById<LinearLayout>(R.id.group_border_layout)
    private val mainLayout = view.findViewById<ConstraintLayout>(R.id.main_layout)
    private val nameText = view.findViewById<TextView>(R.id.name_text)
    private val requiredText = view.findViewById<TextView>(R.id.required_text)
    private val valueInput = view.findViewById<EditText>(R.id.value_text)
    private val errorText = view.findViewById<TextView>(R.id.error_text)
    private val valueLayout = view.findViewById<FrameLayout>(R.id.value_layout)
    /**
     * bind assigns this before it calls setText, so the change that setText fires already sees the
     * new field.
     */
    private lateinit var issueField: IssueField

    init {
        valueInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (issueField.isSystem) {
                    // Only these three system names are written back; text typed into any other
                    // system field, which bind shows as empty, stays in the view and is not saved.
                    when (issueField.name) {
                        "Name" -> { adapter.issue.name = s.toString() }
                        "Description" -> { adapter.issue.description = s.toString() }
                        "RequestedBy" -> { adapter.issue.requestedBy = s.toString() }
                    }
                } else {
                    saveNonSystemValue(s)
                }
                // Example: clearing a required field gives it the red border and shows the error
                // text; typing one character removes both, since resource 0 clears the background.
                if (issueField.isRequired && s.isNullOrEmpty()) {
                    valueLayout.setBackgroundResource(R.drawable.border_out_red)
                    errorText.visibility = View.VISIBLE
                } else {
                    valueLayout.setBackgroundResource(0)
                    errorText.visibility = View.GONE
                }
            }
        })
    }

    fun bind(issueField: IssueField) {
        this.issueField = issueField
        val issue = adapter.issue
        // Example: a system field with groupOrder 2 and order 0 shows the group border, while
        // order 1 or groupOrder 0 hides it, so the border appears once above each group after the
        // first.
        groupBorderLayout.visibility = if (issueField.isSystem && issueField.groupOrder > 0 && issueField.order == 0) View.VISIBLE else View.GONE
        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE

        if (issueField.isSystem) {
            valueInput.setText(when (issueField.name) {
                "Name" -> { issue.name }
                "Description" -> { issue.description }
                "RequestedBy" -> { issue.requestedBy }
                else -> { "" }
            })
        } else {
            bindNonSystem(issueField)
        }
    }

    private fun bindNonSystem(issueField: IssueField) {
        var found = false
        if (!adapter.issue.customFields.isNullOrEmpty()) {
            // Only the first custom field whose definition name equals the field name is used, and
            // a null value shows as empty text.
            for (customField in adapter.issue.customFields!!) {
                if (customField.customFieldDefinition.name == issueField.name) {
                    valueInput.setText((customField.value ?: "").toString())
                    found = true
                    break
                }
            }
        }
        // The recycled input may still hold the previous row's text, so it is cleared when nothing
        // matches.
        if (!found) { valueInput.setText("") }
        // dataType 2 gives a plain number keyboard, 1 also allows a decimal point and a minus
        // sign, and any other value gives a text keyboard.
        valueInput.inputType = when (issueField.dataType) {
            2 -> { InputType.TYPE_CLASS_NUMBER }
            1 -> { InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
            else -> { InputType.TYPE_CLASS_TEXT }
        }
    }

    /**
     * Converts the typed text by data type and stores it in the first matching custom field, or
     * appends a new one. Example for type 2: "12" stores 12, while "12a" or a cleared input stores
     * 0, so an emptied numeric field keeps a zero and is not removed.
     */
    private fun saveNonSystemValue(s: CharSequence?) {
        val value = s?.toString().orEmpty()
        val isEmpty = (s == null || s.isEmpty())
        var isCFFound = false
        if (!adapter.issue.customFields.isNullOrEmpty()) {
            for (customField in adapter.issue.customFields!!) {
                if (customField.customFieldDefinition.name == issueField.name) {
                    isCFFound = true
                    // The text bind shows for the stored value leaves that value as it is.
                    if ((customField.value ?: "").toString() == value) break
                    // The type here comes from the stored definition's fieldType, or from
                    // issueField.dataType, as for a new field below, when the definition has none.
                    when (customField.customFieldDefinition.fieldType?.dataType ?: issueField.dataType) {
                        2 -> { customField.value = if (isEmpty) 0 else value.toIntOrNull() ?: 0 }
                        1 -> { customField.value = if (isEmpty) 0.0 else value.toDoubleOrNull() ?: 0.0 }
                        else -> { customField.value = if (isEmpty) "" else value }
                    }
                    println("Value saved: ${customField.customFieldDefinition.name}")
                    break
                }
            }
        }
        // A cleared input never creates an entry, so a custom field the issue lacks stays absent
        // until something is typed.
        if (!isCFFound && !isEmpty){
            val newValue = when (issueField.dataType) {
                2 -> { if (isEmpty) 0 else value.toIntOrNull() ?: 0 }
                1 -> { if (isEmpty) 0.0 else value.toDoubleOrNull() ?: 0.0 }
                else -> { if (isEmpty) "" else value }
            }
            val customFieldDef = FieldInfo(issueField.name)
            val customField = CustomField(newValue, customFieldDef)
            // The list is rebuilt as a copy with the new entry last, then assigned back to
            // issue.customFields, and the earlier entries keep their order.
            val customFields = mutableListOf<CustomField>()
            if (!adapter.issue.customFields.isNullOrEmpty()) {
                customFields.addAll(adapter.issue.customFields!!)
            }
            customFields.add(customField)
            adapter.issue.customFields = customFields
            println("new saved")
        }
    }


    private fun disableOfflineEditing() {
        if (adapter.viewModel.isOfflineMode.value!! && adapter.issue.id != null) {
            valueInput.isEnabled = false
        }
    }
}
