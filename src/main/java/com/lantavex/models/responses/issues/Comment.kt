package com.lantavex.models.responses.issues

/**
 * FileId and Preview are nullable but have no default, so callers must pass them.
 */
data class Comment(
    val Id: String,
    val Comment: String,
    val Timestamp: String,
    val IsSystem: Boolean,
    val Sender: Sender,
    val FileId: String?,
    val Preview: String?
)
