package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * Only name is required and mutable; id and color default to null.
 */
data class Priority(
    @SerializedName("Id") val id:String? = null,
    @SerializedName("Name") var name:String,
    @SerializedName("Color") val color:String? = null
)
