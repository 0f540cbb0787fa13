/*
 * Tests subject handling from the subjects tab: creating, renaming, switching between public and
 * private, opening a subject's screen, moving a list into a new subject, and deleting. Most steps
 * go through the SubjectUi helpers, which open the tab, save through the edit popup, pick popup
 * entries by text and confirm dialogs. PopupManager is called directly to show popups that the app
 * reaches from other screens. Checks read SubjectRepository and SlistStore after each step, and
 * read the tab's rows through tab.
 */
package com.sina.mail.list.controller.subject

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.controller.PopupManager
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.controller.subject.SubjectUi.accountId
import com.sina.mail.list.controller.subject.SubjectUi.create
import com.sina.mail.list.model.entity.MailConstants
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Methods share one database: each uses its own subject names. */
@RunWith(RobolectricTestRunner::class)
class SubjectJobsTest {

    /**
     * Runs after each test so that the next one starts from AppRunner's reset process state.
     */
    @After
    fun tearDown() = AppRunner.resetProcess()

    private fun tab(main: android.support.v4.app.FragmentActivity) = AppRunner.rows(SubjectUi.subjectRows(main))

    @Test
    fun createFromTitleBar_showsInTabWithCount_badNamesRefused() {
        val main = SubjectUi.subjectsTab()
        AppRunner.click(main, R.id.btnMainTitleRight)
        // Save is disabled when the popup opens, before any name has been given.
        assertFalse(SubjectUi.popup(main, "subjectEditTag").requireView().findViewById<View>(R.id.btnSubjectEditSave).isEnabled)
        SubjectUi.save(main, "Books", private = false)
        // A public subject is stored with isUnread true; the next test expects false after
        // switching to private.
        assertTrue(SubjectUi.subject("Books")!!.isUnread)            // public
        assertTrue(tab(main).contains("Books | 0篇喵单"))
        val icon = SubjectUi.row(SubjectUi.subjectRows(main), "Books").findViewById<ImageView>(R.id.icSinglePickLeft).drawable
        // The row's left icon must be built from btn_channel_box.
        assertEquals(R.drawable.btn_channel_box, shadowOf(icon).createdFromResId)
        // A successful save removes the edit popup.
        assertNull(main.supportFragmentManager.findFragmentByTag("subjectEditTag"))
        // Both an existing name and the default subject's name must give the same duplicate toast.
        // The toast is reset each round, so the next check cannot pass on the old one.
        for (bad in listOf("Books", MailConstants.defaultSubjectName)) {
            AppRunner.click(main, R.id.btnMainTitleRight)
            SubjectUi.save(main, bad)
            assertEquals(main.getString(R.string.subject_name_duplicate_tips), ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
        }
        // The refused saves must not have added a second Books.
        assertEquals(1, SubjectRepository.listSubjects(accountId).count { it.name == "Books" })
    }

    @Test
    fun renameAndFlipFromMoreMenu_andPublicPrivateFromSettingPopup() {
        val main = SubjectUi.subjectsTab()
        val sid = create(main, "Old").sid
        SubjectUi.subjectAction(main, "Old", R.string.edit)
        SubjectUi.save(main, "New", private = false)
        // Renaming keeps the sid, and the public save leaves isUnread true.
        assertTrue(SubjectRepository.findSubjectBySid(sid, accountId)!!.run { name == "New" && isUnread })
        assertTrue(tab(main).any { it.startsWith("New |") })
        // SharePopup's public/private header opens SubjectSettingPopup so (sharing itself needs a login).
        PopupManager.showPopup(main, "subjectSettingTag") { PopupManager.createSubjectSettingPopup(sid, true) }
        AppRunner.settle()
        // Picking the private entry flips isUnread to false and leaves the name as it was.
        SubjectUi.pick(main, "subjectSettingTag", main.getString(R.string.priv))
        assertTrue(SubjectRepository.findSubjectBySid(sid, accountId)!!.run { name == "New" && !isUnread })
    }

    @Test
    fun openSubject_showsItsListsAndCount_createGoesIntoSubject() {
        val main = SubjectUi.subjectsTab()
        // The lists moveSamples returns are the ones the subject screen must show.
        val lists = SubjectUi.moveSamples(create(main, "Trips").sid, 2)
        create(main, "Reload2")
        SubjectUi.row(SubjectUi.subjectRows(main), "Trips").performClick()
        val screen = AppRunner.follow(main) as SubjectSlistListActivity
        val text = AppRunner.screen(screen)
        // The header count, 2, matches the two lists moved in.
        assertTrue(text.toString(), text.any { it.contains("Trips | 2篇喵单") })   // header
        lists.forEach { l -> assertTrue(text.any { it.contains(l.title) }) }
        AppRunner.click(screen, R.id.btnSubjectSlistCreate)
        val editor = AppRunner.follow(screen) as SlistEditActivity
        // Creating from the subject screen hands the subject's sid to the editor as
        // createSubjectId, and the editor must show the subject's name.
        assertEquals(SubjectUi.subject("Trips")!!.sid, editor.intent.getStringExtra("createSubjectId"))
        assertTrue(AppRunner.screen(editor).toString(), AppRunner.screen(editor).any { it.contains("Trips") })
    }

    @Test
    fun pickSubjectForList_createButtonMakesSubjectAndMovesList() {
        val main = SubjectUi.subjectsTab()
        // Takes the account's first stored list.
        val uuid = SlistStore.listSlists(accountId).first().uuid
        PopupManager.showPopup(main, "slistActionTag") { PopupManager.createMorePopup(uuid, main) }
        AppRunner.settle()
        SubjectUi.pick(main, "slistActionTag", main.getString(R.string.move_to_other_sub))
        // The picker's create button opens the subject edit popup, and saving there must both
        // create Picked and move the list into it.
        SubjectUi.popup(main, "subjectPickTag").requireView().findViewById<View>(R.id.btnSubjectPickCreate).performClick()
        AppRunner.settle()
        SubjectUi.save(main, "Picked")
        assertEquals(SubjectUi.subject("Picked")!!.sid, SlistStore.findSlist(uuid, accountId)!!.subjectId)
    }

    @Test
    fun deleteFromScreenMenu_removesUnsyncedSubjectAndLists_closesScreen_dropsRow() {
        val main = SubjectUi.subjectsTab()
        val lists = SubjectUi.moveSamples(create(main, "Gone").sid, 1)
        create(main, "Stays")
        SubjectUi.row(SubjectUi.subjectRows(main), "Gone").performClick()
        val screen = AppRunner.follow(main) as SubjectSlistListActivity
        AppRunner.click(screen, R.id.btnTitleBarRight)
        SubjectUi.pick(screen, "subjectActionTag", main.getString(R.string.delete))
        SubjectUi.confirmDialog()
        // The subject's lists go with it, the tab drops its row, and the subject screen finishes.
        assertNull(SubjectUi.subject("Gone"))                        // status 0: removed outright
        assertNull(SlistStore.findSlist(lists[0].uuid, accountId))
        assertFalse(tab(main).any { it.contains("Gone") })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deleteSyncedSubjectFromTab_marksItAndSyncedListsForServer_dropsUnsynced() {
        val main = SubjectUi.subjectsTab()
        // The subject and one of its lists are saved with status 1; the other list keeps the
        // status it was created with.
        val subject = create(main, "Synced").apply { status = 1 }
        SubjectRepository.saveSubjects(listOf(subject))
        val (synced, local) = SubjectUi.moveSamples(subject.sid, 2)
        SlistStore.updateSlistRecord(synced.apply { status = 1 })
        SubjectUi.subjectAction(main, "Synced", R.string.delete)
        SubjectUi.confirmDialog()
        // The synced subject and list are still found by sid and uuid with status 6, yet
        // listSubjects leaves the subject out. The unsynced list is removed outright.
        assertEquals(6, SubjectRepository.findSubjectBySid(subject.sid, accountId)!!.status)
        assertFalse(SubjectRepository.listSubjects(accountId).any { it.sid == subject.sid })
        assertEquals(6, SlistStore.findSlist(synced.uuid, accountId)!!.status)
        assertNull(SlistStore.findSlist(local.uuid, accountId))
        assertFalse(tab(main).any { it.contains("Synced") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPrivateSubjectsLockKeepsItsColourAfterTheEditorTintedItsChip() {
        val main = SubjectUi.subjectsTab()
        AppRunner.click(main, R.id.btnMainTitleRight)
        SubjectUi.save(main, "Closed", private = true)
        SubjectUi.row(SubjectUi.subjectRows(main), "Closed").performClick()
        val screen = AppRunner.follow(main)
        AppRunner.click(screen, R.id.btnSubjectSlistCreate)
        val editor = AppRunner.follow(screen)
        // The lock drawable is loaded from the editor after the editor has tinted its subject
        // chip.
        val icon = editor.getDrawable(R.drawable.icon_lock)!!
        val drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).also { icon.setBounds(0, 0, 48, 48); icon.draw(Canvas(it)) }
        // Scans row by row from the top-left for the first fully opaque pixel, which gives the
        // icon's drawn colour.
        val colour = (0 until 48 * 48).map { drawn.getPixel(it % 48, it / 48) }.first { Color.alpha(it) == 255 }
        // The tint applied in the editor must not show up on a freshly loaded lock icon.
        assertNotEquals(editor.getColor(R.color.colorPrimary), colour)
    }
}
