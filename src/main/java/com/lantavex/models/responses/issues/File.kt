package com.lantavex.models.responses.issues

/**
 * All three properties are required and non-null; equality compares all three.
 */
data class File(
  val Id: String,
  val ContentType: String,
  val Source: String
)
