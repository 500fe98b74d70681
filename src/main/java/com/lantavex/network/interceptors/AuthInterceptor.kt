/*
 * An OkHttp Interceptor subtype adding no members; AuthInterceptorImpl implements it.
 */
package com.lantavex.network.interceptors

import okhttp3.Interceptor

interface AuthInterceptor : Interceptor {
}
