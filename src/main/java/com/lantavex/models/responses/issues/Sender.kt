package com.lantavex.models.responses.issues

/**
 * Both fields are required and non-null, and neither has a default.
 */
data class Sender(
    val UserId:String,
    val Name:String
)
