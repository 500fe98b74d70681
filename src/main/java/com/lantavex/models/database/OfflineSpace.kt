/*
 * Wraps a Space with its spaceId and the workspaceName it belongs to.
 */
package com.lantavex.models.database

import com.lantavex.models.responses.issues.Space

data class OfflineSpace(
    val spaceId: String,
    val workspaceName:String,
    val space: Space,
)
