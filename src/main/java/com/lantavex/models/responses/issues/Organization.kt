package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null, and createdOn and modifiedOn are kept as plain strings.
 */
data class Organization(
    @SerializedName("Abbreviation") val abbreviation: String,
    @SerializedName("AddressLine") val addressLine: String,
    @SerializedName("City") val city: String,
    @SerializedName("CreatedOn") val createdOn: String,
    @SerializedName("EmailAddress") val emailAddress: String,
    @SerializedName("Id") val id: String,
    @SerializedName("ModifiedOn") val modifiedOn: String,
    @SerializedName("Name") val name: String,
    @SerializedName("PhoneNumber") val phoneNumber: String,
    @SerializedName("PostalCode") val postalCode: String,
    @SerializedName("UsersCount") val usersCount: Int,
    @SerializedName("WebAddress") val webAddress: String
)
