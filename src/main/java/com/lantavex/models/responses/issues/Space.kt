/*
 * Gson-mapped space reference whose id, full name and entity type are all nullable.
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

data class Space(
    @SerializedName("Id") val id: String?,
    @SerializedName("FullName") val fullName: String?,
    @SerializedName("EntityType") val entityType: String?,
)
