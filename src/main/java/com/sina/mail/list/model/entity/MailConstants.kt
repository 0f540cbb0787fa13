package com.sina.mail.list.model.entity

/**
 * JvmField lets Java read defaultSubjectName as a plain static field.
 */
object MailConstants {
    /**
     * Display name of the default "inbox" subject.
     */
    @JvmField
    val defaultSubjectName = "未分类"
}
