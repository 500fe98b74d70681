/*
 * Binds one list-type issue field to a spinner and writes each selection back into the issue
 * shared through the adapter. The options come from the fieldTypeLists entry whose name matches
 * the field's type. They live in one mutable list shared with the spinner's ArrayAdapter, so bind
 * refills it in place and then notifies the adapter. Position 0 is a "No selection" placeholder
 * that stores an empty value. The selection listener reads fieldName and isRequired, which bind
 * must set first.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issuegroup.FieldInfo
import com.lantavex.models.responses.issues.CustomField
import com.lantavex.models.responses.issues.FieldTypeList

class IssueProfileDropdownViewHolder(view: View, private val adapter: IssueProfileAdapter, private val fieldTypeLists: ArrayList<FieldTypeList>) : RecyclerView.ViewHolder(view) {

    private val groupBorderLayout: LinearLayout = view.findViewById(R.id.group_border_layout)
    private val mainLayout: ConstraintLayout = view.findViewById(R.id.main_layout)
    private val nameText: TextView = view.findViewById(R.id.name_text)
    private val requiredText: TextView = view.findViewById(R.id.required_text)
    private val valueSpinner: Spinner = view.findViewById(R.id.value_spinner)
    private val errorText: TextView = view.findViewById(R.id.error_text)

    private lateinit var fieldName: String
    private lateinit var fieldType: String
    private var isRequired: Boolean = false

    /**
     * This list backs the ArrayAdapter built in init. It must be changed in place, not replaced,
     * for the spinner to see new options.
     */
    private var list = arrayListOf("No selection")

    init {
        val arrayAdapter = ArrayAdapter(view.context, R.layout.spinner_selected_issue_profile, list)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_selected_issue_profile)
        valueSpinner.adapter = arrayAdapter

        valueSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                selectedView: View?,
                position: Int,
                id: Long
            ) {
                val fieldInfo = FieldInfo(fieldName)
                var value = ""

                // Position 0 is the "No selection" placeholder
                if (position == 0) value = "" else value = list[position]
                val customField = CustomField(value, fieldInfo)

                var isFound = false

                if (adapter.issue.customFields?.isNotEmpty() == true) {
                    run loop@{
                        adapter.issue.customFields!!.forEach {
                            if (it.customFieldDefinition.name == customField.customFieldDefinition.name) {
                                it.value = customField.value
                                isFound = true
                                return@loop
                            }
                        }
                    }
                }
                // Choosing the placeholder clears an existing entry to an empty value but never
                // appends a new one.
                if(!isFound && position != 0){
                    adapter.issue.customFields!!.add(customField)
                }

                // position < 1 means the placeholder is chosen, so a required field shows its
                // error only then.
                errorText.visibility = if (isRequired && position < 1) View.VISIBLE else View.GONE
            }

        }
    }

    fun bind(issueField: IssueField) {
        fieldName = issueField.name
        fieldType = issueField.fieldType
        isRequired = issueField.isRequired

        // The error starts shown for required fields. The loop below hides it if the issue already
        // holds a non-empty value for this field.
        errorText.visibility = if (isRequired) View.VISIBLE else View.GONE

        list.clear()
        list.add("No selection")

        // Only the type list whose name equals this field's type adds options. Duplicate names are
        // added once, in first-seen order. Example: values A, B, A give the options No selection,
        // A, B.
        fieldTypeLists.forEach { fieldTypeList ->
            if (fieldTypeList.name == fieldType) {
                fieldTypeList.values.forEach { value ->
                    if (!this.list.contains(value.name)) {
                        this.list.add(value.name)
                    }
                }
            }
        }

        // selectedItem stays 0, the placeholder, when the issue has no entry for this field or its
        // value is empty.
        var selectedItem = 0

        if (list.isNotEmpty()) {
            run loop@{
                adapter.issue.customFields!!.forEach { field ->
                    if (field.customFieldDefinition.name == issueField.name) {
                        // The placeholder stores an empty value, which counts as no value.
                        if (!field.value?.toString().isNullOrEmpty()) {
                            errorText.visibility = View.GONE
                            selectedItem = getItemPosition(field.value.toString())
                        } else {
                            errorText.visibility = if (isRequired) View.VISIBLE else View.GONE
                        }
                        return@loop
                    }
                }
            }
        }

        groupBorderLayout.visibility =
            if (issueField.isSystem && issueField.groupOrder > 0 && issueField.order == 0) View.VISIBLE else View.GONE
        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE
        // The options were refilled in place; a recycled row would otherwise show the old one.
        (valueSpinner.adapter as ArrayAdapter<*>).notifyDataSetChanged()
        // A changed selection makes the spinner call onItemSelected, which writes the chosen
        // option back into the issue.
        valueSpinner.setSelection(selectedItem)
    }

    /**
     * indexOf gives -1 when the stored value is not among the current options.
     */
    private fun getItemPosition(item: String): Int {
        return list.indexOf(item)
    }

    private fun disableOfflineEditing() {
        // The spinner is disabled only in offline mode and only for an issue that already has an
        // id.
        if (adapter.viewModel.isOfflineMode.value!!) {
            if (adapter.issue.id != null) {
                valueSpinner.isEnabled = false
            }
        }
    }
}
