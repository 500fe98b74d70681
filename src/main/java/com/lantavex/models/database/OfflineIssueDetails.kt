/*
 * Groups one project's issue lookup lists under its projectId: priorities, statuses, categories,
 * groups and field types.
 */
package com.lantavex.models.database

import com.lantavex.models.IssueField
import com.lantavex.models.responses.issues.Category
import com.lantavex.models.responses.issues.FieldTypeList
import com.lantavex.models.responses.issues.Priority
import com.lantavex.models.responses.issues.Status

/**
 * The generated equals compares every list by content, so two records with equal elements are
 * equal.
 */
data class OfflineIssueDetails(
    val projectId: String,
    val priorities: ArrayList<Priority>,
    val statuses: ArrayList<Status>,
    val categories: ArrayList<Category>,
    val groupList: ArrayList<IssueField>,
    val fieldTypeLists: ArrayList<FieldTypeList>
)
