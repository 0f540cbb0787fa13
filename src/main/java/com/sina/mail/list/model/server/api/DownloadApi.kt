/*
 * Retrofit declarations that take a full URL through @Url. uploadFile posts one multipart file
 * with extra query parameters and returns raw JSON through ResultCall. downloadFile returns a
 * plain Call whose body is streamed rather than held in memory.
 */
package com.sina.mail.list.model.server.api

import com.google.gson.JsonElement
import com.sina.mail.list.model.server.adapter.ResultCall
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadApi {

    @Multipart
    @POST
    fun uploadFile(@Url url: String, @QueryMap params: Map<String, String>, @Part file: MultipartBody.Part): ResultCall<JsonElement>
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

}
