package com.lantavex.models.responses.issues

/**
 * Every field is non-null, and CreatedOn and ModifiedOn are kept as plain strings.
 */
data class Organization(
    val Abbreviation: String,
    val AddressLine: String,
    val City: String,
    val CreatedOn: String,
    val EmailAddress: String,
    val Id: String,
    val ModifiedOn: String,
    val Name: String,
    val PhoneNumber: String,
    val PostalCode: String,
    val UsersCount: Int,
    val WebAddress: String
)
