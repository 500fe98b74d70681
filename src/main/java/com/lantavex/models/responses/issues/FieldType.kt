package com.lantavex.models.responses.issues

/**
 * Only Name is required; Id defaults to null when left out.
 */
data class FieldType(
  val Id: String? = null,
  var Name: String
)
