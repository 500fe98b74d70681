package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * Only id is required; every other field defaults to null and may be omitted. id and name stay
 * mutable after construction.
 */
data class AssignedTo(
    @SerializedName("City") val city: String? = null,
    @SerializedName("Email") val email: String? = null,
    @SerializedName("FirstName") val firstName: String? = null,
    @SerializedName("FullNameWithCompany") val fullNameWithCompany: String? = null,
    @SerializedName("Id") var id: String,
    @SerializedName("IsLicenseAccepted") val isLicenseAccepted: Boolean? = null,
    @SerializedName("LastName") val lastName: String? = null,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Organization") val organization: Organization? = null,
    @SerializedName("PasswordExpired") val passwordExpired: Boolean? = null,
    @SerializedName("Phone") val phone: String? = null,
    @SerializedName("PostalCode") val postalCode: String? = null,
    @SerializedName("StreetAdress") val streetAdress: String? = null,
    @SerializedName("SystemGroup") val systemGroup: Int? = null,
    @SerializedName("Title") val title: String? = null,
    @SerializedName("UserId") val userId: String? = null
)
