package com.lantavex.models.responses.issues

/**
 * SystemGroup and both flags are non-null, unlike the id and name fields.
 */
data class CreatedBy(
    val Id: String?,
    val UserId: String?,
    val Name: String?,
    val FullNameWithCompany: String?,
    val SystemGroup: Int,
    val PasswordExpired: Boolean,
    val IsLicenseAccepted: Boolean
)
