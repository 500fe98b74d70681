package com.lantavex.models.responses.errors

import com.google.gson.annotations.SerializedName

/**
 * Error response model for API errors.
 *
 * @property message Error message describing what went wrong
 */
data class ErrorResponse(
    @SerializedName("Message") val message: String,
)
