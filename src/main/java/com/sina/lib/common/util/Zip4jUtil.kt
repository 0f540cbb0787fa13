package com.sina.lib.common.util

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Checks and extracts zip archives (java.util.zip; archives without a password only).
 */
object Zip4jUtil {

    /**
     * True when the file exists and can be opened as a zip archive.
     */
    @JvmStatic
    fun isValidZipFile(zipPath: String): Boolean {
        val file = File(zipPath)
        // Directories and missing paths give false without opening anything.
        if (!file.isFile) {
            return false
        }
        return try {
            // Only opening is checked. use closes the archive right away, and entries are not
            // read.
            ZipFile(file).use { true }
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Extracts every entry of [zipPath] below [destDir], keeping the entry paths.
     *
     * @param password must be null or empty: encrypted archives are not supported
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipPath: String, destDir: String, password: String?) {
        // Refused before anything is created, so a password leaves destDir untouched.
        if (!password.isNullOrEmpty()) {
            throw IOException("Encrypted zip archives are not supported")
        }
        val dest = File(destDir)
        dest.mkdirs()
        ZipFile(File(zipPath)).use { zip ->
            for (entry in zip.entries()) {
                val target = File(dest, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                // Parents are created because archives may list files without their directory
                // entries.
                target.parentFile?.mkdirs()
                // FileOutputStream truncates an existing file at the target, so extraction
                // overwrites.
                zip.getInputStream(entry).use { input ->
                    BufferedOutputStream(FileOutputStream(target)).use { output ->
                        input.copyTo(output)
                    }
                }
            }
        }
    }
}
