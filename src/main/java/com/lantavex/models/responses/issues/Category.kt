package com.lantavex.models.responses.issues

/**
 * Name is required and mutable, while Id may be null.
 */
data class Category(
    val Id: String? = null,
    var Name: String
)
