/*
 * Pairs an IssueItem with its issueId and projectId as separate fields.
 */
package com.lantavex.models.database

import com.lantavex.models.responses.issues.IssueItem

data class OfflineIssueRecent(
    val issueId: String,
    val projectId: String,
    val issue: IssueItem
)
