package com.sina.mail.list.utils

/**
 * Task features and event tags built from several ids, joined by "," (see [ImageUtils.join]).
 */
object KeyUtils {
    /**
     * e.g. args("s1", "a1") gives "s1,a1"; a null attName gives "s1,".
     */
    @JvmStatic
    fun args(slistId: String, attName: String?): String = ImageUtils.join(slistId, attName)
}

/**
 * The subject edit popup's target key: subject sid and initiator slist id joined by ",".
 */
object SubjectArgUtils {
    /**
     * e.g. buildKey("sub1", "s1") gives "sub1,s1", the same join as KeyUtils.args.
     */
    @JvmStatic
    fun buildKey(subjectName: String?, subjectId: String?): String = ImageUtils.join(subjectName, subjectId)

    @JvmStatic
    fun parseKey(key: String?): Array<String> = ImageUtils.split(key)
}
