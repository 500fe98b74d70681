package com.lantavex.models.responses.auth

/**
 * Response model for authentication containing tokens and user information.
 *
 * @property access_token Access token
 * @property expires_in Token expiration time
 * @property refresh_token Token for refreshing expired access tokens
 * @property token_type Token type
 * @property user_sid User identifier
 */
data class LoginResponse(
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val token_type: String,
    val user_sid: String
)
