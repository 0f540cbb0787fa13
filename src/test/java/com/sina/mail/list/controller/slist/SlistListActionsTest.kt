/*
 * Exercises list actions from the main screen and from a subject's screen, plus how DiffHelper
 * handles overlapping submissions and its worker thread. The UI helpers find rows by their
 * rendered text through AppRunner.rows and tap them, and pick chooses an entry in a BottomPopup
 * found by its fragment tag. more opens a row's more menu and picks an action by its string
 * resource. Each UI step is followed by a settle, so posted work lands before the checks read
 * SlistStore or the rows.
 */
package com.sina.mail.list.controller.slist

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.recyclerview.DiffHelper
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch

/** A list's more menu on the main screen: move to another subject, delete after the confirm dialog. */
@RunWith(RobolectricTestRunner::class)
class SlistListActionsTest {

    /**
     * Runs after each test so that the next one starts from AppRunner's reset process state.
     */
    @After
    fun tearDown() = AppRunner.resetProcess()

    private fun mainScreen(): FragmentActivity {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        return AppRunner.follow(splash) as FragmentActivity
    }

    private fun list(activity: FragmentActivity) = activity.supportFragmentManager.fragments
        .first { it is SlistListFragment }.requireView().findViewById<RecyclerView>(R.id.rvMainList)

    /**
     * Matches the first laid-out row containing the text; with no match, getChildAt(-1) returns
     * null and the caller's tap fails.
     */
    private fun row(list: RecyclerView, text: String): View =
        list.getChildAt(AppRunner.rows(list).indexOfFirst { it.contains(text) })

    private fun pick(activity: FragmentActivity, tag: String, text: String) {
        val popup = activity.supportFragmentManager.findFragmentByTag(tag) as BottomPopup
        row(popup.requireView().findViewById(R.id.ppbListRV), text).performClick()
        AppRunner.settle()
    }

    /**
     * The action is picked by its visible label, so this depends on the popup rendering that
     * string.
     */
    private fun more(main: FragmentActivity, title: String, action: Int) {
        row(list(main), title).findViewById<View>(R.id.btnSlistMore).performClick()
        AppRunner.settle()
        pick(main, "slistActionTag", main.getString(action))
    }

    @Test
    fun moveThenDeleteFromTheMoreMenu() {
        val main = mainScreen()
        val accountId = AccountService.getDefaultAccount().id
        val subject = SubjectRepository.createSubject("Books", false, accountId)!!
        val uuid = SlistStore.listSlists(accountId).first { it.title == "旅行准备" }.uuid

        more(main, "旅行准备", R.string.move_to_other_sub)
        pick(main, "subjectPickTag", "Books")
        assertEquals(subject.sid, SlistStore.fetchSlist(uuid, accountId)!!.subjectId)
        // The move must reach both the store and the row, whose text must end with the new
        // subject's name.
        assertTrue(AppRunner.rows(list(main)).first { it.contains("旅行准备") }.endsWith(" | Books"))

        more(main, "旅行准备", R.string.delete)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        AppRunner.settle()
        assertNull(SlistStore.listSlists(accountId).firstOrNull { it.uuid == uuid })
        // The row count must equal the stored count, so the deleted list leaves no stale row
        // behind.
        assertEquals(SlistStore.listSlists(accountId).size, AppRunner.rows(list(main)).size)
    }

    /**
     * Sets both the title and the first item to the same text, then saves; the editor itself is
     * not followed any further.
     */
    private fun create(from: FragmentActivity, button: Int, title: String) {
        AppRunner.click(from, button)
        val edit = AppRunner.follow(from) as SlistEditActivity
        val rv = edit.findViewById<RecyclerView>(R.id.rvSlistEdit)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.EditText>(R.id.etSlistTitle).setText(title)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.widget.EditText>(R.id.etElementContent).setText(title)
        AppRunner.click(edit, R.id.slistEditSave)
    }

