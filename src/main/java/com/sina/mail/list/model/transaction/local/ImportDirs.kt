/*
 * Shared import work directories: an external-storage temp directory and an unzip subdirectory
 * inside it.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.util.FileManager
import com.sina.mail.list.utils.AttachmentUtils
import java.io.File

val tempDirFile = AttachmentUtils.getDir("importTemp", FileManager.EXTERNAL)
val unzipDir = File(tempDirFile.absolutePath, "unzipTemp")
