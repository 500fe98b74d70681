package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * Only name is required; id defaults to null when left out.
 */
data class FieldType(
  @SerializedName("Id") val id: String? = null,
  @SerializedName("Name") var name: String
)
