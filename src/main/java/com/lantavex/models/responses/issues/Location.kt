package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * id is required. name can change and feeds equals/hashCode, so don't rename while hashed.
 */
data class Location(
    @SerializedName("Name") var name: String?,
    @SerializedName("Id") val id: String
)
