/*
 * Gson wrapper for one nullable device identifier (key device_id).
 */
package com.sina.mail.list.model.server.pojo

import com.google.gson.annotations.SerializedName

data class DeviceId(
    @SerializedName("device_id") val deviceId: String?
)
