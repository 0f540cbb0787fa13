/*
 * Drives the list editor through Robolectric the way a user would, then checks both the rows on
 * screen and what SlistStore has saved. Each test reaches the main screen through mainScreen,
 * which follows the launcher intent, taps past the first screen and follows again. The open helper
 * taps a list's row, and row, item and texts read the editor's RecyclerView. Keys and text go in
 * through the field's own input connection, with a settle after each so that posted focus and list
 * changes finish before the next check.
 */
package com.sina.mail.list.controller.slist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.ExtendedEditText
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The list editor as a user drives it: typing, Enter/Backspace/paste, type switches, ticks, drag, subject, empty back. */
@RunWith(RobolectricTestRunner::class)
class SlistEditorTest {

    /**
     * Runs after each test so that the next one starts from AppRunner's reset process state, not
     * from the lists this test saved or deleted.
     */
    @After
    fun tearDown() = AppRunner.resetProcess()

    /**
     * A getter, so the default account is looked up again on every use.
     */
    private val accountId get() = AccountService.getDefaultAccount().id
    /**
     * Returns the first stored list with this exact title, or null when none matches.
     */
    private fun stored(title: String) = SlistStore.listSlists(accountId).firstOrNull { it.title == title }
    /**
     * Drops the first stored element and renders each remaining one as type/plain text, with a
     * trailing + when ticked. For example, a ticked element of type 3 with text 猫粮 becomes 3/猫粮+.
     * The !! makes a missing title fail the test here.
     */
    private fun items(title: String) = stored(title)!!.elements.drop(1).map { "${it.type}/${it.plain}" + if (it.isChecked) "+" else "" }

    /**
     * The cast assumes the screen reached after the skip tap is a FragmentActivity.
     */
    private fun mainScreen(): FragmentActivity {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        return AppRunner.follow(splash) as FragmentActivity
    }

    /**
     * Throws if no SlistListFragment has been added or if its view has not been created yet.
     */
    private fun mainRows(main: FragmentActivity) = main.supportFragmentManager.fragments
        .first { it is SlistListFragment }.requireView().findViewById<RecyclerView>(R.id.rvMainList)

    private fun open(main: FragmentActivity, title: String): SlistEditActivity {
        val rv = mainRows(main)
        // If no row contains the title, indexOfFirst gives -1 and getChildAt returns null, so the
        // click fails. Because getChildAt indexes laid-out children, the row must be on screen.
        rv.getChildAt(AppRunner.rows(rv).indexOfFirst { it.contains(title) })
            .findViewById<View>(R.id.slistListItemContainer).performClick()
        return AppRunner.follow(main) as SlistEditActivity
    }

    private fun rv(edit: SlistEditActivity) = edit.findViewById<RecyclerView>(R.id.rvSlistEdit)
    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so the position must be
     * visible; the !! turns a missing row into a failure.
     */
    private fun row(edit: SlistEditActivity, position: Int) = rv(edit).findViewHolderForAdapterPosition(position)!!.itemView
    private fun item(edit: SlistEditActivity, position: Int) = row(edit, position).findViewById<ExtendedEditText>(R.id.etElementContent)
    /**
     * Callers keep only the text after the first " | " of each row string.
     */
    private fun texts(edit: SlistEditActivity) = AppRunner.rows(rv(edit))

    /**
     * Sends only a key-down, with no matching key-up. It goes through a fresh input connection as
     * an IME would, and the 300 ms settle lets the resulting row changes run.
     */
    private fun key(et: ExtendedEditText, code: Int) {
        et.onCreateInputConnection(EditorInfo())!!.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        AppRunner.settle(300)
    }

    /**
     * Focuses the field, then commits the text with newCursorPosition 1, which leaves the cursor
     * just after the inserted text.
     */
    private fun type(et: ExtendedEditText, text: String) {
        et.requestFocus()
        et.onCreateInputConnection(EditorInfo())!!.commitText(text, 1)
        AppRunner.settle(300)
    }

