/*
 * Holds generic Type objects for Gson, each built once on first access. An anonymous TypeToken
 * subclass records the full parameterized type, element type included.
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.reflect.TypeToken
import com.sina.mail.list.model.entity.MailElement
import java.lang.reflect.Type

object GsonTypes {
    val slistElementRespListType: Type by lazy { object: TypeToken<List<SlistElementResp>>(){}.type }
    val gdSlistElementsType: Type by lazy { object: TypeToken<List<MailElement>>(){}.type }
    /**
     * Returns the same lazily built instance as gdSlistElementsType, so both names share one Type.
     */
    val gdSlistElementsType2: Type
        get() = gdSlistElementsType
    val diffRespListType: Type by lazy { object: TypeToken<List<Any>>(){}.type }
    val stringListType: Type by lazy { object: TypeToken<List<String>>(){}.type }

    val uploadRespBaseType: Type by lazy { object: TypeToken<SlResponse<UploadAttResp>>(){}.type }

}
