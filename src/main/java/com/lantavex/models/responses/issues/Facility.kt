package com.lantavex.models.responses.issues

/**
 * Name is nullable but has no default, so callers must pass null explicitly.
 */
data class Facility(
    val Name: String?
)
