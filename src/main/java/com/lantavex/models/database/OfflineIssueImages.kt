/*
 * Links a list of image URI strings to one issue and a Long timeId.
 */
package com.lantavex.models.database

data class OfflineIssueImages(
    val timeId: Long,
    val issueId: String,
    val imageUriList: ArrayList<String>,
)
