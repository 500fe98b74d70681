/*
 * Points each request at the server chosen by PrefsUtils().selectedServer by replacing the
 * BASE_URL text in the URL with that BASE_URL_LIST entry, so URLs that lack BASE_URL pass through
 * unchanged.
 */
package com.lantavex.network.interceptors

import com.lantavex.util.BASE_URL
import com.lantavex.util.BASE_URL_LIST
import com.lantavex.util.PrefsUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class ChangeableBaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        var baseUrl = BASE_URL_LIST[PrefsUtils().selectedServer]
        // Appends a missing trailing slash, so an entry ending in api becomes api/.
        if (baseUrl.takeLast(1) != "/") baseUrl += "/"

        val newBaseUrl = baseUrl.toHttpUrlOrNull()
        println("URL: ${originalRequest.url}")

        val oldUrl = originalRequest.url
        val newUrl = oldUrl.toString().replace(BASE_URL, newBaseUrl.toString())

        val newRequest = originalRequest
            .newBuilder()
            .url(newUrl)
            .build()

        return chain.proceed(newRequest)
    }
}
