/*
 * Wraps a ProjectItem and keeps its projectId, name and workspaceName alongside as plain strings.
 */
package com.lantavex.models.database

import com.lantavex.models.responses.project.ProjectItem

data class OfflineProject(
    val projectId: String,
    val workspaceName: String,
    val name: String,
    val project: ProjectItem
)
