package com.lantavex.models.responses.issuegroup

/**
 * Data class representing the type of a field.
 *
 * @property Id Field type ID
 * @property Name Field type name
 * @property DataType Numeric data type identifier
 */
data class FieldType(
    val Id: String,
    val Name: String,
    val DataType: Int
)
