package com.lantavex.models.responses.project

import com.lantavex.models.responses.issues.Organization

/**
 * Every field is nullable. Equality compares all ten fields, including the nested State and both
 * Organization values.
 */
data class ProjectItem(
    val CityName: String?,
    val CreatedOn: String?,
    val Id: String?,
    val IsEnabled: Boolean?,
    val Name: String?,
    val PostalCode: String?,
    val State: State?,
    val OwnerOrganization: Organization?,
    val LeadOrganization: Organization?,
    val ClientName: String?
)
