package com.lantavex.models.responses.issues

/**
 * None of the properties has a default, so each must be supplied, and none accepts null.
 */
data class FieldTypeList(
  var Name: String,
  var DataType: Int,
  var Values: List<FieldType>
)
