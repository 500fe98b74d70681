/*
 * Holds a document's id and name, filled by Gson from "Id" and "Name".
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * Both fields are required, non-null and immutable.
 */
data class Document(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String
)
