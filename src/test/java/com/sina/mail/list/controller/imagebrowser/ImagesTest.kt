/*
 * Tests the image browser, the album screen and image saving, starting from a guest's first start.
 * startWithImageList builds the shared setup: it takes the first attachment of the guide list and
 * has the editor save a new list holding ten copies of it. It stores that list's uuid in listUuid,
 * grants storage permission and restarts to the main screen. Views are found by walking the decor
 * view with cells, and grid picks the list row whose image grid has nine children.
 * AnsweringScanner replaces the media scanner so that saves get their completion callback, and
 * AlbumResult keeps the data of the last TypedTagEvent posted on the default EventBus.
 */
package com.sina.mail.list.controller.imagebrowser

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sina.lib.common.util.FileHelper
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.controller.share.home
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.SaveAlbumImageTask
import com.jelly.mango.MultiplexImage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.sina.mail.list.utils.AttachmentFiles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The system media scanner: indexes each file and answers with its uri (Robolectric's never answers). */
@Implements(MediaScannerConnection::class)
class AnsweringScanner {
    /**
     * The listener is called once per path, right away, with a file uri for that path. If the path
     * array or the listener is null, nothing is called.
     */
    companion object {
        @JvmStatic @Implementation
        fun scanFile(context: Context, paths: Array<String>?, types: Array<String>?, cb: MediaScannerConnection.OnScanCompletedListener?) {
            paths?.forEach { cb?.onScanCompleted(it, Uri.fromFile(File(it))) }
        }
    }
}

/**
 * Tests register it before starting SaveAlbumImageTask and read text after settling. Each event
 * overwrites text, so only the latest result remains.
 */
class AlbumResult {
    var text: Any? = null
    @Subscribe fun on(event: TypedTagEvent<*>) { text = event.data }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnsweringScanner::class])
class ImagesTest {

    @After
    fun tearDown() = AppRunner.resetProcess()

    /**
     * Set by startWithImageList, so any test that reads it has to call that method first.
     */
    private lateinit var listUuid: String

    /** First start; a list made in the editor from ten copies of the guide's image; the main list. */
    private fun startWithImageList(): Activity {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        val account = AccountService.getDefaultAccount().id
        val guide = SlistStore.listSlists(account).first { it.title == "欢迎使用喵记" }
        val src = AttachmentFiles.getElementPath(SlistStore.listElementsWithAttachments(guide.uuid)[0])
        val editor = AppRunner.start(SlistEditActivity.createIntentForSubject(main)
                .putStringArrayListExtra("firstImgPaths", ArrayList(List(10) { src })))
        AppRunner.click(editor, R.id.slistEditSave)
        // The new list is identified by having exactly ten attachment elements, not by its title.
        listUuid = SlistStore.listSlists(account).first { SlistStore.listElementsWithAttachments(it.uuid).size == 10 }.uuid
        // Granted before the restart. The save test later denies the permission to reach the
        // refusal message.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
    }

    /**
     * Searches depth-first. A view is kept when its id matches and it is shown, and its children
     * are searched either way. Results come in tree order, which the tests rely on when they index
     * images[1], cells [7] or tiles[4].
     */
    private fun cells(v: View, id: Int): List<View> = (if (v.id == id && v.isShown) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { cells(v.getChildAt(it), id) } else emptyList())

    /**
     * Takes the first shown grid with exactly nine children and throws if none exists. In the
     * tests, children 0 to 7 open the browser and child 8 opens the album.
     */
    private fun grid(home: Activity) = cells(home.window.decorView, R.id.slistListItemNGV).map { it as RecyclerView }.first { it.childCount == 9 }

    private fun hint(a: Activity) = a.findViewById<TextView>(R.id.hint).text.toString()

    /**
     * Returns an empty list when the pictures directory is missing or cannot be listed, so the
     * counts start from 0.
     */
    private fun gallery() = FileHelper.getPicturesDir().listFiles()?.toList() ?: emptyList()

