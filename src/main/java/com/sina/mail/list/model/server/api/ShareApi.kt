/*
 * Posts to the share endpoint with a list id or a tag id and returns the ShareUrl inside a
 * ResultCall. Either id is omitted when it is null.
 */
package com.sina.mail.list.model.server.api

import com.sina.mail.list.model.server.adapter.ResultCall
import com.sina.mail.list.model.server.pojo.SlResponse
import com.sina.mail.list.model.server.pojo.ShareUrl
import retrofit2.http.POST
import retrofit2.http.Query

interface ShareApi {
    @POST("/1/slist/share")
    fun getShareInfo(@Query("access_token") token:String,@Query("list_id") listId:String?,@Query("tag_id") subjectId:String?):ResultCall<SlResponse<ShareUrl>>
}
