package com.lantavex.models.responses.issuegroup

/**
 * Data class representing a group of fields.
 *
 * @property Order Display order of the group
 * @property Fields List of fields contained in this group
 * @property EntityType Type of entity this group applies to
 * @property Name Group name (can be null)
 *
 * @see Field
 */
data class Group(
    val Order: Int,
    val Fields: List<Field>,
    val EntityType: String,
    val Name: String?
)
