package com.sina.lib.common.rest.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor of the base API client. The API interfaces pass their common parameters
 * (access_token, client_id, sign, ts) themselves, so requests go through unchanged.
 */
class BaseApiInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The request is forwarded as is; nothing is added or changed here.
        return chain.proceed(chain.request())
    }
}
