package com.lantavex.models.responses.issues

/**
 * Only Name is required and mutable; Id and Color default to null.
 */
data class Priority(
    val Id:String? = null,
    var Name:String,
    val Color:String? = null
)
