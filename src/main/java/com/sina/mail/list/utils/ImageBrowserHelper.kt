package com.sina.mail.list.utils

import android.content.Context
import com.jelly.mango.MultiplexImage
import com.sina.mail.list.controller.imagebrowser.ImageBrowseState
import com.sina.mail.list.model.entity.MailElement

/**
 * Opens the image browser or the album for the image elements of a slist. Each element becomes a
 * [MultiplexImage] whose original and thumbnail paths are the local file when present (else the
 * url), and which carries the element and root uuids.
 */
object ImageBrowserHelper {

    /** Browser from the editor, at the tapped image. */
    fun openImageBrowser(context: Context, images: List<MailElement>, index: Int) {
        // Images and position must be set before startBrowse, which opens from that shared state.
        ImageBrowseState.setImageUrls(toImages(images))
        ImageBrowseState.setPosition(index)
        ImageBrowseState.startBrowse(context)
    }

    /** Browser from a list row, with the jump-to-list button. */
    fun openImageBrowserSingle(context: Context, images: List<MailElement>, index: Int) {
        ImageBrowseState.setImageUrls(toImages(images))
        ImageBrowseState.setPosition(index)
        ImageBrowseState.startBrowseWithSave(context)
    }

    /** Album grid; index -1 opens it with no image preselected. */
    fun openImageBrowserPreview(context: Context, images: List<MailElement>, index: Int) {
        ImageBrowseState.setImageUrls(toImages(images))
        ImageBrowseState.setPosition(index)
        ImageBrowseState.startAlbum(context)
    }

    /**
     * Keeps the order of images, so index still points at the same element in the result.
     */
    private fun toImages(images: List<MailElement>): ArrayList<MultiplexImage> {
        return images.mapTo(ArrayList()) {
            // One location serves as both original and thumbnail, so no separate thumbnail is
            // made.
            val location = AttachmentFiles.getAttachmentLocation(it)
            MultiplexImage(location, location, 1).apply {
                // Carries the uuids so the browser can map an image back to its element and slist.
                elementUuid = it.uuid
                rootUuid = it.rootUuid
            }
        }
    }
}
