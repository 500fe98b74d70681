/*
 * Bundles a category id and project id with their list of Group values.
 */
package com.lantavex.models.database

import com.lantavex.models.responses.issuegroup.Group

data class OfflineCategoryGroup(
    val categoryId: String,
    val projectId: String,
    val categoryGroups: List<Group>
)
