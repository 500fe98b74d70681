package com.lantavex.models.responses.issuegroup

/**
 * Data class representing a field in an issue group.
 *
 * @property Id Field ID
 * @property Order Display order of the field within the group
 * @property Field Field information and metadata
 * @property IsRequired Whether the field is required
 * @property IsHidden Whether the field is hidden
 *
 * @see FieldInfo
 */
data class Field(
    val Id: String,
    val Order: Int,
    val Field: FieldInfo,
    val IsRequired: Boolean,
    val IsHidden: Boolean
)
