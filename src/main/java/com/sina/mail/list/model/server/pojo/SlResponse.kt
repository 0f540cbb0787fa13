package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName
import com.sina.mail.list.SlistException

/**
 * 服务器响应的数据格式
 */
data class SlResponse<out T>(
    @SerializedName("r") val code: Int,
    @SerializedName("d") val data: T?
) {
    /**
     * Throws SlistException[DATA_NULL] when the payload has no data, regardless of code.
     */
    fun requireData(): T = data ?: throw  SlistException[SlistException.DATA_NULL]
    /**
     * Only code 0 counts as success; any other value is a failure.
     */
    val isSuccess get() = code == 0
    override fun toString(): String = "SLResp(code=$code, data:${(data ?: "null").javaClass.simpleName}=$data)"

    companion object
}
