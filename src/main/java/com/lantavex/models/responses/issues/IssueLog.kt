package com.lantavex.models.responses.issues

import com.lantavex.models.User

/**
 * Both fields are nullable but have no defaults, so callers must pass them.
 */
data class IssueLog(
    val ModifiedBy: User?,
    val ModifiedOn: String?
)
