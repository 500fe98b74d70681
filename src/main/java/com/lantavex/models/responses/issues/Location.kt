package com.lantavex.models.responses.issues

/**
 * Id is required. Name can change and feeds equals/hashCode, so don't rename while hashed.
 */
data class Location(
    var Name: String?,
    val Id: String
)
