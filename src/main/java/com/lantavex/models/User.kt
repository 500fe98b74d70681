package com.lantavex.models

import com.lantavex.models.responses.issues.Organization

/**
 * Every field except Id is nullable, so callers must handle absent values.
 */
data class User(
    val Id: String,
    val Login: String?,
    val Name: String?,
    val Email: String?,
    val Organization: Organization?,
    val PasswordExpiredAt: String?,
    val IsLicenseAccepted: Boolean?,
    val PasswordExpired: Boolean?
)
