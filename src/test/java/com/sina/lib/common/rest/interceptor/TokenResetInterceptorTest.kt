/*
 * Sends real requests through an OkHttp client whose only interceptor is a TokenResetInterceptor,
 * set up with the access_token parameter, the r reply field and code 12508. Its supplier counts
 * resets and returns new1, new2 and so on. The client talks to a MockWebServer fed with queued
 * replies, and each test reads back what the server received.
 */
package com.sina.lib.common.rest.interceptor

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** On reply code 12508 the request is sent once more with a fresh token, and only once. */
class TokenResetInterceptorTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own started server, which
     * stop shuts down afterwards.
     */
    private val server = MockWebServer().apply { start() }
    private var resets = 0
    private val client = OkHttpClient.Builder()
            .addInterceptor(TokenResetInterceptor("access_token", "r", 12508) { "new${++resets}" })
            .build()

    private val expired = """{"d":"x","r":12508}"""

    @After
    fun stop() = server.shutdown()

    private fun call(path: String, vararg replies: String): String {
        replies.forEach { server.enqueue(MockResponse().setBody(it)) }
        return client.newCall(Request.Builder().url(server.url(path)).build()).execute().body()!!.string()
    }

    @Test
    fun expiredTokenIsReplacedOnce() {
        assertEquals("""{"r":0,"d":"ok"}""", call("/list?access_token=old&a=1", expired, """{"r":0,"d":"ok"}"""))
        assertEquals("old", server.takeRequest().requestUrl.queryParameter("access_token"))
        val retry = server.takeRequest().requestUrl
        assertEquals("new1", retry.queryParameter("access_token"))
        assertEquals("1", retry.queryParameter("a"))

        // A second 12508 is handed back, not retried again (the queued third reply stays unused).
        assertEquals("""{"r":12508}""", call("/list?access_token=old", expired, """{"r":12508}""", """{"r":0}"""))
        // Two requests per call: the second call's retry with new2 also got 12508 and was returned
        // as it was.
        assertEquals(4, server.requestCount)
        assertEquals(2, resets)
    }

    @Test
    fun requestWithoutTokenIsNotRetried() {
        assertEquals(expired, call("/list", expired))
        assertEquals(1, server.requestCount)
        assertEquals(0, resets)
    }
}
