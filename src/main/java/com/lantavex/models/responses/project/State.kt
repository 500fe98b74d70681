package com.lantavex.models.responses.project

import com.google.gson.annotations.SerializedName

/**
 * Unlike ProjectItem's fields, both are non-null. Two States are equal only when id and name both
 * match.
 */
data class State(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String
)
