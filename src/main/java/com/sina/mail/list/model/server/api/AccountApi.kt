/*
 * Retrofit declarations for account endpoints: mobile verification, account creation and
 * connection, profile reads and edits, client activation, device binding, and password and mobile
 * changes. Every method returns a ResultCall, so callers call execute() and get the decoded
 * SlResponse or an SlistException. Every parameter here is sent as a URL query string, even on
 * POST. Each request carries either a client_id or an access_token. Several paths are shared by
 * two methods that differ only in which query parameters they send.
 */
package com.sina.mail.list.model.server.api

import com.sina.mail.list.model.server.adapter.ResultCall
import com.sina.mail.list.model.server.pojo.AccountInfo
import com.sina.mail.list.model.server.pojo.DeviceId
import com.sina.mail.list.model.server.pojo.SlResponse
import com.sina.mail.list.model.server.pojo.Token
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountApi {
    @POST("/1/slist/user/mobile/verify")
    fun verifyMobile(
        @Query("type") type: Int, @Query("client_id") client_id: String,
        @Query("mobile") mobile: String, @Query("sign") sign: String,
        @Query("ts") ts: Long
    ): ResultCall<SlResponse<String>>


    /**
     * Same path as verifyMobile, with old_mobile sent in addition.
     */
    @POST("/1/slist/user/mobile/verify")
    fun verifyNewMobile(
        @Query("type") type: Int, @Query("client_id") client_id: String,
        @Query("mobile") mobile: String, @Query("sign") sign: String,
        @Query("ts") ts: Long,@Query("old_mobile") old_mobile: String
    ): ResultCall<SlResponse<String>>

    @GET("/1/slist/user")
    fun getUser(@Query("access_token") access_token: String): ResultCall<SlResponse<AccountInfo>>

    /**
     * A POST to the same path that getUser reads, sending only display_name with the token.
     */
    @POST("/1/slist/user")
    fun updateUser(
        @Query("access_token") access_token: String,
        @Query("display_name") display_name: String
    ): ResultCall<SlResponse<String>>

    @POST("/1/active_client")
    fun activateClient(
        @Query("client_id") client_id: String,
        @Query("client_data") client_data: String,
        @Query("hash") hash: String
    ): ResultCall<SlResponse<DeviceId>>

    @POST("/1/slist/user/mobile/verifycode")
    fun requestVerifyCode(
        @Query("client_id") client_id: String,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("type") type: Int
    ): ResultCall<SlResponse<String>>


    @POST("/1/slist/user/create")
    fun createAccount(
        @Query("client_id") client_id: String,
        @Query("mobile") mobile: String,
        @Query("auth_code") auth_code: String,
        @Query("code") code: String
    ): ResultCall<SlResponse<String>>


    /**
     * Every parameter is nullable, and Retrofit leaves out a query parameter whose value is null,
     * so only the given ones are sent. The Kotlin name client_type is sent as connect_type.
     */
    @POST("/1/slist/user/connect")
    fun connectAccount(
        @Query("client_id") client_id: String?,
        @Query("connect_type") client_type: String?,
        @Query("connect_code") connect_code: String?,
        @Query("auth_code") auth_code: String?,
        @Query("mobile") mobile: String?,
        @Query("code") code: String?
    ): ResultCall<SlResponse<Token>>

    /**
     * bindApp and updateApp share this path. bindApp also sends mobile and code, and notice_enable
     * is sent as the text true or false.
     */
    @POST("/1/slist/user/app")
    fun bindApp(
        @Query("access_token") access_token: String,
        @Query("device_id") device_Id: String,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("notice_enable") notice_enable: Boolean
    ): ResultCall<SlResponse<String>>

    /**
     * Same path as bindApp, without mobile and code.
     */
    @POST("/1/slist/user/app")
    fun updateApp(
        @Query("access_token") access_token: String,
        @Query("device_id") device_Id: String,
        @Query("notice_enable") notice_enable: Boolean
    ): ResultCall<SlResponse<String>>

    @POST("/1/slist/auth")
    fun authorize(
        @Query("client_id") client_id: String, @Query("code") code: String,
        @Query("redirect_uri") redirect_uri: String
    ): ResultCall<SlResponse<Token>>

    /**
     * resetPassword and changePassword share this path. Reset identifies the user by client_id,
     * mobile and code; change uses access_token and old_code.
     */
    @POST("/1/slist/user/password")
    fun resetPassword(
        @Query("client_id") client_id: String,
        @Query("mobile") mobile: String,
        @Query("code") code: String,
        @Query("auth_code") auth_code: String
    ): ResultCall<SlResponse<String>>

    @POST("/1/slist/user/password")
    fun changePassword(
        @Query("access_token") access_token: String,
        @Query("old_code") old_code: String,
        @Query("auth_code") auth_code: String
    ): ResultCall<SlResponse<String>>

    @POST("/1/slist/user/mobile")
    fun changeMobile(
        @Query("access_token") access_token: String,
        @Query("mobile") mobile: String, @Query("code") code: String
    ): ResultCall<SlResponse<String>>
}
