package com.lantavex.models.responses.project

/**
 * Unlike ProjectItem's fields, both are non-null. Two States are equal only when Id and Name both
 * match.
 */
data class State(
    val Id: String,
    val Name: String
)
