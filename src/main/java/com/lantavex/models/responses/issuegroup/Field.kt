package com.lantavex.models.responses.issuegroup

import com.google.gson.annotations.SerializedName

/**
 * Data class representing a field in an issue group.
 *
 * @property id Field ID
 * @property order Display order of the field within the group
 * @property field Field information and metadata
 * @property isRequired Whether the field is required
 * @property isHidden Whether the field is hidden
 *
 * @see FieldInfo
 */
data class Field(
    @SerializedName("Id") val id: String,
    @SerializedName("Order") val order: Int,
    @SerializedName("Field") val field: FieldInfo,
    @SerializedName("IsRequired") val isRequired: Boolean,
    @SerializedName("IsHidden") val isHidden: Boolean
)
