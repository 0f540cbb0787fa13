package com.sina.mail.list.model.transaction.local

import com.sina.mail.list.utils.AttachmentUtils
import java.io.File

/**
 * Shared by every import; each zip import wipes and rebuilds these directories.
 */
val tempDirFile = AttachmentUtils.getDir("importTemp", 2)
val unzipDir = File(tempDirFile.absolutePath, "unzipTemp")
