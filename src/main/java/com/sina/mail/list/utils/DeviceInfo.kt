/*
 * Builds one flat JSON object from the Build fields, the package and version name and the Android
 * id, and returns it as a string. A field the platform cannot supply is sent as an empty string
 * rather than left out.
 */
package com.sina.mail.list.utils

import android.os.Build
import android.provider.Settings
import com.google.gson.JsonObject
import com.sina.lib.common.BaseApp

/**
 * Description of this device and app, sent (signed) when the device is activated.
 */
object DeviceInfo {

    @JvmStatic
    fun buildDeviceInfoJson(): String {
        val context = BaseApp.getInstance()
        val json = JsonObject()
        json.addProperty("os", "android")
        json.addProperty("os_version", Build.VERSION.RELEASE)
        json.addProperty("sdk", Build.VERSION.SDK_INT)
        json.addProperty("brand", Build.BRAND)
        json.addProperty("model", Build.MODEL)
        json.addProperty("package", context.packageName)
        // A failed package lookup leaves the version empty instead of aborting the whole
        // description.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        json.addProperty("app_version", versionName ?: "")
        json.addProperty("android_id", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
        return json.toString()
    }
}
