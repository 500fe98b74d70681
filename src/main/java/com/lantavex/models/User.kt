package com.lantavex.models

import com.google.gson.annotations.SerializedName
import com.lantavex.models.responses.issues.Organization

/**
 * Every field except id is nullable, so callers must handle absent values.
 */
data class User(
    @SerializedName("Id") val id: String,
    @SerializedName("Login") val login: String?,
    @SerializedName("Name") val name: String?,
    @SerializedName("Email") val email: String?,
    @SerializedName("Organization") val organization: Organization?,
    @SerializedName("PasswordExpiredAt") val passwordExpiredAt: String?,
    @SerializedName("IsLicenseAccepted") val isLicenseAccepted: Boolean?,
    @SerializedName("PasswordExpired") val passwordExpired: Boolean?
)
