/*
 * Shows one issue field as a label and a tappable value in an issue-profile list, reading the
 * value from the adapter's shared issue. Taps on the value or the search icon go to the adapter's
 * listener along with the row position. Because holders are reused, bind runs for each row and
 * refills the name, required marker, value and error state. System fields are matched by name to
 * properties of the issue, and other fields are looked up among the issue's custom fields.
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

class IssueProfileSelectViewHolder(view: View, private val adapter: IssueProfileAdapter): RecyclerView.ViewHolder(view) {

    private val groupBorderLayout = view.findViewById<LinearLayout>(R.id.group_border_layout)
    private val mainLayout = view.findViewById<ConstraintLayout>(R.id.main_layout)
    private val nameText = view.findViewById<TextView>(R.id.name_text)
    private val requiredText = view.findViewById<TextView>(R.id.required_text)
    private val valueText = view.findViewById<TextView>(R.id.value_text)
    private val searchImage = view.findViewById<ImageView>(R.id.search_image)
    private val errorText = view.findViewById<TextView>(R.id.error_text)

    private lateinit var fieldName: String

    /**
     * Listeners are attached once per holder and read adapterPosition at click time, so a reused
     * holder reports the row it currently shows rather than the row it was created for.
     */
    init {
        searchImage.setOnClickListener {
            adapter.listener.onSearchClick(adapterPosition, it)
        }
        valueText.setOnClickListener {
            adapter.listener.onValueClick(adapterPosition)
        }
    }

    fun bind(issueField: IssueField) {
        this.fieldName = issueField.name
        val issue = adapter.issue

        // The border marks the start of a group. It shows only for a system field that comes first
        // (order 0) in a group whose groupOrder is above 0. For example, groupOrder 2 with order 0
        // shows it, while groupOrder 0 or order 1 hides it.
        if (issueField.isSystem && issueField.groupOrder > 0 && issueField.order == 0) {
            groupBorderLayout.visibility = View.VISIBLE
        }else{
            groupBorderLayout.visibility = View.GONE
        }
        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE

        if (issueField.isSystem){
            when(issueField.name){
                "Location" -> {
                    valueText.text = issue.location?.name ?: ""
                }
                "Asset" -> {
                    valueText.text = issue.asset?.name ?: ""
                }
                "Spaces" -> {
                    // Only the first space is shown. A null list, an empty list, or a first space
                    // with a null fullName all give an empty value.
                    valueText.text = if (issue.spaces.isNullOrEmpty()) "" else issue.spaces!![0].fullName?: ""
                }
                else -> {
                    valueText.text = ""
                }
            }
        }else{
            bindNonSystem(issueField)
        }

        // INVISIBLE rather than GONE keeps the value's space in the layout when there is no value.
        valueText.visibility = if (valueText.text.isEmpty()) View.INVISIBLE else View.VISIBLE

        // The error shows only for a required field whose value is still empty after either branch
        // above.
        errorText.visibility = if(issueField.isRequired && valueText.text.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun bindNonSystem(issueField: IssueField) {
        if (adapter.issue.customFields.isNullOrEmpty()){
            valueText.text = ""
            return
        }
        // Custom fields are matched by definition name against this field's name, and the first
        // match wins if names repeat.
        val customField = adapter.issue.customFields!!.firstOrNull {
            it.customFieldDefinition.name == issueField.name
        }
        if (customField == null){
            valueText.text = ""
            return
        }
        // A null field type, or a type other than Location or User, shows no value.
        when(customField.customFieldDefinition.fieldType?.name){
            "Location" -> {
                valueText.text = customField.value?.toString() ?: ""
            }
            "User" -> {
                valueText.text = customField.value?.toString() ?: ""
            }
            else -> {
                valueText.text = ""
            }
        }
    }

    private fun disableOfflineEditing(){
        if (adapter.viewModel.isOfflineMode.value!! && adapter.issue.id != null){
            searchImage.visibility = View.INVISIBLE
            valueText.isEnabled = false
        }
    }
}