    @Test
    fun createFromMainScreen_splitMergePasteSwitch_savedAndShownFirst() {
        val main = mainScreen()
        AppRunner.click(main, R.id.btnSlistCreate)
        val edit = AppRunner.follow(main) as SlistEditActivity
        row(edit, 0).findViewById<EditText>(R.id.etSlistTitle).setText("Trip")
        type(item(edit, 1), "passportticket")
        // Offset 8 is just after passport, which has 8 letters, so Enter splits the row into
        // passport and ticket.
        item(edit, 1).setSelection(8)
        key(item(edit, 1), KeyEvent.KEYCODE_ENTER)
        assertEquals(listOf("Trip", "passport", "ticket"), texts(edit).map { it.substringAfter(" | ") })
        // Backspace on the second item must join it back onto the first with nothing lost,
        // restoring passportticket.
        key(item(edit, 2), KeyEvent.KEYCODE_DEL)
        assertEquals(listOf("Trip", "passportticket"), texts(edit).map { it.substringAfter(" | ") })
        // Splits again after passport, leaving ticket in a new row at position 2.
        key(item(edit, 1), KeyEvent.KEYCODE_ENTER)
        // The new item has the focus: what is typed next lands in it, before its text.
        (edit.window.decorView.findFocus() as ExtendedEditText).onCreateInputConnection(EditorInfo())!!.commitText("my ", 1)
        AppRunner.settle(300)

        val clip = edit.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clip.setPrimaryClip(ClipData.newPlainText("", "socks\nshoes"))
        item(edit, 2).setSelection(item(edit, 2).length())
        // The clip holds two lines. With the cursor at the end of my ticket, the first line joins
        // that row as my ticketsocks and the second becomes a new row 3, shoes.
        item(edit, 2).onTextContextMenuItem(android.R.id.paste)
        AppRunner.settle(300)
        // Only the focused row, shoes, changes type. The save below stores it as 3 while the other
        // rows stay 0.
        item(edit, 3).requestFocus(); AppRunner.settle(300)
        AppRunner.click(edit, R.id.slistEditSwitchTextOrCB)
        // The title row's counts, 1 and 0, line up with one switched row and no ticks.
        assertEquals(listOf("Trip | 共1项，已完成0项", "passport", "my ticketsocks", "shoes"), texts(edit).map { it.substringAfter(" | ") })

        AppRunner.click(edit, R.id.slistEditSave)
        assertEquals(listOf("0/passport", "0/my ticketsocks", "3/shoes"), items("Trip"))
        // The new list must be the first main row. Its text ends with the title, the three item
        // texts, 0/1 (matching the header's counts) and the trailing label.
        assertTrue(AppRunner.rows(mainRows(main))[0].endsWith("Trip | passport | my ticketsocks | shoes | 0/1 | 放入喵盒"))
    }

