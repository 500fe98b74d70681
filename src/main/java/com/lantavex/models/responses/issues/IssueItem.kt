package com.lantavex.models.responses.issues

import com.lantavex.models.User
import com.lantavex.models.responses.asset.Asset

/**
 * Every property has a default, so IssueItem() builds an empty issue. CustomFields is never null
 * and starts as a new empty mutable list for each instance. Dates stay raw strings, unparsed.
 */
data class IssueItem(
    var AssignedTo: List<AssignedTo>? = null,
    var Category: Category? = null,
    val Comments: List<Any?>? = null,
    var CustomFields: MutableList<CustomField> = mutableListOf(),
    val EndDate: String? = null,
    var Id: String? = null,
    var Name: String? = null,
    val Number: String? = null,
    var Priority: Priority? = null,
    var RequestedBy: String? = null,
    val StartDate: String? = null,
    val ScheduledStartDate: String? = null,
    var Status: Status? = null,
    var Description: String? = null,
    var DueDate: String? = null,
    val CreatedBy: CreatedBy? = null,
    val CreatedOn: String? = null,
    var Spaces: List<Space>? = null,
    var Facilities: List<Facility>? = null,
    val ModifiedOn: String? = null,
    val ModifiedBy: User? = null,
    val Files: List<File>? = null,
    var Asset: Asset? = null,
    var Location: Location? = null,
    val Document: Document? = null
)
