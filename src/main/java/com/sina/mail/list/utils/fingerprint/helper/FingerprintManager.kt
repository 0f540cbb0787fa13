package com.sina.mail.list.utils.fingerprint.helper

import android.content.Context
import com.sina.mail.list.utils.fingerprint.FingerprintHelper

/**
 * The settings screen's name for [FingerprintHelper]: the same fingerprint helper.
 */
object FingerprintManager {
    /**
     * Returns a fresh FingerprintHelper on each call, exactly as FingerprintHelper.getInstance
     * does.
     */
    @JvmStatic
    fun getInstance(context: Context): FingerprintHelper = FingerprintHelper.getInstance(context)
}
