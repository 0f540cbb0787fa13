/*
 * Runs a Retrofit Call synchronously and returns the decoded body or throws SlistException. On an
 * HTTP error the error body is parsed with the shared Gson as an SlResponse<String>, whose code
 * and data become the exception's code and message. If that text is not valid JSON, the HTTP
 * status and raw text are reported instead.
 */
package com.sina.mail.list.model.server.adapter

import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlResponse
import retrofit2.Call

class ResultCall<R>(private val call: Call<R>) {
    fun execute(): R {
        val response = call.execute()
        if (response.isSuccessful) {
            // A successful response with no body is raised as an error rather than returned as
            // null.
            return response.body() ?: throw SlistException.of(SlistException.RESPONSE_BODY_NULL)
        } else {
            var errCode = response.code()
            val errBody = response.errorBody()
            val str = errBody?.string()
            if (str != null) {
                try {
                    val resp: SlResponse<String> =
                        ApiManager.ApiService.defaultGson.fromJson<SlResponse<String>>(str, object : TypeToken<SlResponse<String>>() {}.type)
                            ?: throw SlistException.of(response.code(), str)
                    errCode = resp.code
                    val errMsg = resp.data
                    // This server text is mapped to SLAPI_TOKEN_ERROR, replacing the code read
                    // from the body.
                    if (errMsg == "verify token failed") {
                        errCode = SlistException.SLAPI_TOKEN_ERROR
                    }
                    throw SlistException.of(errCode, errMsg)
                } catch (e: JsonParseException) {
                    // Error body is not a server response: report the raw body with the HTTP code
                    throw SlistException.of(response.code(), str)
                }
            }
            // Reached only when there is no error body, so the HTTP status is thrown with an empty
            // message.
            throw SlistException.of(errCode, "")
        }
    }
}
