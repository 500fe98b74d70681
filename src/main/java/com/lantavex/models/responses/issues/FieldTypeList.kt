/*
 * Gson-mapped field type with a name, an integer data type and its FieldType values.
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

data class FieldTypeList(
  @SerializedName("Name") var name: String,
  @SerializedName("DataType") var dataType: Int,
  @SerializedName("Values") var values: List<FieldType>
)