    @Test
    fun editorImageTap_opensBrowserAtThatImage_andSwipingMovesThePageCounter() {
        val home = startWithImageList()
        val editor = AppRunner.start(SlistEditActivity.createIntentForUuid(home, listUuid))
        val images = cells(editor.window.decorView, R.id.ivImgNode)
        (images[1].parent as View).findViewById<View>(R.id.btnEditImgExpand).performClick()
        AppRunner.settle()
        val browser = AppRunner.follow(editor) as ImageBrowseActivity
        assertEquals("2/10", hint(browser))
        // Pages count from 0 and the counter from 1, so page 2 shows 3/10.
        browser.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        AppRunner.settle()
        assertEquals("3/10", hint(browser))
        // The guest's list is not on the server: asking for the original gives the failure toast.
        AppRunner.click(browser, R.id.originOrSkipToDetail)
        assertEquals("下载原图片失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listGrid_tapBrowses_jumpOpensTheListAtThatImage_overflowAndLongPressOpenTheAlbum() {
        val home = startWithImageList()
        // Child 7 is the eighth image, hence 8/10.
        grid(home).getChildAt(7).performClick(); AppRunner.settle()
        val browser = AppRunner.follow(home)
        assertEquals(listOf("8/10", "在喵单中查看"), AppRunner.screen(browser))
        AppRunner.click(browser, R.id.originOrSkipToDetail)
        val editor = AppRunner.follow(browser) as SlistEditActivity
        assertEquals(listUuid, editor.intent.getStringExtra("uuid"))
        assertTrue(browser.isFinishing)
        val list = editor.findViewById<RecyclerView>(R.id.rvSlistEdit)
        val row = list.findContainingItemView(cells(list, R.id.ivImgNode)[7])!!
        // The row with the eighth image must overlap the visible part of the list, which means the
        // editor scrolled to that image.
        assertTrue(row.top < list.height && row.bottom > 0)

        // Tapping the ninth cell opens the album rather than the browser, and the album header
        // counts all ten images.
        grid(home).getChildAt(8).performClick(); AppRunner.settle()
        val album = AppRunner.follow(home)
        assertEquals(listOf("10张图片", "选择"), AppRunner.screen(album).take(2))
        // A long press opens the album already in selection mode, so the right title button shows
        // the cancel text.
        grid(home).getChildAt(3).performLongClick(); AppRunner.settle()
        val albumAt = AppRunner.follow(home)
        assertEquals("取消", albumAt.findViewById<TextView>(R.id.tvTitleBarRight).text.toString())
        val tiles = cells(albumAt.window.decorView, R.id.item_detail_iv)
        assertEquals(10, tiles.size)
        // The guest's pictures are only on the phone: the tiles show them, not the placeholder.
        assertTrue(tiles.all { shadowOf((it as ImageView).drawable).createdFromResId != R.drawable.icon_unloadimg })
        // Tile 4 is the fifth image, so the browser opened from the album reads 5/10.
        tiles[4].performClick(); AppRunner.settle()
        assertEquals("5/10", hint(AppRunner.follow(albumAt)))
    }

    @Test
    fun save_browserCopiesTheImage_albumSavesTheSelection_deniedShowsTheMessage() {
        val home = startWithImageList()
        grid(home).getChildAt(0).performClick(); AppRunner.settle()
        val browser = AppRunner.follow(home)
        AppRunner.click(browser, R.id.save)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // A single save from the browser adds one file to the pictures directory.
        assertEquals(1, gallery().size)

        grid(home).getChildAt(8).performClick(); AppRunner.settle()
        val album = AppRunner.follow(home)
        AppRunner.click(album, R.id.tvTitleBarRight)
        // Selection mode is entered first, then the first three check views are tapped, so the
        // title reports three selected.
        cells(album.window.decorView, R.id.check_view).take(3).forEach { it.performClick() }
        assertEquals("已选中(3)", album.findViewById<TextView>(R.id.tvTitleBarTitle).text.toString())
        AppRunner.click(album, R.id.save)
        assertEquals("图片已全部保存", ShadowToast.getTextOfLatestToast())
        // One file from the browser plus three from the album gives 4.
        assertEquals(4, gallery().size)

        shadowOf(browser.application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppRunner.click(browser, R.id.save)
        val asked = shadowOf(browser).lastRequestedPermission
        // The denial is delivered by hand, using the request code the activity asked with, so the
        // denied branch runs and the gallery stays at 4 files.
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("缺少必要的权限，请在系统设置中授予后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(4, gallery().size)
    }

    @Test
    fun rules_albumSelectionIsNumberedInPickOrder_saveCountsSavedAndFailed() {
        val (a, b) = MultiplexImage("", "/a.jpg", 1) to MultiplexImage("", "/b.jpg", 1)
        // The picks are a at construction, then b, then a again. Because a keeps number 1, adding
        // it again neither renumbers nor duplicates it.
        val picked = CheckedImageSelector(a).apply { addImage(b); addImage(a) }
        assertEquals(listOf(1, 2), listOf(picked.indexOfImage(a), picked.indexOfImage(b)))
        picked.removeImage(a)
        // Once a is removed, its index becomes Int.MIN_VALUE and b moves up to 1.
        assertEquals(listOf(Int.MIN_VALUE, 1), listOf(picked.indexOfImage(a), picked.indexOfImage(b)))

        val onPhone = File(FileHelper.getPicturesDir().parentFile, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = AlbumResult().also { EventBus.getDefault().register(it) }
        // One path is a real file and the other does not exist, so the result text counts one
        // saved image and one failure.
        SaveAlbumImageTask(arrayListOf(MultiplexImage("", onPhone.path, 1), MultiplexImage("", "/gone.jpg", 1))).execute()
        AppRunner.settle(300)
        assertEquals("下载成功1张,失败1张", result.text)
    }

    @Test
    fun albumSave_anElementGoneOrWithoutImageFails_andTheNextIsStillSaved() {
        home()
        val guide = SlistStore.listSlists(AccountService.getDefaultAccount().id).first { it.title == "欢迎使用喵记" }
        // Each remote image points at the guide list through rootUuid and carries the element uuid
        // the caller passes in.
        val remote = { e: String -> MultiplexImage("", "http://img.example/x", 1).apply { elementUuid = e; rootUuid = guide.uuid } }
        val text = SlistStore.listElements(guide.uuid).first { it.attUuid.isEmpty() }
        val onPhone = File(FileHelper.getPicturesDir().parentFile, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = AlbumResult().also { EventBus.getDefault().register(it) }
        // The three images are an element uuid that does not exist, a text element without an
        // attachment, and a file on the phone. One saved and two failed shows that failures do not
        // stop the loop before the last item.
        SaveAlbumImageTask(arrayListOf(remote("gone"), remote(text.uuid), MultiplexImage("", onPhone.path, 1))).execute()
        AppRunner.settle(300)
        assertEquals("下载成功1张,失败2张", result.text)
    }
}
