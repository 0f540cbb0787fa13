/*
 * Shows a folder's icon in an ImageView through Glide with an optional circle crop. The default
 * avatar drawable is used when the folder is null or unsaved, when its icon URI is empty, or when
 * Glide fails to load the icon.
 */
package com.sina.mail.list.controller.avatar

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.utils.AttachmentFiles

class AvatarLoader {
    companion object { /* static */
        @JvmStatic
        fun loadAvatar(view: ImageView, folder: Folder?) {
            if (folder == null || folder.isUnsaved) {
                view.setImageResource(R.drawable.ic_default_avatar)
                return
            }

            val iconUri = AttachmentFiles.AttachmentUtils.getIconUri(folder)
            if (iconUri.isEmpty()) {
                view.setImageResource(R.drawable.ic_default_avatar)
                return
            }

            val option : RequestOptions
            // A case-insensitive http prefix (https included) keeps Glide's default disk and
            // memory caching. Any other URI skips both caches, so a file replaced at the same path
            // is read again.
            if (iconUri.startsWith("http", true)) {
                option = RequestOptions()
                        .error(R.drawable.ic_default_avatar)
                        .optionalCircleCrop()
            } else {
                option = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .error(R.drawable.ic_default_avatar)
                        .optionalCircleCrop()
            }
            Glide.with(view.context)
                    .load(iconUri)
                    .apply(option)
                    .into(view)
        }
    }
}
