/*
 * Manages files for attachments, avatars and caches. Attachments live in one directory per root
 * uuid under rootDir and are named by the element's attFullName. addImage fills those directories
 * by copying or compressing a source image into a new uuid-named jpg. Lookups such as
 * getAttachmentLocation prefer the local file and otherwise fall back to a URL built without disk
 * access, so an attachment that is not stored locally still resolves. Cache size and clearing
 * cover three places: the external-storage folder from getCacheSubdir and the external and
 * internal cache dirs from FileManager. The nested AttachmentUtils object mostly forwards to these
 * members.
 */
package com.sina.mail.list.utils

import android.os.Environment
import android.support.annotation.WorkerThread
import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.ByteFormatter
import com.sina.lib.common.util.FileManager
import com.sina.lib.common.util.FileHelper
import com.sina.mail.list.account.TransactionController.ImageAttachment
import com.sina.mail.list.model.entity.Account
import com.sina.mail.list.model.entity.MailElement
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

object AttachmentFiles : FileManager() {

    /**
     * Root of every per-slist attachment directory; it is recomputed through getFilesDirFile on
     * each access.
     */
    val rootDir: File
        get() = getFilesDirFile("slist", FileManager.DEFAULT)

    /**
     * Builds the path string only and creates or checks nothing, so isCached and
     * deleteAttachmentsOf can use it for directories that may not exist. Example: uuid "ab" gives
     * rootDir's absolute path, a separator, then "ab".
     */
    fun getUuidPath(uuid: String): String {
        return "${rootDir.absolutePath}${File.separator}${uuid}"
    }

    /**
     * Creates the fixed cache folder on external storage if it is absent. For a non-null,
     * non-empty name it also creates a subfolder inside it, with parents. Without a name it
     * returns the base folder, which getCacheSize and clearCache use.
     */
    fun getCacheSubdir(name: String? = null): File {
        var dir = File(Environment.getExternalStorageDirectory(), "example/app/cache")
        if(!dir.exists()){
            dir.mkdir()
        }
        if(name != null && name.isNotEmpty()) {
            dir = File(dir, name)
            if(!dir.exists()){
                dir.mkdirs()
            }
        }
        return dir
    }

    /**
     * 需在子线程中执行
     */
    @WorkerThread
    @Throws(IOException::class)
    fun addImage(rootUuid: String, eleUuid: String, path: String, isOriginal: Boolean): ImageAttachment {
        val src = File(path)
        // A missing source fails before any directory is created.
        if(!src.exists()) throw FileNotFoundException()
        val rootPath = File(AttachmentFiles.rootDir, rootUuid)
        if(!rootPath.exists()) rootPath.mkdirs()
        val ext = src.extension.toLowerCase()
        // Any extension other than jpg forces compression. The comparison is lower-cased, so JPG
        // counts as jpg but jpeg does not. The output name ends in .jpg either way.
        val bad = ext != "jpg"
        val newName = UuidUtils.newUuid()
        val newPath = "${AttachmentFiles.rootDir.absolutePath}${File.separator}${rootUuid}${File.separator}${newName}.jpg"

        val size = src.length()
        // 非 jpg、过大（或原图模式下超过 200KB）时压缩，否则直接复制
        val quality = isOriginal && size > 200 * 1024 || size > 5 * 1024 * 1024 || bad
        if(quality){
            val dst = FileHelper.compressImage(path, newPath)
            AppLogger.getInstance().debug("[AddImgFile]", "compress to ${dst.name}")
        } else {
            val dst = FileHelper.copyFileIfMissing(path, newPath)
            AppLogger.getInstance().debug("[AddImgFile]", "copy to ${dst.name}")
        }

        // Passes newName and "jpg" along with the source's base name plus .jpg, so photo.png
        // yields photo.jpg. The stored file is newName.jpg inside the root uuid directory.
        return ImageAttachment(rootUuid, eleUuid, newName, "jpg", "${src.nameWithoutExtension}.jpg")
    }

    /**
     * Uses the same layout addImage writes to: rootDir/rootUuid/attFullName.
     */
    fun getElementPath(element: MailElement): String {
        val rootPath = getUuidPath(element.rootUuid)
        return "${rootPath}${File.separator}${element.attFullName}"
    }

    fun getElementFile(element: MailElement): File {
        return File(getElementPath(element))
    }

    /**
     * Image host. The system property "slist.img.baseUrl" (read once, on first use) points it at
     * another server, e.g. a local test server.
     */
    private val imageBaseUrl: String by lazy {
        System.getProperty("slist.img.baseUrl") ?: "http://img.example/"
    }

    // 避免 IO
    fun getElementUrl(element: MailElement): String {
        // A missing attachment and an attachment without a url both fall through to the URL built
        // from rootUuid and attUuid.
        val url = element.attachment?.url ?: ""
        return if(url.isEmpty()) {
            imageBaseUrl + "i/slist/" + element.rootUuid + "/" + element.attUuid
        } else {
            url
        }
    }

    fun getAttachmentLocation(element: MailElement): String {
        // Returns the local path when the file is present and the remote URL otherwise, so callers
        // get one string either way.
        return getElementFile(element).let { if(it.exists()) it.absolutePath else getElementUrl(element) }
    }

