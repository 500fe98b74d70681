package com.lantavex.models.responses.issuegroup

import com.google.gson.annotations.SerializedName

/**
 * Data class representing field information and metadata.
 *
 * @property name Field name
 * @property id Field ID
 * @property fieldType Field type information, can be null
 * @property isSystem Whether this is a system field
 * @property isReadonly Whether the field is read-only
 * @property maxLength Maximum length of the field
 *
 * @see FieldType
 */
data class FieldInfo(
    @SerializedName("Name") val name: String,
    @SerializedName("Id") val id: String = "",
    @SerializedName("FieldType") val fieldType: FieldType? = null,
    @SerializedName("IsSystem") val isSystem: Boolean = false,
    @SerializedName("IsReadonly") val isReadonly: Boolean = false,
    @SerializedName("MaxLength") val maxLength: Int = 0
)
