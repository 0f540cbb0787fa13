/*
 * Feeds raw JSON through ApiManager's Gson. A reply with a non-zero "r" must throw SlistException,
 * while "r" 0 parses into SlResponse. ResultCall must turn an HTTP error with an empty body into
 * SlistException carrying the HTTP status.
 */
package com.sina.mail.list.model.server.adapter

import com.google.gson.reflect.TypeToken
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.lang.reflect.Proxy

/** ApiManager's Gson turns a reply with a non-zero "r" into the matching SlistException. */
class ResponseAdapterTest {

    /**
     * A TypeToken keeps the generic argument Map<String, Int>, which Gson needs to parse "d".
     */
    private val type = object : TypeToken<SlResponse<Map<String, Int>>>() {}.type

    /**
     * Returns the thrown exception. fail throws, but Kotlin does not know that it never returns,
     * so a final throw gives the function its return type.
     */
    private fun failure(json: String): SlistException {
        try {
            ApiManager.gson.fromJson<SlResponse<Map<String, Int>>>(json, type)
        } catch (e: SlistException) {
            return e
        }
        fail("no exception for $json")
        throw AssertionError()
    }

    @Test
    fun nonZeroCodeThrowsAndZeroParses() {
        // 12544 has its own message, regardless of the text in "d".
        val known = failure("""{"r":12544,"d":"not uploaded"}""")
        assertEquals(12544, known.code)
        assertEquals("喵单还没上传到服务器", known.message)

        // For a code without its own message, the message is the raw JSON of "d".
        val other = failure("""{"r":13001,"d":{"k":1}}""")
        assertEquals(13001, other.code)
        assertEquals("""{"k":1}""", other.message)

        val ok = ApiManager.gson.fromJson<SlResponse<Map<String, Int>>>("""{"r":0,"d":{"k":1}}""", type)
        assertEquals(0, ok.code)
        assertEquals(1, ok.data!!["k"])
    }

    @Test
    fun httpErrorWithAnEmptyBodyThrowsItsCode() {
        // The proxy answers every Call method with a 502 response whose body is empty, and
        // ResultCall.execute must raise that status.
        @Suppress("UNCHECKED_CAST")
        val call = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Call::class.java)) { _, _, _ ->
            Response.error<Any>(502, ResponseBody.create(null, ""))
        } as Call<Any>
        try {
            ResultCall(call).execute()
            fail("no exception")
        } catch (e: SlistException) {
            assertEquals(502, e.code)
        }
    }
}
