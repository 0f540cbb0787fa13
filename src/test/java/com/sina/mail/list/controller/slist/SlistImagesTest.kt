/*
 * Tests adding images to a new list through the editor's add-image flow, deleting one image, and
 * the per-list limit. pick plays both activity results by hand. It builds the picker activity the
 * editor asked for, answers that picker's own document request with a ClipData of URIs, then
 * passes the picker's result back to the editor. The tests count saved elements of type 6 and look
 * for their copies under AttachmentFiles.rootDir, in a folder named after the list's uuid.
 */
package com.sina.mail.list.controller.slist

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.utils.AttachmentFiles
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The editor's add-image button through the picker, the image item's delete button, the main row's grid, the limit. */
@RunWith(RobolectricTestRunner::class)
class SlistImagesTest {

    /**
     * Runs after each test. Both tests read the account's first list as the one just created, so
     * earlier lists must not carry over.
     */
    @After
    fun tearDown() = AppRunner.resetProcess()

    private fun photo(name: String): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // Writes a real 40×30 JPEG into the cache dir, so each picked file URI points at a
        // readable image.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Taps add-image, then picks [files] (and [more]) in the document picker that the Matisse stand-in opens. */
    private fun pick(edit: SlistEditActivity, files: List<File>, vararg more: Uri) {
        AppRunner.click(edit, R.id.slistEditAddImg)
        // Pops the editor's pending request; its intent names the picker class and is matched
        // again in receiveResult.
        val toPicker = shadowOf(edit).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val picker = Robolectric.buildActivity(Class.forName(toPicker.intent.component!!.className) as Class<Activity>, toPicker.intent).setup().get()
        val toDocuments = shadowOf(picker).nextStartedActivityForResult
        val chosen = Intent().apply {
            // The first file is the ClipData's first item, and every other file and every extra
            // URI is added after it, in order.
            clipData = android.content.ClipData.newRawUri("", Uri.fromFile(files[0])).apply {
                (files.drop(1).map { Uri.fromFile(it) } + more).forEach { addItem(android.content.ClipData.Item(it)) }
            }
        }
        shadowOf(picker).receiveResult(toDocuments.intent, Activity.RESULT_OK, chosen)
        // Whatever result code and intent the picker set are handed to the editor unchanged.
        shadowOf(edit).receiveResult(toPicker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        AppRunner.settle()
    }

    /** From the start, past the guide, the main screen's create button opens a new list's editor. */
    private fun newListEditor(main: android.support.v4.app.FragmentActivity = mainScreen()): SlistEditActivity {
        // Both permissions are granted before the editor opens, so no permission request comes
        // between the tap and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
        AppRunner.click(main, R.id.btnSlistCreate)
        return AppRunner.follow(main) as SlistEditActivity
    }

    private fun mainScreen(): android.support.v4.app.FragmentActivity {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        return AppRunner.follow(splash) as android.support.v4.app.FragmentActivity
    }

    @Test
    fun pickedImagesAreCopiedIntoTheList_deleteRemovesFile_limitHolds() {
        val main = mainScreen()
        val edit = newListEditor(main)
        val rv = edit.findViewById<RecyclerView>(R.id.rvSlistEdit)

        pick(edit, listOf(photo("a.jpg"), photo("b.jpg")))
        AppRunner.click(edit, R.id.slistEditSave)
        val accountId = AccountService.getDefaultAccount().id
        val slist = SlistStore.listSlists(accountId)[0]
        val images = slist.elements.filter { it.type == 6 }
        assertEquals(2, images.size)
        // Each picked image is expected to be copied to rootDir/<list uuid>/<attUuid>.jpg.
        val files = images.map { File(File(AttachmentFiles.rootDir, slist.uuid), it.attUuid + ".jpg") }
        assertTrue(files.all { it.exists() })
        val row = main.supportFragmentManager.fragments.first { it is SlistListFragment }.requireView()
            .findViewById<RecyclerView>(R.id.rvMainList).getChildAt(0)
        // The main row's image grid must hold one child for each of the two images.
        assertEquals(2, row.findViewById<ViewGroup>(R.id.slistListItemNGV).childCount)

        // Finds the first laid-out row whose image container is visible; rows without that view
        // give null and are skipped.
        val imageRow = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<View>(R.id.containerImg)?.visibility == View.VISIBLE }
        imageRow.findViewById<View>(R.id.ivImgNode).performClick()
        // Tapping the image must disable the type switch.
        assertFalse(edit.findViewById<View>(R.id.slistEditSwitchTextOrCB).isEnabled)   // no type switch turns an image into text
        imageRow.findViewById<View>(R.id.btnEditImgDel).performClick()
        AppRunner.settle()
        AppRunner.click(edit, R.id.slistEditSave)
        assertEquals(1, SlistStore.listSlists(accountId)[0].elements.count { it.type == 6 })
        // After one of the two images is deleted and the list saved, at least one of the two
        // copies must be gone; the test does not check which.
        assertFalse(files[0].exists() && files[1].exists())

        (rv.adapter as SlistAdapter).refresh()   // the list reloads, as after a sync's upload
        AppRunner.settle()
        val max = edit.resources.getInteger(R.integer.max_img_count)
        // Picks two more images than the limit, while one image is already in the list.
        pick(edit, (1..max + 2).map { photo("p$it.jpg") })
        AppRunner.click(edit, R.id.slistEditSave)
        // The stored count must stop at exactly the limit, the image already there included, so
        // the surplus is dropped.
        assertEquals(max, SlistStore.listSlists(accountId)[0].elements.count { it.type == 6 })
        AppRunner.click(edit, R.id.slistEditAddImg)
        // With the list full, tapping add-image must show the limit toast.
        assertEquals(edit.getString(R.string.img_count_reach_max_tips), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedDocumentWithNoLocalFileIsLeftOut() {
        val edit = newListEditor()
        // The content URI has no file behind it here, so only the one real photo may be saved.
        pick(edit, listOf(photo("a.jpg")), Uri.parse("content://com.example.documents/document/7"))
        AppRunner.click(edit, R.id.slistEditSave)
        assertEquals(1, SlistStore.listSlists(AccountService.getDefaultAccount().id)[0].elements.count { it.type == 6 })
    }
}
