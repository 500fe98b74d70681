/*
 * Gson-mapped file record whose id, content type and source are all non-null strings.
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

data class File(
  @SerializedName("Id") val id: String,
  @SerializedName("ContentType") val contentType: String,
  @SerializedName("Source") val source: String
)
