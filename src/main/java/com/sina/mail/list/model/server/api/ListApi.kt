/*
 * Retrofit declarations for lists, tags, shared lists and attachments. Reads pass the access token
 * as a query parameter. Most writes are form-encoded, with the token in the query and the data as
 * fields. syncLists instead sends a JSON body, and getFiles puts the token in a form field. Every
 * method returns a ResultCall, whose execute() yields the SlResponse or throws SlistException.
 */
package com.sina.mail.list.model.server.api

import com.sina.mail.list.model.server.adapter.ResultCall
import com.sina.mail.list.model.server.pojo.DownloadAttResp
import com.sina.mail.list.model.server.pojo.SlResponse
import com.sina.mail.list.model.server.pojo.SlistElementResp
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.server.pojo.SlistListResp
import com.sina.mail.list.model.server.pojo.SlistUpdateResp
import com.sina.mail.list.model.server.pojo.SubjectResp
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ListApi {
    @GET("/1/slist/list")
    fun getLists(@Query("access_token") accessToken: String): ResultCall<SlResponse<SlistListResp>>

    @GET("/1/slist/list/checkout")
    fun getListDetail(
        @Query("access_token") accessToken: String,
        @Query("list_id") listId: String
    ): ResultCall<SlResponse<SlistItemsResp>>

    @FormUrlEncoded
    @POST("/1/slist/list/tag/add")
    fun addTag(
        @Query("access_token") accessToken: String,
        @Field("list_id") listId: String,
        @Field("tag_id") tagId: String
    ): ResultCall<SlResponse<Any?>>

    /**
     * Same path as addTag, but also sends a tag name and a public flag.
     */
    @FormUrlEncoded
    @POST("/1/slist/list/tag/add")
    fun addTagWithName(
        @Query("access_token") accessToken: String,
        @Field("list_id") listId: String,
        @Field("tag_id") tagId: String,
        @Field("tag_name") tagName: String,
        @Field("public") public: Boolean
    ): ResultCall<SlResponse<Any?>>

    /**
     * The tag name is sent under the form field name, and the saved tag comes back as a
     * SubjectResp.
     */
    @FormUrlEncoded
    @POST("/1/slist/tag/save")
    fun saveTag(
        @Query("access_token") accessToken: String,
        @Field("tag_id") tagId: String,
        @Field("name") tagName: String,
        @Field("public") public: Boolean
    ): ResultCall<SlResponse<SubjectResp>>

    /**
     * Retrofit adds these headers as written, but the gzip header does not compress the body by
     * itself. overwrite is sent as a query flag alongside the element list.
     */
    @Headers("Content-Type: application/json;charset=UTF-8", "Content-Encoding: gzip")
    @POST("/1/slist/list")
    fun syncLists(
        @Query("access_token") accessToken: String, @Query("overwrite") overwrite: Boolean,
        @Body elements: List<SlistElementResp>
    ): ResultCall<SlResponse<SlistUpdateResp>>

    @GET("/1/slist/tag")
    fun getTags(@Query("access_token") accessToken: String): ResultCall<SlResponse<List<SubjectResp>>>

    /**
     * ids is a single form field, so several ids have to be joined into one string before the
     * call.
     */
    @FormUrlEncoded
    @POST("/1/slist/list/delete")
    fun deleteLists(
        @Query("access_token") accessToken: String,
        @Field("ids") ids: String
    ): ResultCall<SlResponse<Any?>>

    /**
     * accessToken is nullable; when it is null, Retrofit omits it and sends only client_id and id.
     */
    @GET("/1/slist/share")
    fun getShareDetail(@Query("access_token") accessToken: String?,@Query("client_id") clientId:String,@Query("id") id:String): ResultCall<SlResponse<SlistItemsResp>>

    @FormUrlEncoded
    @POST("/1/slist/tag/delete")
    fun deleteTag(
        @Query("access_token") accessToken: String,
        @Field("tag_id") tagId: String
    ): ResultCall<SlResponse<Any?>>

    //获取附件
    @FormUrlEncoded
    @POST("/1/slist/file/get")
    fun getFiles(
        @Field("access_token") access_token: String,
        @Field("list_id") list_id: String?,
        @Field("uuid") uuid: String
    ): ResultCall<SlResponse<List<DownloadAttResp>>>
}
