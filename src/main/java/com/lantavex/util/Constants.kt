package com.lantavex.util

import com.lantavex.models.responses.errors.ErrorResponse
import com.google.gson.Gson

// Base URL
const val BASE_URL = "https://api.service.example/"

// Timeout
const val TIME_OUT: Long = 20000L

// Request codes
const val UNAUTHORIZED = 401
const val FORBIDDEN = 403

// Times
const val COMMENTS_REFRESH_TIME = 15

// Pagination size
const val PAGINATION_SIZE = 50

// Preference keys
const val AUTH_TOKEN_KEY = "token_key"
const val AUTH_TOKEN_KEY_EXPIRES = "token_key_expires"
const val CLIENT_KEY = "CLIENT_KEY"
const val PIN_CODE_KEY = "pin_code"
const val PROJECT_ID_KEY = "project_id"
const val PROJECT_KEY = "PROJECT_KEY"
const val USER_ID = "user_id"
const val USER_NAME = "user_name"

// Client credentials
const val CLIENT_ID = "YOUR_CLIENT_ID"
const val USER_SECRET_ID = "YOUR_CLIENT_SECRET"

/**
 * Paired by index with BASE_NAME_LIST. LantavexApp appends saved servers to both, so their order
 * and length must stay aligned.
 */
val BASE_URL_LIST = arrayListOf(
    "https://us-services.example/api/",
    "https://eu-services.example/api/",
    "https://apac-services.example/api/",
)

val BASE_NAME_LIST = arrayListOf(
    "Server US",
    "Server UK",
    "Server APAC",
)

/**
 * Returns the fallback text when the body is null or parses to null. Malformed JSON makes Gson
 * throw instead.
 */
fun parseErrorResponse(response: String?): String {
    var message = "Please try again later"
    response?.let {
        val errorResponse = Gson().fromJson(it, ErrorResponse::class.java)
        errorResponse?.let {
            message = errorResponse.message
        }
    }
    return message
}
