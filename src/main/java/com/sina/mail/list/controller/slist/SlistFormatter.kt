package com.sina.mail.list.controller.slist

import android.content.Context
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import com.sina.lib.common.util.TimeUtil
import com.sina.lib.common.widget.ngv.NineGirdView
import com.sina.mail.list.R
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.utils.AttachmentUtils
import com.sina.mail.list.view.SlistListItemTextGroup

class SlistFormatter {

    companion object {

        @JvmStatic
        fun formatTime(time: Long): String {
            return TimeUtil.scopeFormat(time)
        }


        @JvmStatic
        fun getSyncStatusText(context: Context, status: Int): String{
            // Codes 1 and 2 both count as synced and 4 as conflicted. Any other value, including
            // unknown ones, falls back to unsynced.
            return when(status){
                1, 2 -> context.getString(R.string.synced)
                4 -> context.getString(R.string.conflicted)
                else -> context.getString(R.string.unsynced)
            }
        }

        @JvmStatic
        @ColorInt
        fun getSyncStatusColor(context: Context, status: Int): Int {
            return when(status){
                1, 2 -> ContextCompat.getColor(context, R.color.colorPrimary)
                4 -> ContextCompat.getColor(context, R.color.colorAccent)
                else -> ContextCompat.getColor(context, R.color.textAssist)
            }
        }

        @JvmStatic
        fun getTodoCountSummary(context: Context, slist: ThreadSummary?, inList: Boolean): String {
            // A null summary counts as an empty list. The pair's first value is passed as the
            // total and the second as the checked count.
            val todoCount = ThreadSummary.countTodos(slist?.elements ?: emptyList())
            return getTodoCountText(context, todoCount.first, todoCount.second, inList)
        }

        @JvmStatic
        fun getTodoCountText(context: Context, todoTotal: Int, todoChecked: Int, inList: Boolean): String {
            // The two format strings take their arguments in opposite order: checked then total in
            // the list, total then checked in the editor.
            return if (inList) {
                context.getString(R.string.todo_count_in_list, todoChecked, todoTotal)
            } else {
                context.getString(R.string.todo_count_in_edit, todoTotal, todoChecked)
            }
        }

        @JvmStatic
        fun setImages(view: NineGirdView, elements: List<MailElement>?) {
            // A null list clears the grid through setImgUrls(null) instead of passing an empty
            // list.
            if (elements == null){
                view.setImgUrls(null)
                return
            }
            val urls = elements.mapTo(ArrayList()){AttachmentUtils.getImageUrl(it)}
            view.setImgUrls(urls)

        }


        @JvmStatic
        fun setElements(group: SlistListItemTextGroup, elements: List<MailElement>?) {
            group.setElements(elements)
        }

        /**
         * Returns true as soon as a visible container element with non-empty text would go past 5
         * counted elements or 200 counted characters. For example, texts of 150 and 60 characters
         * give 150, then 210 > 200, so the result is true. Once exactly 200 characters are
         * counted, textLen < 200 fails, later elements are skipped, and the result is false.
         */
        @JvmStatic
        fun canShowPreview(slist: ThreadSummary?): Boolean {
            if (slist == null) return false
            var textLen = 0
            var elementCount = 0
            for (element in slist.elements) {
                if (!element.isHidden() && element.isContainer && textLen < 200) {
                    val contentLen = element.text.length
                    if (contentLen == 0) continue
                    if (elementCount < 5 && textLen + contentLen <= 200) {
                        textLen += element.text.length
                        elementCount++
                    } else {
                        return true
                    }
                }
            }
            return false
        }
    }
}