    /**
     * Aims at the centre of the item's field. It converts window coordinates into the list's own
     * by subtracting the list's window origin, and uses the current uptime for both the down time
     * and the event time.
     */
    private fun touch(edit: SlistEditActivity, action: Int, position: Int) {
        val target = item(edit, position)
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val origin = IntArray(2).also { rv(edit).getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        rv(edit).dispatchTouchEvent(MotionEvent.obtain(t, t, action,
            at[0] - origin[0] + target.width / 2f, at[1] - origin[1] + target.height / 2f, 0))
    }

    @Test
    fun openTickUntickDrag_reopenShowsSavedState() {
        val main = mainScreen()
        var edit = open(main, "周末购物清单")
        assertEquals("周末购物清单 | 共5项，已完成3项", texts(edit)[0].substringAfter(" | "))
        row(edit, 3).findViewById<View>(R.id.iconLeft).performClick()   // tick 鸡蛋
        row(edit, 1).findViewById<View>(R.id.iconLeft).performClick()   // untick 牛奶
        AppRunner.settle(300)
        // Ticking one row and unticking another leaves the done count at 3, so the header must not
        // change.
        assertEquals("周末购物清单 | 共5项，已完成3项", texts(edit)[0].substringAfter(" | "))

        // Records every move the adapter reports, so the drag can be checked as one move
        // notification.
        val moves = mutableListOf<Pair<Int, Int>>()
        rv(edit).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) { moves.add(fromPosition to toPosition) }
        })
        touch(edit, MotionEvent.ACTION_DOWN, 5)   // long press 猫粮, then drag it up to the first row
        // Outlasts the long-press timeout so that the drag starts.
        AppRunner.settle(1000)
        repeat(2) { touch(edit, MotionEvent.ACTION_MOVE, 1) }   // the first move is taken from the row as the drag takes over
        touch(edit, MotionEvent.ACTION_UP, 1)
        AppRunner.settle(500)
        // One notification, from adapter position 5 straight to 1.
        assertEquals(listOf(5 to 1), moves)
        assertEquals(listOf("猫粮", "牛奶", "面包", "鸡蛋", "苹果"), texts(edit).drop(1))
        edit.onBackPressed()   // back saves as the editor pauses
        // onBackPressed alone does not drive the lifecycle under Robolectric, so the activity
        // controller is paused by hand.
        AppRunner.controllers.getValue(edit).pause()
        AppRunner.settle()
        // The order follows the drag, and the ticks stay with their rows: 猫粮, 面包 and 鸡蛋 are
        // ticked, and 牛奶 no longer is.
        val expected = listOf("3/猫粮+", "3/牛奶", "3/面包+", "3/鸡蛋+", "3/苹果")
        assertEquals(expected, items("周末购物清单"))

        // Reopening reads the list back from storage, so the order and header must match what was
        // saved.
        edit = open(main, "周末购物清单")
        assertEquals(listOf("猫粮", "牛奶", "面包", "鸡蛋", "苹果"), texts(edit).drop(1))
        assertEquals("周末购物清单 | 共5项，已完成3项", texts(edit)[0].substringAfter(" | "))
    }

    @Test
    fun subjectButtonMovesList_emptiedListOffersDeleteOnBack() {
        val main = mainScreen()
        // The subject is created straight in the repository after the main screen is up; the
        // picker popup is expected to list it.
        val books = SubjectRepository.createSubject("Books", false, accountId)!!
        var edit = open(main, "旅行准备")
        AppRunner.click(edit, R.id.btnSlistSubject)
        val popup = edit.supportFragmentManager.findFragmentByTag("subjectPickTag") as BottomPopup
        val list = popup.requireView().findViewById<RecyclerView>(R.id.ppbListRV)
        list.getChildAt(AppRunner.rows(list).indexOfFirst { it.contains("Books") }).performClick()
        AppRunner.settle()
        AppRunner.click(edit, R.id.slistEditSave)
        assertEquals(books.sid, stored("旅行准备")!!.subjectId)

        AppRunner.click(main, R.id.btnSlistCreate)
        edit = AppRunner.follow(main) as SlistEditActivity
        type(item(edit, 1), "x")
        AppRunner.click(edit, R.id.slistEditSave)
        // The new list has no title, so it is found by its only item text, x.
        val uuid = SlistStore.listSlists(accountId).first { s -> s.elements.any { it.plain == "x" } }.uuid
        // Clearing the only item empties the list, so back brings up the confirm dialog, and its
        // positive button is pressed.
        item(edit, 1).setText("")
        AppRunner.click(edit, R.id.btnSlistEditBack)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        AppRunner.settle()
        // A null result shows that the saved list was deleted, not merely left unchanged.
        assertNull(SlistStore.fetchSlist(uuid, accountId))
    }

    @Test
    fun detailScreenPausesAndCloses() {
        // Runs the detail activity through setup, pause, stop and destroy with no extras; the test
        // passes as long as none of these throws.
        Robolectric.buildActivity(SlistDetailActivity::class.java).setup().pause().stop().destroy()
    }
}
