/*
 * Wraps an IssueItem with its own issueId, order number, workspace, project, due date, three
 * status flags and image Uris as separate fields.
 */
package com.lantavex.models.database

import android.net.Uri
import com.lantavex.models.responses.issues.IssueItem

data class OfflineIssue(
    val issueId: String,
    val orderNumber : Int,
    val workspaceName : String,
    val projectId : String,
    val issue: IssueItem,
    val dueDate : Long,
    val isCreatedByMe : Boolean,
    val isResolved : Boolean,
    val isAssignedToMe : Boolean,
    val offlineImages: ArrayList<Uri>
)
