package com.sina.mail.list.utils

// The attachment file helpers under the top-level name callers import.
typealias AttachmentUtils = AttachmentFiles.AttachmentUtils
