/*
 * Renders the fields of an issue form, one row per IssueField in configList, and picks a view
 * holder for each row from the field's flags, name and type. getItemViewType maps a field to one
 * of the type constants, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder recomputes the type so it can cast the holder and pass it either the field or
 * shared data from the view model. Holders are built with the adapter itself, so they can reach
 * the view model, the issue, the offline flag and the listener, which must be assigned before it
 * is read. updateVoiceField stores a recorded file for the voice row to bind.
 */
package com.lantavex.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.viewholders.issuefields.IssueProfileBooleanViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileDropdownViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileEmptyViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileGroupViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileImagesViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileSelectDateViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileSelectMultipleViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileSelectViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileSpinnerViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileStatusViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileTextInputViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileTextViewHolder
import com.lantavex.adapters.viewholders.issuefields.IssueProfileVoiceViewHolder
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.viewmodels.FragmentSharedViewModel
import java.io.File

class IssueProfileAdapter(
    var viewModel: FragmentSharedViewModel,
    val configList: ArrayList<IssueField>,
    val issue: IssueItem,
    val isCreatingNewIssue: Boolean,
    val isOffline: Boolean
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type constants returned by getItemViewType. Each value selects one layout and holder in
     * onCreateViewHolder, and any value not listed there, including typeGroup, falls to the group
     * title layout.
     */
    private var typeStatus = 0
    private val typeText = 1
    private val typeTextInput = 2
    private val typeSpinnerCategory = 3
    private val typeSpinnerPriority = 4
    private val typeSelect = 5
    private val typeSelectMultiple = 6
    private val typeSelectDate = 7
    private val typeVoice = 8
    private val typeImages = 9
    private val typeBoolean = 10
    private val typeGroup = 11
    private val typeHidden = 12
    private val typeDropDown = 13
    /**
     * Set by updateVoiceField and passed to the voice holder on bind; it stays null until a file
     * is supplied.
     */
    private var audioFile: File? = null

    interface Listener {
        fun onValueClick(position: Int)
        fun onCheckedChanged(isChecked: Boolean)
        fun onCategoryChanged(position: Int)
        fun onSearchClick(position: Int, view: View)
        fun onStatusChange(position: Int, view: View)
    }

    /**
     * Because this is lateinit, reading it before the owner assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when(viewType) {
            typeStatus -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_status, parent, false)
                IssueProfileStatusViewHolder(v, this)
            }
            typeText -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_text, parent, false)
                IssueProfileTextViewHolder(v, this)
            }
            typeTextInput -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_text_input, parent, false)
                IssueProfileTextInputViewHolder(v, this)
            }
            // The category and priority spinners share one layout and start with a "No selection"
            // entry, so each name sits one index after its place in the view model list (category
            // 0 appears at index 1). The list is read when the holder is created, so later changes
            // to categories only reach holders created afterwards.
            typeSpinnerCategory -> {
                val items = arrayListOf("No selection")
                viewModel.categories.forEach {
                    items.add(it.name)
                }
                val v = inflater.inflate(R.layout.adapter_issuefield_spinner, parent, false)
                IssueProfileSpinnerViewHolder(v, this, items)
            }
            typeSpinnerPriority -> {
                val items = arrayListOf("No selection")
                viewModel.priorities.forEach {
                    items.add(it.name)
                }
                val v = inflater.inflate(R.layout.adapter_issuefield_spinner, parent, false)
                IssueProfileSpinnerViewHolder(v, this, items)
            }
            typeSelect -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_select, parent, false)
                IssueProfileSelectViewHolder(v, this)
            }
            typeSelectMultiple -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_select_multiple, parent, false)
                IssueProfileSelectMultipleViewHolder(v, this)
            }
            typeSelectDate -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_select_date, parent, false)
                IssueProfileSelectDateViewHolder(v, this)
            }
            typeVoice -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_voice, parent, false)
                IssueProfileVoiceViewHolder(v, this)
            }
            typeImages -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_images, parent, false)
                IssueProfileImagesViewHolder(v, this)
            }
            typeBoolean -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_boolean, parent, false)
                IssueProfileBooleanViewHolder(v, this)
            }
            typeHidden -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_empty, parent, false)
                IssueProfileEmptyViewHolder(v)
            }
            // Dropdown rows for custom fields reuse the spinner layout but take their options from
            // viewModel.fieldTypeLists.
            typeDropDown -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_spinner, parent, false)
                IssueProfileDropdownViewHolder(v, this, viewModel.fieldTypeLists)
            }
            else -> {
                val v = inflater.inflate(R.layout.adapter_issuefield_group_title, parent, false)
                IssueProfileGroupViewHolder(v, this)
            }
        }
    }

    /**
     * Decides in this order: readonly fields always show as plain text; system fields are matched
     * by name, and the date, status, created and modified fields are hidden while creating a new
     * issue; any other field is either a group or is matched by its fieldType.
     */
    override fun getItemViewType(position: Int): Int {
        val field = configList[position]
        // Posts on every call, and RecyclerView calls this for each row while onBindViewHolder
        // calls it again, so observers may receive many updates during a single layout pass.
        viewModel.isFieldTypeListsChanged.postValue(true)
        return if(field.isReadonly) {
            typeText
        } else {
            if(field.isSystem) {
                // Example: a system field named "Status" becomes typeHidden while creating a new
                // issue and typeStatus otherwise; a system name not listed falls back to
                // typeGroup.
                when(field.name) {
                    "Name" -> typeTextInput
                    "Description" -> typeTextInput
                    "StartDate" -> if(isCreatingNewIssue) typeHidden else typeText
                    "EndDate" -> if(isCreatingNewIssue) typeHidden else typeText
                    "DueDate" -> typeSelectDate
                    "Status" -> if(isCreatingNewIssue) typeHidden else typeStatus
                    "Priority" -> typeSpinnerPriority
                    "Spaces" -> typeSelect
                    "Facilities" -> typeText
                    "Category" -> typeSpinnerCategory
                    "CreatedBy" -> if(isCreatingNewIssue) typeHidden else typeText
                    "CreatedOn" -> if(isCreatingNewIssue) typeHidden else typeText
                    "ModifiedBy" -> if(isCreatingNewIssue) typeHidden else typeText
                    "ModifiedOn" -> if(isCreatingNewIssue) typeHidden else typeText
                    "ScheduledStartDate" -> if(isCreatingNewIssue) typeHidden else typeText
                    "RequestedBy" -> typeTextInput
                    "AssignedTo" -> typeSelectMultiple
                    "Images" -> typeImages
                    "Voice" -> typeVoice
                    "Location" -> typeSelect
                    "Asset" -> typeSelect
                    else -> typeGroup
                }
            } else {
                if(field.isGroup) {
                    typeGroup
                } else {
                    // For custom fields, YesNo maps to the boolean layout, Text to an input,
                    // DateTime to a date row, and Location, Space and User share the select row;
                    // any other fieldType becomes a dropdown.
                    when(field.fieldType) {
                        "YesNo" -> typeBoolean
                        "Text" -> typeTextInput
                        "DateTime" -> typeSelectDate
                        "Location" -> typeSelect
                        "Space" -> typeSelect
                        "User" -> typeSelect
                        else -> typeDropDown
                    }
                }
            }
        }
    }

    override fun getItemCount() = configList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recomputes the type from the field instead of reading holder.itemViewType; the casts
        // below depend on this result matching the type the holder was created with.
        val viewType = getItemViewType(position)

        // Voice and image rows ignore the field and bind adapter or view model state instead;
        // typeHidden has no branch, so the empty holder is never bound.
        if(viewType == typeStatus)
            (holder as IssueProfileStatusViewHolder).bind(configList[position])
        else if(viewType == typeTextInput)
            (holder as IssueProfileTextInputViewHolder).bind(configList[position])
        else if(viewType == typeText)
            (holder as IssueProfileTextViewHolder).bind(configList[position])
        else if(viewType == typeSpinnerCategory || viewType == typeSpinnerPriority)
            (holder as IssueProfileSpinnerViewHolder).bind(configList[position])
        else if(viewType == typeSelect)
            (holder as IssueProfileSelectViewHolder).bind(configList[position])
        else if(viewType == typeSelectMultiple)
            (holder as IssueProfileSelectMultipleViewHolder).bind(configList[position])
        else if(viewType == typeSelectDate)
            (holder as IssueProfileSelectDateViewHolder).bind(configList[position])
        else if(viewType == typeVoice) {
            (holder as IssueProfileVoiceViewHolder).bind(audioFile)
        } else if(viewType == typeImages) {
            (holder as IssueProfileImagesViewHolder).bind(viewModel.offlineImages, viewModel.imageComments.value)
        } else if(viewType == typeGroup) {
            (holder as IssueProfileGroupViewHolder).bind(configList[position])
        } else if(viewType == typeBoolean) {
            (holder as IssueProfileBooleanViewHolder).bind(configList[position])
        } else if(viewType == typeDropDown) {
            (holder as IssueProfileDropdownViewHolder).bind(configList[position])
        }
    }

    /**
     * Stores the file and refreshes every row whose field is named "Voice", which rebinds it
     * through onBindViewHolder with the new file; if no field has that name, the file is stored
     * but nothing redraws until the next bind.
     */
    fun updateVoiceField(audioFile: File) {
        this.audioFile = audioFile
        for(i in configList.indices) {
            if(configList[i].name == "Voice")
                notifyItemChanged(i)
        }
    }
}
