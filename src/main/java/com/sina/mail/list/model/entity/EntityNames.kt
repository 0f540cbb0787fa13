package com.sina.mail.list.model.entity

// The greenDAO entity names used by callers; each is the same type as the renamed class.
typealias GDSlist = ThreadSummary
typealias GDSlistElement = MailElement
typealias GDSubject = Mailbox
/**
 * Account is the same type as Folder, so account rows are Folder objects.
 */
typealias Account = Folder
