/*
 * Signs a UTF-8 string with HMAC-SHA1 and returns lowercase hex.
 */
package com.sina.mail.crypto

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object HmacSigner {
    fun sign(base: String, key: String): String {
        val secrectSpec = SecretKeySpec(key.toByteArray(), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(secrectSpec)
        mac.update(base.toByteArray())
        // Each of the 20 bytes gives two digits, 40 in all; byte -1 gives "ff".
        return mac.doFinal().fold("") { acc, byte ->
            acc + String.format("%02x", byte)
        }
    }
}
