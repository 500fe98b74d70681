package com.lantavex.models.responses.issues

/**
 * Both fields are required, non-null and fixed after construction.
 */
data class Document(
    val Id: String,
    val Name: String
)