    fun isCached(uuid: String): Boolean {
        return File(getUuidPath(uuid)).exists()
    }

    fun deleteElement(element: MailElement) {
        // Elements without an attUuid are skipped, and a file that is already gone is not an
        // error.
        if(element.attUuid.isNotEmpty()){
            val file = getElementFile(element)
            if(file.exists()) file.delete()
        }
    }

    fun deleteElements(elements: List<MailElement>) {
        elements.forEach {
            deleteElement(it)
        }
    }

    fun getAvatarPath(mobile: String): String {
        val dir = getFilesDirFile("avatar", FileManager.DEFAULT)
        return "${dir.absolutePath}${File.separator}${mobile}.jpg"
    }

    /**
     * Prefers the locally stored avatar keyed by mobile and falls back to the account's
     * thumbnailProfile value.
     */
    fun getAccountAvatarPath(account: Account): String {
        val avatarPath = getAvatarPath(account.mobile)
        return if(File(avatarPath).exists()){
            avatarPath
        } else{
            account.thumbnailProfile
        }
    }

    fun getCacheSize(): String{
        // Sums the sizes of files only, since directories add nothing, across the same three
        // locations that clearCache empties. It then formats the byte count.
        val size = getDirSize(getCacheSubdir()) +
                getDirSize(getCacheDirFile(null, FileManager.EXTERNAL)) +
                getDirSize(getCacheDirFile(null, FileManager.INTERNAL))
        return ByteFormatter.formatSize(size)
    }

    fun getDirSize(file: File): Long{
        var size:Long = 0
        // walk() visits the given path and everything below it, top-down; a file passed directly
        // counts its own length.
        val tb = file.walk().iterator()
        while (tb.hasNext()) {
            val child = tb.next()
            if(child.isFile){
                size += child.length()
            }
        }
        return size
    }

    fun clearCache() {
        // Each call deletes the whole tree, root folders included. getCacheSubdir recreates its
        // base folder the next time it is called.
        getCacheSubdir().deleteRecursively()
        getCacheDirFile(null, FileManager.EXTERNAL).deleteRecursively()
        getCacheDirFile(null, FileManager.INTERNAL).deleteRecursively()
    }

    // Names callers use for the members above.

    fun attachmentFile(element: MailElement): File = getElementFile(element)

    fun attachmentDir(slistId: String): String = getUuidPath(slistId)

    /**
     * A directory under the app's files dir (storage as in [FileManager]), created if missing.
     */
    fun getDir(name: String, storage: Int = FileManager.DEFAULT): File = getFilesDirFile(name, storage)

    /**
     * A directory under the app's cache dir (storage as in [FileManager]), created if missing.
     */
    fun createTempDir(name: String, storage: Int = FileManager.DEFAULT): File = getCacheDirFile(name, storage)

    /**
     * The text that stands for an attachment line when a slist is shared as plain text.
     */
    fun getAttachmentText(element: MailElement): String =
            "[${if (element.attName.isNotEmpty()) element.attName else element.attFullName}]"

    /**
     * The same helpers as static members (Java callers) and under the names callers use.
     */
    object AttachmentUtils {
        /**
         * Every alias resolves through the outer object, so the behaviour lives in one place.
         * getImagePath and getImageUrl both return the local-or-remote location.
         */
        @JvmStatic fun getFile(element: MailElement): File = getElementFile(element)
        @JvmStatic fun toFile(element: MailElement): File = getElementFile(element)
        @JvmStatic fun imageFile(element: MailElement): File = getElementFile(element)
        @JvmStatic fun resolveFile(element: MailElement): File = getElementFile(element)
        @JvmStatic fun getImagePath(element: MailElement): String = getAttachmentLocation(element)
        @JvmStatic fun getImageUrl(element: MailElement): String = getAttachmentLocation(element)
        @JvmStatic fun deleteAttachment(element: MailElement) = deleteElement(element)
        @JvmStatic fun deleteAttachments(elements: List<MailElement>) = deleteElements(elements)
        /**
         * Deletes the attachment directory of the slist with all its files.
         */
        @JvmStatic fun deleteAttachmentsOf(slistUuid: String): Boolean = File(getUuidPath(slistUuid)).deleteRecursively()
        @JvmStatic fun attachmentDirPath(uuid: String): String = getUuidPath(uuid)
        /**
         * Its last argument is passed to addImage as isOriginal.
         */
        @JvmStatic fun addImageFile(rootUuid: String, eleUuid: String, path: String, replace: Boolean): ImageAttachment =
                addImage(rootUuid, eleUuid, path, replace)
        @JvmStatic @JvmOverloads fun getDir(name: String, storage: Int = FileManager.DEFAULT): File =
                AttachmentFiles.getDir(name, storage)
        @JvmStatic fun getIconUri(account: Account): String = getAccountAvatarPath(account)
        @JvmStatic fun getAvatarPath(mobile: String): String = AttachmentFiles.getAvatarPath(mobile)
        @JvmStatic fun getCacheSize(): String = AttachmentFiles.getCacheSize()
        @JvmStatic fun clearCache() = AttachmentFiles.clearCache()
    }
}
