/*
 * Describes one project record read from JSON by Gson, with each field bound to the key named in
 * its SerializedName annotation.
 */
package com.lantavex.models.responses.project

import com.google.gson.annotations.SerializedName
import com.lantavex.models.responses.issues.Organization

/**
 * Every field is nullable, so keys absent from the JSON come back as null; equality compares all
 * ten fields, including the nested State and both Organization values.
 */
data class ProjectItem(
    @SerializedName("CityName") val cityName: String?,
    @SerializedName("CreatedOn") val createdOn: String?,
    @SerializedName("Id") val id: String?,
    @SerializedName("IsEnabled") val isEnabled: Boolean?,
    @SerializedName("Name") val name: String?,
    @SerializedName("PostalCode") val postalCode: String?,
    @SerializedName("State") val state: State?,
    @SerializedName("OwnerOrganization") val ownerOrganization: Organization?,
    @SerializedName("LeadOrganization") val leadOrganization: Organization?,
    @SerializedName("ClientName") val clientName: String?
)
