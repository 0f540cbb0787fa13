package com.sina.mail.list.controller.subject

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.widget.BottomPopup
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import org.robolectric.shadows.ShadowDialog

/** A user's steps on the subject screens, shared by the subject tests. */
object SubjectUi {
    /**
     * This is a getter rather than a stored value, because the default account changes after login
     * and after each process reset.
     */
    val accountId get() = AccountService.getDefaultAccount().id

    /** From the launcher past the guide to the main screen's subjects tab. */
    fun subjectsTab(): FragmentActivity {
        // The launcher leads to the splash, and tv_step_over skips the guide.
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash) as FragmentActivity
        // Tab 1 is the subjects tab; settle lets its fragment lay out.
        main.findViewById<TabLayout>(R.id.mainBottomTL).getTabAt(1)!!.select()
        AppRunner.settle()
        return main
    }

    /**
     * first throws if no SubjectListFragment is attached.
     */
    fun subjectRows(main: FragmentActivity): RecyclerView =
        main.supportFragmentManager.fragments.first { it is SubjectListFragment }.requireView()
            .findViewById(R.id.rvMainList)

    /**
     * Only rows that are currently laid out are searched. A child is matched through its index in
     * AppRunner.rows, and the error lists every row text.
     */
    fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { AppRunner.rows(list)[list.indexOfChild(it)].contains(text) }
            ?: throw AssertionError("no row $text in " + AppRunner.rows(list))

    /**
     * If no fragment has this tag, the cast fails.
     */
    fun popup(activity: FragmentActivity, tag: String): BottomPopup =
        activity.supportFragmentManager.findFragmentByTag(tag) as BottomPopup

    /** Taps the popup's row that shows [text]. */
    fun pick(activity: FragmentActivity, tag: String, text: String) {
        row(popup(activity, tag).requireView().findViewById(R.id.ppbListRV), text).performClick()
        AppRunner.settle()
    }

    /** The row's more button, then [action] in the subject's more popup. */
    fun subjectAction(main: FragmentActivity, name: String, action: Int) {
        row(subjectRows(main), name).findViewById<View>(R.id.icSinglePickRight).performClick()
        AppRunner.settle()
        pick(main, "subjectActionTag", main.getString(action))
    }

    /** Fills the open SubjectEditPopup and taps save. */
    fun save(activity: FragmentActivity, name: String, private: Boolean? = null) {
        val view = popup(activity, "subjectEditTag").requireView()
        view.findViewById<EditText>(R.id.etSubjectEditName).setText(name)
        private?.let { view.findViewById<android.widget.CompoundButton>(R.id.switchSubjectEditPrivate).isChecked = it }
        view.findViewById<View>(R.id.btnSubjectEditSave).performClick()
        AppRunner.settle()
    }

    /** Title bar's right button, then save: the new subject. */
    fun create(main: FragmentActivity, name: String) = run {
        AppRunner.click(main, R.id.btnMainTitleRight)
        save(main, name)
        subject(name)!!
    }

    fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        AppRunner.settle()
    }

    /** Puts the first [n] sample lists into the subject, as the store keeps them. */
    fun moveSamples(sid: String, n: Int) = SlistStore.listSlists(accountId).take(n).onEach {
        it.subjectId = sid
        SlistStore.updateSlistRecord(it)
    }

    /**
     * Returns null when no subject of that name exists for the default account.
     */
    fun subject(name: String) = SubjectRepository.findSubjectByName(name, accountId)
}
