package com.lantavex.models.responses.errors

/**
 * Error response model for API errors.
 *
 * @property Message Error message describing what went wrong
 */
data class ErrorResponse(
    val Message: String,
)
