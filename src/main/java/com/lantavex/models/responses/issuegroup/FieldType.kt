package com.lantavex.models.responses.issuegroup

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the type of a field.
 *
 * @property id Field type ID
 * @property name Field type name
 * @property dataType Numeric data type identifier
 */
data class FieldType(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String,
    @SerializedName("DataType") val dataType: Int
)
