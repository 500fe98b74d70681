package com.lantavex.models.responses.issuegroup

/**
 * Data class representing field information and metadata.
 *
 * @property Name Field name
 * @property Id Field ID
 * @property FieldType Field type information, can be null
 * @property IsSystem Whether this is a system field
 * @property IsReadonly Whether the field is read-only
 * @property MaxLength Maximum length of the field
 *
 * @see FieldType
 */
data class FieldInfo(
    val Name: String,
    val Id: String = "",
    val FieldType: FieldType? = null,
    val IsSystem: Boolean = false,
    val IsReadonly: Boolean = false,
    val MaxLength: Int = 0
)
