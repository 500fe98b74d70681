package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * systemGroup and both flags are non-null, unlike the id and name fields.
 */
data class CreatedBy(
    @SerializedName("Id") val id: String?,
    @SerializedName("UserId") val userId: String?,
    @SerializedName("Name") val name: String?,
    @SerializedName("FullNameWithCompany") val fullNameWithCompany: String?,
    @SerializedName("SystemGroup") val systemGroup: Int,
    @SerializedName("PasswordExpired") val passwordExpired: Boolean,
    @SerializedName("IsLicenseAccepted") val isLicenseAccepted: Boolean
)
