package com.lantavex.models.responses.issues

/**
 * IsResolved is nullable, so null differs from false; only Name is reassignable.
 */
data class Status(
    val Id:String?,
    val IsResolved:Boolean?,
    var Name:String?,
    val Color:String?
)
