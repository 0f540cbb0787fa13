/*
 * Produces random UUIDs as 32 hex characters with the hyphens removed.
 */
package com.sina.mail.list.utils

import java.util.UUID

class UuidUtils {

    companion object UuidGenerator {

        @JvmStatic
        fun newUuid(): String {
            return UUID.randomUUID().toString().replace("-", "")
        }
    }
}
