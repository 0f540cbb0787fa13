package com.sina.mail.list.utils

/**
 * New ids for elements and subjects: a 32-hex uuid (see [UuidUtils.newUuid]).
 */
object IdGenerator {
    /**
     * Same generator as UuidGenerator, so ids from both share one format.
     */
    @JvmStatic
    fun newId(): String = UuidUtils.newUuid()
}

/**
 * The same uuid under the name the slist import uses.
 */
object UuidGenerator {
    @JvmStatic
    fun generate(): String = UuidUtils.newUuid()
}
