package com.sina.lib.common.rest.interceptor

/**
 * Supplies the headers that [HeaderInterceptor] adds to every request.
 */
interface RequestHeaderProvider {
    /**
     * Called once per request, so the values may change between requests.
     */
    fun headers(): Map<String, String>
}