    @Test
    fun subjectScreenCreatesListsThatSortByTime_headerFlipsOrder() {
        var main = mainScreen()
        val accountId = AccountService.getDefaultAccount().id
        val subject = SubjectRepository.createSubject("Trips", false, accountId)!!
        // A second launch builds a new main screen, and the rest of the test uses that one.
        main = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent())) as FragmentActivity
        // The subject list fragment is read after tab index 1 is selected.
        main.findViewById<android.support.design.widget.TabLayout>(R.id.mainBottomTL).getTabAt(1)!!.select()
        AppRunner.settle()
        val subjects = main.supportFragmentManager.fragments
            .first { it is com.sina.mail.list.controller.subject.SubjectListFragment }.requireView().findViewById<RecyclerView>(R.id.rvMainList)
        row(subjects, "Trips").performClick()
        AppRunner.settle()
        val screen = AppRunner.follow(main) as FragmentActivity
        create(screen, R.id.btnSubjectSlistCreate, "Older")
        create(screen, R.id.btnSubjectSlistCreate, "Newer")
        // The store returns the list created later first.
        assertEquals(listOf("Newer", "Older"), SlistStore.listSlistsBySubject(accountId, subject.sid).map { it.title })
        // Keeps only the rows that mention Newer or Older, in screen order.
        val titles = { AppRunner.rows(list(screen)).mapNotNull { r -> listOf("Newer", "Older").firstOrNull { r.contains(it) } } }
        assertEquals(listOf("Newer", "Older"), titles())
        // Each tap on sort reverses the order, so a second tap goes back to newest first.
        AppRunner.click(screen, R.id.btnSubjectSlistSort)
        assertEquals(listOf("Older", "Newer"), titles())
        AppRunner.click(screen, R.id.btnSubjectSlistSort)
        assertEquals(listOf("Newer", "Older"), titles())
    }

    @Test
    fun anOlderDiffStillRunningWhenTheListIsSubmittedAgainIsDropped() {
        val firstRuns = CountDownLatch(1)
        val release = CountDownLatch(1)
        val secondRuns = CountDownLatch(1)
        val helper = DiffHelper(object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                // The first diff blocks on release once it reaches its item, after signalling
                // firstRuns; the second diff signals secondRuns when it compares its item.
                if (newItem == "first") firstRuns.countDown().also { release.await() } else secondRuns.countDown()
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        })
        val delivered = ArrayList<List<String>>()
        val listener = object : DiffHelper.Listener<String> {
            override fun onDiffResult(result: DiffUtil.DiffResult, newList: List<String>) {
                delivered.add(newList)
            }
        }
        helper.submitList(listOf("old"), listOf("first"), listener)
        // Waits until the first diff is running on its thread, then drains the main looper so
        // nothing is left pending before the second submit.
        firstRuns.await()
        shadowOf(Looper.getMainLooper()).idle()
        // The second submit comes while the first diff is still blocked. Only then is the first
        // released, and the test waits for the second diff to run.
        helper.submitList(listOf("old"), listOf("second"), listener)
        release.countDown()
        secondRuns.await()
        // Polls up to 100 times, settling 100 ms each, until something has been delivered.
        repeat(100) { if (delivered.isEmpty()) AppRunner.settle(100) }
        // Only the second list may arrive. The first diff finishes after the newer submit, so its
        // result must be dropped.
        assertEquals(listOf(listOf("second")), delivered)
    }

    @Test
    fun reopeningTheMainScreenLeavesNoDiffThreadBehind() {
        // Counts live threads named DiffHelper.
        val diffThreads = { Thread.getAllStackTraces().keys.count { it.name == "DiffHelper" } }
        mainScreen()
        val before = diffThreads()
        // Two more launches of the main screen must not add any such thread.
        repeat(2) { AppRunner.follow(AppRunner.start(AppRunner.launcherIntent())) }
        assertEquals(before, diffThreads())
    }
}
