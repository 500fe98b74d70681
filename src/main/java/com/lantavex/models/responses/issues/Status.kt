package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * isResolved is nullable, so null differs from false; only name is reassignable.
 */
data class Status(
    @SerializedName("Id") val id:String?,
    @SerializedName("IsResolved") val isResolved:Boolean?,
    @SerializedName("Name") var name:String?,
    @SerializedName("Color") val color:String?
)
