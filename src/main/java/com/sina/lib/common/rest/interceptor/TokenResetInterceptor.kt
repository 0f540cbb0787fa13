/*
 * Retries a request once with a fresh token when its JSON answer carries a given code. A response
 * is checked only when the request URL already holds the token query parameter. The body is
 * buffered and read through peeked copies, so the response handed back, whether original or
 * retried, can still be read in full. Any parse failure leaves the first response in place.
 */
package com.sina.lib.common.rest.interceptor

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.EOFException
import java.io.InputStreamReader
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import okio.Buffer
import okio.GzipSource

/**
 * resetToken runs on the thread executing the call, and only when the code matches; expectedCode
 * is compared with the integer under respCodeParaName in the top-level object.
 */
class TokenResetInterceptor(
        private val reqTokenParamName: String,
        private val respCodeParaName: String,
        private val expectedCode: Int,
        private val resetToken: () -> String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        val responseHeaders = response.headers()
        val responseBody = response.body()

        // Requests without the token parameter are passed through unchecked. So are bodies whose
        // encoding is neither identity nor gzip, such as deflate.
        if (hasTokenParam(request) && responseBody != null && HttpHeaders.hasBody(response) && !hasEncodedBody(response.headers())) {
            val contentLength = responseBody.contentLength()
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE pulls the whole body into the source's buffer without
            // consuming it, so the caller can still read every byte.
            source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer()

            // The gzip bytes are inflated from a peek, so the raw buffer still holds the
            // compressed body for downstream reading; only the local variable points at the
            // inflated copy.
            if ("gzip".equals(responseHeaders["Content-Encoding"], true)) {
                var gzippedResponseBody: GzipSource? = null
                try {
                    val buffPeek = buffer.peek()
                    gzippedResponseBody = GzipSource(buffPeek)
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                } finally {
                    gzippedResponseBody?.close()
                }
            }

            if (!isPlainText(buffer) || buffer.size() == 0L) {
                return response
            }

            // A length of -1, meaning unknown, is still scanned; only a declared length of zero
            // skips the scan.
            if (contentLength != 0L) {
                JsonReader(InputStreamReader(buffer.peek().inputStream())).use { jsonReader ->
                    try {
                        // Only names in the top-level object are matched, and other values, nested
                        // objects included, are skipped whole. For {"data":{},"code":401}, with
                        // respCodeParaName code and expectedCode 401, data is skipped and 401
                        // triggers the retry.
                        while (jsonReader.hasNext()) {
                            when (jsonReader.peek() ?: continue) {
                                JsonToken.BEGIN_OBJECT -> {
                                    jsonReader.beginObject()
                                }
                                JsonToken.NAME -> {
                                    val name = jsonReader.nextName()
                                    // nextInt throws on a value that is not a number, and the
                                    // empty catch below then keeps the original response.
                                    if (name == respCodeParaName) {
                                        // When the code matches, the request is retried once with
                                        // a fresh token; the first response is closed once the
                                        // retry has answered.
                                        response = if (jsonReader.nextInt() == expectedCode) {
                                            // The retried response is returned as is, even if it
                                            // carries the same code again.
                                            chain.proceed(request.withToken(resetToken())).also { response.close() }
                                        } else {
                                            response
                                        }
                                        break
                                    } else {
                                        jsonReader.skipValue()
                                    }
                                }
                                // Only a top-level object is scanned; any other token would never be consumed
                                else -> break
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
        return response
    }

    private fun hasTokenParam(request: Request): Boolean {
        return request.url().queryParameter(reqTokenParamName) != null
    }

    /**
     * Decodes up to 16 code points from a copy of at most the first 64 bytes. Any ISO control
     * character other than whitespace, such as a NUL byte, marks the body as binary.
     */
    private fun isPlainText(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size() < 64) buffer.size() else 64
            buffer.copyTo(prefix, 0, byteCount)
            var i = 0
            while (i <= 15 && !prefix.exhausted()) {
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

    /**
     * Returns true for any Content-Encoding other than identity or gzip, compared ignoring case.
     */
    private fun hasEncodedBody(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return (contentEncoding != null
                && !contentEncoding.equals("identity", ignoreCase = true)
                && !contentEncoding.equals("gzip", ignoreCase = true))
    }

    /**
     * setQueryParameter replaces every existing value of the token parameter with the single new
     * one and leaves other parameters unchanged.
     */
    private fun Request.withToken(token: String): Request {
        val newUrlBuilder = url().newBuilder().setQueryParameter(reqTokenParamName, token)
        return newBuilder().url(newUrlBuilder.build()).build()
    }
}
