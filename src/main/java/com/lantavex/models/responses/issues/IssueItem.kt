package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName
import com.lantavex.models.User
import com.lantavex.models.responses.asset.Asset

/**
 * Every property has a default, so IssueItem() builds an empty issue. customFields is never null
 * and starts as a new empty mutable list for each instance. Dates stay raw strings, unparsed.
 */
data class IssueItem(
    @SerializedName("AssignedTo") var assignedTo: List<AssignedTo>? = null,
    @SerializedName("Category") var category: Category? = null,
    @SerializedName("Comments") val comments: List<Any?>? = null,
    @SerializedName("CustomFields") var customFields: MutableList<CustomField> = mutableListOf(),
    @SerializedName("EndDate") val endDate: String? = null,
    @SerializedName("Id") var id: String? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Number") val number: String? = null,
    @SerializedName("Priority") var priority: Priority? = null,
    @SerializedName("RequestedBy") var requestedBy: String? = null,
    @SerializedName("StartDate") val startDate: String? = null,
    @SerializedName("ScheduledStartDate") val scheduledStartDate: String? = null,
    @SerializedName("Status") var status: Status? = null,
    @SerializedName("Description") var description: String? = null,
    @SerializedName("DueDate") var dueDate: String? = null,
    @SerializedName("CreatedBy") val createdBy: CreatedBy? = null,
    @SerializedName("CreatedOn") val createdOn: String? = null,
    @SerializedName("Spaces") var spaces: List<Space>? = null,
    @SerializedName("Facilities") var facilities: List<Facility>? = null,
    @SerializedName("ModifiedOn") val modifiedOn: String? = null,
    @SerializedName("ModifiedBy") val modifiedBy: User? = null,
    @SerializedName("Files") val files: List<File>? = null,
    @SerializedName("Asset") var asset: Asset? = null,
    @SerializedName("Location") var location: Location? = null,
    @SerializedName("Document") val document: Document? = null
)
