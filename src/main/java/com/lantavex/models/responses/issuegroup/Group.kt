package com.lantavex.models.responses.issuegroup

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a group of fields.
 *
 * @property order Display order of the group
 * @property fields List of fields contained in this group
 * @property entityType Type of entity this group applies to
 * @property name Group name (can be null)
 *
 * @see Field
 */
data class Group(
    @SerializedName("Order") val order: Int,
    @SerializedName("Fields") val fields: List<Field>,
    @SerializedName("EntityType") val entityType: String,
    @SerializedName("Name") val name: String?
)
