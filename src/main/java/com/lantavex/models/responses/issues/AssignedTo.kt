package com.lantavex.models.responses.issues

/**
 * Only Id is required; every other field defaults to null and may be omitted. Id and Name stay
 * mutable after construction.
 */
data class AssignedTo(
    val City: String? = null,
    val Email: String? = null,
    val FirstName: String? = null,
    val FullNameWithCompany: String? = null,
    var Id: String,
    val IsLicenseAccepted: Boolean? = null,
    val LastName: String? = null,
    var Name: String? = null,
    val Organization: Organization? = null,
    val PasswordExpired: Boolean? = null,
    val Phone: String? = null,
    val PostalCode: String? = null,
    val StreetAdress: String? = null,
    val SystemGroup: Int? = null,
    val Title: String? = null,
    val UserId: String? = null
)
