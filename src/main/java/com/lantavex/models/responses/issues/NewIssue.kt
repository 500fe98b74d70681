package com.lantavex.models.responses.issues

/**
 * Single required string. Construction fails at compile time without it.
 */
data class NewIssue(
    val Value: String
)
