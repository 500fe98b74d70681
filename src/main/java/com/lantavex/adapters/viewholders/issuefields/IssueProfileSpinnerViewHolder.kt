/*
 * Shows a category or priority issue field as a dropdown over a fixed list of names and writes the
 * user's choice back into the adapter's shared issue. The spinner and its listener are built once
 * per holder. Bind records the field name and required flag, which the listener reads whenever a
 * selection arrives, and then selects the position that matches the issue's current value.
 * Position 0 stands for no value both when binding and when a choice is made.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.annotation.SuppressLint
import android.view.MotionEvent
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
import com.lantavex.models.responses.issues.Category
import com.lantavex.models.responses.issues.Priority

/**
 * The index of each entry in list is its spinner position, and entry 0 is treated as the empty
 * choice.
 */
class IssueProfileSpinnerViewHolder(view: View, private val adapter: IssueProfileAdapter, private val list: ArrayList<String>): RecyclerView.ViewHolder(view) {

    private val groupBorderLayout = view.findViewById<LinearLayout>(R.id.group_border_layout)
    private val mainLayout = view.findViewById<ConstraintLayout>(R.id.main_layout)
    private val nameText = view.findViewById<TextView>(R.id.name_text)
    private val requiredText = view.findViewById<TextView>(R.id.required_text)
    private val valueSpinner = view.findViewById<Spinner>(R.id.value_spinner)
    private val errorText = view.findViewById<TextView>(R.id.error_text)

    /**
     * fieldName is set in bind and read by the selection listener, so bind must run before the
     * spinner reports a selection.
     */
    private lateinit var fieldName: String
    private var fieldType: String? = null
    private var isRequired = false

    init {
        // Code to set adapter for spinner view
        val arrayAdapter = ArrayAdapter(view.context, R.layout.spinner_selected_issue_profile, list)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_selected_issue_profile)
        valueSpinner.adapter = arrayAdapter

        // One object serves as both the touch listener and the selection listener, so both
        // callbacks share the isTouch flag.
        val listener = object : AdapterView.OnItemSelectedListener, View.OnTouchListener {

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning false lets the spinner still handle the touch and open its dropdown.
                isTouch = true
                return false
            }

            var isTouch = false

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when(fieldName) {
                    "Category" -> {
                        // Position 0 stores an empty name rather than list[0]. Only Category
                        // notifies the listener. Binding selects the issue's own category again,
                        // which keeps its object; only another name replaces it.
                        val name = if (position == 0) "" else list[position]
                        if (name != adapter.issue.category?.name.orEmpty()) adapter.issue.category = Category(name = name)
                        adapter.listener.onCategoryChanged(position)
                    }
                    "Priority" -> {
                        val name = if (position == 0) "" else list[position]
                        if (name != adapter.issue.priority?.name.orEmpty()) adapter.issue.priority = Priority(name = name)
                    }
                }
                // The error is visible only for a required field left at position 0. For example,
                // a required field at position 2 hides it, and a field that is not required hides
                // it at any position.
                errorText.visibility = if (isRequired && position > 0) View.GONE else if (isRequired && position <= 0) View.VISIBLE else View.GONE
                isTouch = false
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        valueSpinner.onItemSelectedListener = listener
        valueSpinner.setOnTouchListener(listener)
    }

    fun bind(issueField: IssueField) {
        this.fieldName = issueField.name
        fieldType = issueField.fieldType
        // isRequired is stored because the listener sets the error text later, after each choice.
        isRequired = issueField.isRequired

        val issue = adapter.issue

        if (issueField.isSystem && issueField.groupOrder > 0 && issueField.order == 0) {
            groupBorderLayout.visibility = View.VISIBLE
        }else{
            groupBorderLayout.visibility = View.GONE
        }
        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE

        when(issueField.name) {
            "Category" -> {
                println("Cat name: ${issue.category?.name}")
                // With no category name, entry 0 (the empty choice) is selected. Otherwise the
                // position is the name's index in list.
                val position = if (issue.category?.name.isNullOrEmpty()) 0 else getItemPosition(issue.category?.name!!)
                // Changing the selection can fire onItemSelected, which keeps the issue's category
                // as it is when the name is the same.
                valueSpinner.setSelection(position)
            }
            "Priority" -> {
                // Priority follows the same rule as Category, so a missing name selects entry 0.
                val position = if (issue.priority?.name.isNullOrEmpty()) 0 else getItemPosition(issue.priority?.name!!)
                valueSpinner.setSelection(position)
            }
        }
    }

    /**
     * indexOf compares with equals, so names must match exactly, and it returns -1 when the name
     * is not in list.
     */
    private fun getItemPosition(item: String): Int {
        return list.indexOf(item)
    }

    private fun disableOfflineEditing(){
        if (adapter.viewModel.isOfflineMode.value!! && adapter.issue.id != null){
            valueSpinner.isEnabled = false
        }
    }
}
