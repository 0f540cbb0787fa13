/*
 * Retrofit declarations for multipart uploads: feedback with picture parts, identified either by
 * client_id, mobile and hash or by access_token, and a user avatar. Text fields go as query
 * parameters, only the files go in the multipart body, and each call returns a ResultCall.
 */
package com.sina.mail.list.model.server.api

import com.sina.mail.list.model.server.adapter.ResultCall
import com.sina.mail.list.model.server.pojo.SlResponse
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface FeedbackApi {
    @Multipart
    @POST("/1/slist/feedback")
    fun submitFeedback(
        @Query("client_id") client_id: String,
        @Query("mobile") mobile: String,
        @Query("subject") subject: String,
        @Query("content") content: String,
        @Query("hash") hash: String,
        @Part pic: List<MultipartBody.Part>
    ): ResultCall<SlResponse<Any?>>

    @Multipart
    @POST("/1/slist/feedback")
    fun submitFeedbackWithAttachments(
        @Query("access_token") token: String,
        @Query("subject") subject: String,
        @Query("content") content: String,
        @Part pic: List<MultipartBody.Part>
    ): ResultCall<SlResponse<Any?>>

    /**
     * Posts to the same path as AccountApi.getUser and updateUser, with the avatar as the only
     * part.
     */
    @Multipart
    @POST("/1/slist/user")
    fun uploadAvatar(
        @Query("access_token") token: String,
        @Part avatar: MultipartBody.Part
    ): ResultCall<SlResponse<String>>
}
