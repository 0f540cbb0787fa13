/*
 * Shows an image element. It hides the text container, reveals the image container, and asks Glide
 * to load the path AttachmentFiles gives for the element into imageNode.
 */
package com.sina.mail.list.controller.slist

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.utils.AttachmentFiles

class ImageBinder : ElementBinder {

    override fun bindElement(holder: RecyclerView.ViewHolder, element: MailElement, editable: Boolean) {
        // Other holder types are left untouched.
        if (holder !is SlistElementVH) {
            return
        }

        holder.apply {
            containerText.visibility = View.GONE
            containerImg.visibility = View.VISIBLE

            var w = imageNode.width
            // The width is 0 before the view is laid out, so 960 is used until then.
            if (w <= 0) {
                w = 960
            }
            // Glide is asked for a size of the width by 1.5 times the width, e.g. 960 gives
            // 960×1440. The same drawable shows while loading and on failure.
            Glide.with(imageNode.context)
                    .load(AttachmentFiles.AttachmentUtils.getImagePath(element))
                    .apply(
                            RequestOptions()
                                    .override(w, w * 3 / 2)
                                    .placeholder(R.drawable.icon_unloadimg)
                                    .error(R.drawable.icon_unloadimg)
                                    .centerInside()
                    )
                    .into(imageNode)
        }
    }
}
