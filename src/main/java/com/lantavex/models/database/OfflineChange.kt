/*
 * Records one change to an issue: its JSON body, header map, time, name, type and image Uris, tied
 * to a project and tempId, with id defaulting to 0.
 */
package com.lantavex.models.database

import android.net.Uri
import com.google.gson.JsonObject

data class OfflineChange(
    val id: Int = 0,
    val tempId: String,
    val projectId: String,
    val headerMap: Map<String, String>,
    val issueJson: JsonObject,
    val time: Long,
    val name: String,
    val type: String,
    val offlineImages: ArrayList<Uri>
)
