package com.sina.lib.common.rest.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the provider's headers to every request, replacing headers of the same name.
 */
class HeaderInterceptor(private val provider: RequestHeaderProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces any existing value of that name. addHeader would append a second one.
        provider.headers().forEach { (name, value) ->
            builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}
