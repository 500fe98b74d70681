package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * name is required and mutable, while id may be null.
 */
data class Category(
    @SerializedName("Id") val id: String? = null,
    @SerializedName("Name") var name: String
)
