package com.lantavex.models.responses.issues

/**
 * Every field is nullable but has no default, so each must be passed.
 */
data class Space(
    val Id: String?,
    val FullName: String?,
    val EntityType: String?,
)
