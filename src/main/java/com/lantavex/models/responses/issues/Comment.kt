package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * fileId and preview are nullable but have no default, so callers must pass them.
 */
data class Comment(
    @SerializedName("Id") val id: String,
    @SerializedName("Comment") val comment: String,
    @SerializedName("Timestamp") val timestamp: String,
    @SerializedName("IsSystem") val isSystem: Boolean,
    @SerializedName("Sender") val sender: Sender,
    @SerializedName("FileId") val fileId: String?,
    @SerializedName("Preview") val preview: String?
)
