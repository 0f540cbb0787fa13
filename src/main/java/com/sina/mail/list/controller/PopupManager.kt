/*
 * Builds the app's bottom pick popups and shows them through the activity's fragment manager. The
 * more, share, subject-more and password variants all go through buildPopup. It pairs a drawable
 * id array with a string array from resources to make SinglePickDataInfo rows, and can drop one
 * index. The subject popups come from their own newInstance factories, and the pick popup first
 * reads the account's subjects from SubjectRepository to mark the current one. Both show methods
 * first remove any fragment already under the same tag with a synchronous commit, then tag and
 * show the new popup, so a repeat call replaces the old popup instead of stacking on it.
 */
package com.sina.mail.list.controller

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.sina.lib.common.util.ResourceUtils
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.recyclerview.SinglePickDataInfo
import com.sina.mail.list.R
import com.sina.mail.list.controller.subject.SubjectEditPopup
import com.sina.mail.list.controller.subject.SubjectIcons
import com.sina.mail.list.controller.subject.SubjectPickPopup
import com.sina.mail.list.controller.subject.SubjectSettingPopup
import com.sina.mail.list.model.slist.SubjectRepository

object PopupManager {

    /**
     * Exposes the singleton object as a static field, so Java callers can reach it as
     * PopupManager.instance.
     */
    @JvmField
    val instance = this

    fun createMorePopup(targetKey: String?, context: Context): BottomPopup {
        return buildPopup(targetKey, context, R.array.slistMorePopupIcLeftArray,
                R.array.slistMorePopupContentArray, null)
    }

    /**
     * Builds the same more list without the entry at index 1.
     */
    fun createMorePopupSkipFirst(targetKey: String?, context: Context): BottomPopup {
        return buildPopup(targetKey, context, R.array.slistMorePopupIcLeftArray,
                R.array.slistMorePopupContentArray, 1)
    }

    /**
     * Builds the share list without the entry at index 1.
     */
    fun createSharePopupSkipFirst(targetKey: String?, context: Context): BottomPopup {
        return buildPopup(targetKey, context, R.array.slistSharePopupIcLeftArray,
                R.array.slistSharePopupContentArray, 1)
    }

    fun createSharePopup(targetKey: String?, context: Context): BottomPopup {
        return buildPopup(targetKey, context, R.array.slistSharePopupIcLeftArray,
                R.array.slistSharePopupContentArray, null)
    }

    fun createSubjectMorePopup(targetKey: String?, context: Context): BottomPopup {
        return buildPopup(targetKey, context, R.array.subjectMorePopupIcLeftArray,
                R.array.subjectMorePopupContentArray, null)
    }

    fun createPasswordPopup(targetKey: String?, context: Context): BottomPopup {
        return buildPopup(targetKey, context, R.array.passwordPopupIcLeftArray,
                R.array.passwordPopupContentArray, null)
    }

    /**
     * @param targetKey 目标key
     * @param iconArrayRes 图标数据 ref: [ResourceUtils.getResourceIds]
     * @param contentArrayRes 文案数据
     * @param skipIndex 需忽略的项
     * */
    private fun buildPopup(targetKey: String?, context: Context,
                           iconArrayRes: Int,
                           contentArrayRes: Int,
                           skipIndex: Int?): BottomPopup {

        // The icon array drives the loop, so the string array must have at least as many entries
        // as the icon array or contents[i] throws. Extra strings are ignored, and each row's data
        // is its own display text.
        val icons = ResourceUtils.getResourceIds(context.resources, iconArrayRes)
        val contents = context.resources.getStringArray(contentArrayRes)

        val list = mutableListOf<SinglePickDataInfo>()
        if (skipIndex == null) {
            for (i in icons.indices) {
                list.add(SinglePickDataInfo(
                        icons[i],
                        R.drawable.icon_right,
                        contents[i], data = contents[i]))
            }
        } else {
            for (i in icons.indices) {
                // Example: with four icons and skipIndex 1, rows 0, 2 and 3 are added, giving
                // three rows. A skipIndex outside the icon range drops nothing.
                if (i == skipIndex) continue
                list.add(SinglePickDataInfo(
                        icons[i],
                        R.drawable.icon_right,
                        contents[i], data = contents[i]))
            }
        }

        return BottomPopup.factory.newInstance(list, R.drawable.icon_close).apply {
            this.targetKey = targetKey
        }
    }

    fun createSubjectSettingPopup(targetKey: String?, isPub: Boolean): SubjectSettingPopup {
        return SubjectSettingPopup.newInstance(isPub).apply { this.targetKey = targetKey }
    }

    fun createSubjectEditPopup(targetKey: String?, name: String?): SubjectEditPopup {
        // A null key or name is passed on as an empty string, since this factory takes non-null
        // values.
        return SubjectEditPopup.newInstance(targetKey ?: "", name ?: "")
    }

    fun createSubjectPickPopup(targetKey: String?, accountId: Long, curSubjectId: String): SubjectPickPopup {

        val subjects = SubjectRepository.listSubjects(accountId)
        val dataList = arrayListOf<SinglePickDataInfo>()
        // Stays -1 when no subject's folder equals curSubjectId. With duplicate matches the last
        // index wins: matches at 1 and 4 give 4.
        var tagIndex = -1

        // Each row's data is the subject's folder, the same value that is compared with
        // curSubjectId below.
        subjects.forEachIndexed { i, subject ->
            dataList.add(SinglePickDataInfo(SubjectIcons.getIconResId(subject.folder, subject.isUnread),
                    R.drawable.icon_right,
                    subject.displayName, data = subject.folder))

            if (subject.folder == curSubjectId) tagIndex = i
        }

        return SubjectPickPopup.newInstance(dataList, tagIndex).apply { this.targetKey = targetKey }
    }

    fun showPopup(activity: FragmentActivity, tag: String, buildPopup: () -> BottomPopup) {
        val fm = activity.supportFragmentManager
        fm.findFragmentByTag(tag)?.apply {
            // commitNow removes the old fragment synchronously, so it is gone before show adds the
            // new one under the same tag.
            fm.beginTransaction().remove(this).commitNow()
        }

        buildPopup().apply {
            // The tag is stored on the popup itself as popupTag as well as being used as the
            // fragment tag.
            this.popupTag = tag
            show(fm, tag)
        }
    }

    fun showPopupInstance(activity: FragmentActivity, popupTagProtect: String, bottomPopup: BottomPopup) {
        val fm = activity.supportFragmentManager
        fm.findFragmentByTag(popupTagProtect)?.apply {
            fm.beginTransaction().remove(this).commitNow()
        }

        // Same replacement as showPopup, but for a popup the caller has already built.
        bottomPopup.apply {
            this.popupTag = popupTagProtect
            show(fm, popupTagProtect)
        }
    }
}
