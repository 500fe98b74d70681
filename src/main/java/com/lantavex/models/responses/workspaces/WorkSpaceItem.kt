package com.lantavex.models.responses.workspaces

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from @SerializedName, and Gson can still leave non-null fields null when a
 * key is absent.
 */
data class WorkSpaceItem(
    @SerializedName("Id") val id: String,
    @SerializedName("ConnectTimeout") val connectTimeout: String,
    @SerializedName("InitialCatalog") val initialCatalog: String,
    @SerializedName("Name") val name: String?,
    @SerializedName("PersistSecurityInfo") val persistSecurityInfo: String,
    @SerializedName("ServerInstance") val serverInstance: String,
    @SerializedName("UserName") val userName: String
)
