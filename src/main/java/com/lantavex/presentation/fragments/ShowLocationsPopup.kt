/*
 * Shows a dropdown of the view model's locations under the given view and stores the picked
 * location on the issue, then redraws the row at position. The location goes into issue.location
 * for the system Location row, otherwise into a matching custom field, otherwise into a newly
 * appended custom field. Nothing is shown when there are no locations.
 */
package com.lantavex.presentation.fragments

import android.view.View
import android.widget.TextView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.responses.issuegroup.FieldInfo
import com.lantavex.models.responses.issues.CustomField
import com.lantavex.models.responses.issues.Location
import com.lantavex.popups.SelectorPopup

suspend fun IssueProfileNewFragment.showLocationsPopupBody(position: Int, view: View) {
    if(getViewModel().locations.isNotEmpty()){

        val popup = object: SelectorPopup<Location>(requireContext()){
            override fun bind(item: Location, holder: GenericAdapter<Location>.GenericHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.name_text).text = item.name
            }
        }
        // init builds the window that is later anchored under view; it is kept in the fragment's
        // popupWindow field.
        popupWindow = popup.init()
        popup.show(getViewModel().locations)
        popup.setOnItemClick {
            // This is the function's row index, not the popup item's.
            val item = getViewModel().groupList[position]
            // true once the selected location was stored in an existing field
            var isFound = false
            // Only a system row named exactly Location maps to issue.location; every other row is
            // matched against custom fields by definition name.
            if(item.isSystem && item.name == "Location"){
                issue?.location = it
                isFound = true
            }else if(issue?.customFields != null && issue?.customFields!!.isNotEmpty()){
                // The first custom field whose definition name equals the row's name is updated;
                // later duplicates stay unchanged.
                val customField = issue?.customFields?.find {
                    it.customFieldDefinition.name == item.name
                }
                if(customField != null){
                    customField.value = it
                    isFound = true
                }
            }

            // A new CustomField named after the row is added to a copy of the existing list, which
            // then replaces issue.customFields; with a null issue the assignment does nothing.
            if(!isFound){
                val newField = CustomField(it, FieldInfo(item.name))
                val list =  mutableListOf<CustomField>()
                if(issue?.customFields != null && issue?.customFields!!.isNotEmpty()){
                    list.addAll(issue?.customFields!!)
                }
                list.add(newField)
                issue?.customFields = list
                println("new saved")
            }

            adapter.notifyItemChanged(position)
        }

        popupWindow.showAsDropDown(view)
    }
}
