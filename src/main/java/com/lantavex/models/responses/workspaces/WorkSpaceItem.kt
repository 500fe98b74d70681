package com.lantavex.models.responses.workspaces

/**
 * Property names match the JSON keys exactly, and Gson can still leave non-null fields null when a
 * key is absent.
 */
data class WorkSpaceItem(
    val Id: String,
    val ConnectTimeout: String,
    val InitialCatalog: String,
    val Name: String?,
    val PersistSecurityInfo: String,
    val ServerInstance: String,
    val UserName: String
)
