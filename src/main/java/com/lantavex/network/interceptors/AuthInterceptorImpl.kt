/*
 * Adds an "Authorization: Bearer" header carrying the token that PrefsUtils returns for token_key,
 * and can print the raw response body to stdout. The token is read again on each call, so a newly
 * saved token applies to the next request, and an empty one sends the request with no header
 * added.
 */
package com.lantavex.network.interceptors

import android.content.Context
import com.lantavex.util.PrefsUtils
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class AuthInterceptorImpl(private val context: Context) : AuthInterceptor {

    private var showRawResponse: Boolean = false

    override fun intercept(chain: Interceptor.Chain): Response {
        val prefsUtils = PrefsUtils()
        val token = prefsUtils.getString("token_key", "")

        val request = if (token.isNotEmpty()) {
            chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request().newBuilder().build()
        }

        return if (showRawResponse) {
            val response = chain.proceed(request)
            // Calling string() consumes the body, so the response is rebuilt below from the
            // buffered text.
            val rawResponse = response.body?.string() ?: ""

            println("RAW:")
            println(String.format("%s", rawResponse))

            // recreate the Response object with the rawResponse
            response.newBuilder()
                .body(rawResponse.toResponseBody(response.body?.contentType()))
                .build()
        } else {
            chain.proceed(request)
        }
    }
}
