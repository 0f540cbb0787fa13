package com.sina.lib.common.util

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Writes zip archives (java.util.zip; no password).
 */
object ZipUtils {

    /**
     * Zips the file or directory [src] into [dest], replacing an existing archive.
     *
     * @param password must be null or empty: encrypted archives are not supported
     * @param includeRootDir for a directory: true puts its entries under a folder named after
     * it, false puts its content at the archive root
     * @return the archive path
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zip(src: String, dest: String, password: String?, includeRootDir: Boolean): String {
        if (!password.isNullOrEmpty()) {
            throw IOException("Encrypted zip archives are not supported")
        }
        val source = File(src)
        if (!source.exists()) {
            throw IOException("Nothing to zip at $src")
        }
        val target = File(dest)
        // Creates missing parent folders of the archive.
        target.parentFile?.mkdirs()
        // FileOutputStream truncates an existing archive at dest.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(target))).use { out ->
            if (source.isDirectory) {
                // e.g. directory "photos" holding a.jpg: with the root gives "photos/" and
                // "photos/a.jpg"; without it gives "a.jpg".
                val prefix = if (includeRootDir) source.name + "/" else ""
                if (includeRootDir) {
                    // The explicit entry keeps an empty root directory in the archive.
                    out.putNextEntry(ZipEntry(prefix))
                    out.closeEntry()
                }
                addChildren(out, source, prefix)
            } else {
                // A single file becomes one entry named after the file, with no folders.
                addFile(out, source, source.name)
            }
        }
        return target.absolutePath
    }

    private fun addChildren(out: ZipOutputStream, dir: File, prefix: String) {
        // listFiles returns null on an I/O error, and such a directory gets no child entries.
        val children = dir.listFiles() ?: return
        // Sorting makes entry order the same on every run, because listFiles order is unspecified.
        children.sortBy { it.name }
        for (child in children) {
            if (child.isDirectory) {
                val name = prefix + child.name + "/"
                // The trailing "/" marks a directory entry, so empty directories survive.
                out.putNextEntry(ZipEntry(name))
                out.closeEntry()
                addChildren(out, child, name)
            } else {
                addFile(out, child, prefix + child.name)
            }
        }
    }

    private fun addFile(out: ZipOutputStream, file: File, name: String) {
        val entry = ZipEntry(name)
        // Keeps the file's modification time in the archive.
        entry.time = file.lastModified()
        out.putNextEntry(entry)
        FileInputStream(file).use { it.copyTo(out) }
        out.closeEntry()
    }
}
