/*
 * Top-level helpers drive the share UI the way a user does, and four Robolectric classes use them:
 * a guest exporting, importing and sending text; long and multiple image shares; logged-in link
 * shares checked against the stand's server; and links opened from outside that import a shared
 * list. share taps a row's share button and picks the action and the platform from two popups,
 * chooser waits for and unwraps the started chooser, and dialog waits for a MaterialDialog showing
 * the given text and confirms it.
 */
package com.sina.mail.list.controller.share

import android.Manifest
import android.app.Activity
import android.content.*
import android.content.Intent.*
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.afollestad.materialdialogs.DialogAction.POSITIVE
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonParser
import com.jelly.mango.AttachmentUrlEvent
import com.sina.lib.common.util.FileHelper
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.*
import com.sina.mail.list.controller.imagebrowser.AnsweringScanner
import com.sina.mail.list.controller.login.*
import com.sina.mail.list.controller.login.LoginFlow.waitUntil
import com.sina.mail.list.controller.slist.*
import com.sina.mail.list.controller.subject.SubjectUi
import com.sina.mail.list.controller.subject.SubjectUi.pick
import com.sina.mail.list.model.slist.SlistStore.listElements
import com.sina.mail.list.startup.LoginTipsTask
import com.sina.mail.list.model.slist.SlistStore.listElementsWithAttachments
import com.sina.mail.list.model.slist.SlistStore.listSlists
import com.sina.mail.list.model.slist.SlistStore.listSlistsBySubject
import com.sina.mail.list.model.transaction.FetchListTransaction
import com.sina.mail.list.utils.AttachmentFiles.getDir
import com.sina.mail.list.utils.AttachmentFiles.getElementPath
import org.junit.*
import org.junit.Assert.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import server.*
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.*

// A user's steps: past the guide, share menu and popup, the chooser, dialogs, files and links opened by other apps.
val id get() = AccountService.getDefaultAccount().id
fun home(): FragmentActivity {
    shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
    AppRunner.click(splash, R.id.tv_step_over)
    return AppRunner.follow(splash) as FragmentActivity
}
/**
 * Finds the row with the given title in the list fragment's recycler; first throws if no
 * SlistListFragment is attached.
 */
fun row(a: FragmentActivity, title: String) = SubjectUi.row(a.supportFragmentManager.fragments
        .first { it is SlistListFragment }.requireView().findViewById<RecyclerView>(R.id.rvMainList), title)
fun tap(v: View, id: Int) { v.findViewById<View>(id).performClick(); AppRunner.settle() }
fun share(a: FragmentActivity, title: String, action: Int, platform: String) {
    tap(row(a, title), R.id.btnSlistShare)
    pick(a, "slistShareActionTag", a.getString(action))
    pick(a, "sharePopupTag", platform)
}
fun chooser(a: Activity): Intent {
    // peek leaves the intent queued, so the wait does not consume it; nextStartedActivity then
    // takes it, and it must be a chooser whose wrapped intent is returned.
    waitUntil { shadowOf(a).peekNextStartedActivity() != null }
    return shadowOf(a).nextStartedActivity.also { assertEquals(ACTION_CHOOSER, it.action) }.getParcelableExtra(EXTRA_INTENT)!!
}
fun more(a: FragmentActivity) = pick(a, "sharePopupTag", "更多").let { chooser(a) }
fun dialog(text: String) {
    // Title and content are joined with "|" so a caller can match both at once, as the
    // load-failure check below does; anything but a MaterialDialog reads as empty.
    val shown = { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.run { "${titleView.text}|${contentView?.text}" } ?: "" }
    waitUntil { shown().contains(text) }
    // The match is asserted again after the wait, with the shown text as the message, so a
    // mismatch reports what was on screen.
    assertTrue(shown(), shown().contains(text))
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(POSITIVE).performClick(); AppRunner.settle()
}
/**
 * The implicit intent is made explicit with the activity the package manager resolves for it, so
 * the app's own handler is started; if nothing resolves, the !! throws.
 */
fun view(i: Intent): Activity = AppRunner.start(i.setClassName(getApplication(), getApplication().packageManager.resolveActivity(i, 0)!!.activityInfo.name))
fun open(f: File) = view(Intent(ACTION_VIEW).setDataAndType(Uri.fromFile(f), "application/octet-stream"))
/**
 * The clipboard's first item is a link whose id query parameter is the share id, the key used in
 * server.lists.shares.
 */
fun clipId() = Uri.parse(getApplication().getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()).getQueryParameter("id")!!
/**
 * Searches depth first, taking a view before its children and collecting every shown view with
 * this id, so cells(...)[0] is the first such view in that order.
 */
fun cells(v: View, id: Int): List<View> = (if (v.id == id && v.isShown) listOf(v) else emptyList()) +
        (if (v is ViewGroup) (0 until v.childCount).flatMap { cells(v.getChildAt(it), id) } else emptyList())

@RunWith(RobolectricTestRunner::class)
class GuestShareTest {
    @After
    fun tearDown() = AppRunner.resetProcess()

    // One string per element, made of type, checked flag and text, so two lists compare element by
    // element in order.
    private fun texts(uuid: String) = listElements(uuid).map { "${it.type} ${it.isChecked} ${it.plain}" }

    @Test
    fun meowExport_importsAsTheSameList_subjectExportHoldsItsLists() {
        val main = home()
        // Taken before the import, so the imported copy is the one list with this title whose uuid
        // is not among these.
        val before = listSlists(id).filter { it.title == "旅行准备" }
        share(main, "旅行准备", R.string.share_zip, "更多")
        val offered = chooser(main).getParcelableExtra<Uri>(EXTRA_STREAM)!!
        // Uri.decode turns the percent-encoded title back into text so the whole path can be
        // compared.
        assertEquals("content://com.sina.mail.list.fileprovider/files/export/旅行准备.meow", Uri.decode(offered.toString()))
        val import = view(Intent(ACTION_VIEW).setDataAndType(offered, "application/octet-stream"))
        dialog("发现新喵单 旅行准备")
        dialog("喵单成功导入")
        val new = listSlists(id).single { it.title == "旅行准备" && it.uuid !in before.map { b -> b.uuid } }
        assertEquals(texts(before[0].uuid), texts(new.uuid))
        assertEquals(new.uuid, shadowOf(import).nextStartedActivity.getStringExtra("slistId"))

        val sid = before[0].subjectId
        TransactionController.exportSubject(sid, AccountService.getDefaultAccount())
        // The list export from above also lies in export, so it is excluded; single then requires
        // exactly one subject export.
        val meow = { getDir("export").listFiles { f -> f.name.endsWith(".meow") && f.name != "旅行准备.meow" }.orEmpty() }
        waitUntil { meow().isNotEmpty() }; AppRunner.settle()
        // Each entry name loses its first folder, so "a/b/_meowcontent.json" becomes
        // "b/_meowcontent.json"; the package must hold one such entry per list of the subject,
        // plus the subject's own json file.
        val names = ZipFile(meow().single()).use { z -> z.entries().toList().map { it.name.substringAfter('/') } }
        assertEquals(listSlistsBySubject(id, sid).size, names.count { it.endsWith("/_meowcontent.json") })
        assertTrue("$sid.json" in names)
    }

    @Test
    fun notAMeow_damagedZip_andAnEntryOutsideTheFolder_endInTheErrorDialog() {
        home()
        val count = listSlists(id).size
        val evil = File(getDir("in"), "evil.meow")
        ZipOutputStream(evil.outputStream()).use { it.putNextEntry(ZipEntry("../x/_meowcontent.json")); it.write("{}".toByteArray()) }
        // A truncated copy of that zip.
        val damaged = File(getDir("in"), "damaged.meow").apply { writeBytes(evil.readBytes().copyOf(30)) }
        val text = File(getDir("in"), "text.meow").apply { writeText("not a list") }
        val empty = "包内没找到可读取的内容"
        // The plain text and the truncated zip both end in the empty-package message; only the zip
        // with an escaping entry names that entry in its error.
        for ((file, message) in listOf(text to empty, damaged to empty, evil to "Invalid zip entry: ../x/")) {
            open(file)
            dialog("喵单加载失败|$message")
        }
        assertEquals(count, listSlists(id).size)
    }

    @Test
    fun text_sendsTheLines_aGuestsLinkAsksToLogIn() {
        val main = home()
        share(main, "周末购物清单", R.string.share_text, "更多")
        // Text shares put the title in brackets, then one line per item, marked "[v] " when
        // checked and "[  ] " when not.
        assertEquals("[周末购物清单]\n[v] 牛奶\n[v] 面包\n[  ] 鸡蛋\n[  ] 苹果\n[v] 猫粮", chooser(main).getStringExtra(EXTRA_TEXT))
        tap(row(main, "周末购物清单"), R.id.btnSlistShare)
        pick(main, "slistShareActionTag", main.getString(R.string.share_slist_url))
        dialog("登录后才能分享链接")
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginTipsConfirmRunsItsCallback() {
        home()
        var confirmed = false
        // needsLogin shows the prompt; confirming it through dialog must run onConfirm.
        LoginTipsTask("提示", "登录后才能分享链接", onConfirm = { confirmed = true }).needsLogin()
        dialog("登录后才能分享链接")
        assertTrue(confirmed)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnsweringScanner::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the long image is drawn in RGB_565 strips
class ImageShareTest {
    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun longImage_isSavedAndShared_browserSharesOneImage_albumSeveral() {
        val main = home()
        tap(row(main, "欢迎使用喵记"), R.id.slistListItemContainer)
        val editor = AppRunner.follow(main) as FragmentActivity
        AppRunner.click(editor, R.id.btnSlistShare)
        pick(editor, "slistShareActionTag", editor.getString(R.string.share_long_img))
        waitUntil { shadowOf(editor).peekNextStartedActivity() != null }
        val shot = AppRunner.follow(editor) as ShowScreenshotActivity
        val jpg = File(shot.intent.getStringExtra("path")!!)
        // The long image is written to the path passed in the intent; saving copies it into the
        // pictures folder, which must then hold just that one file, of the same length.
        assertTrue(jpg.name.endsWith(".jpg") && jpg.length() > 0)
        AppRunner.click(shot, R.id.btnScreenshotSave)
        assertEquals(jpg.length(), FileHelper.getPicturesDir().listFiles()!!.single().length())
        AppRunner.click(shot, R.id.btnScreenshotShare)
        assertEquals("image/*", more(shot).type)

        // The parent of the first shown image node holds the expand button that opens the image
        // browser.
        tap(cells(editor.window.decorView, R.id.ivImgNode)[0].parent as View, R.id.btnEditImgExpand)
        val browser = AppRunner.follow(editor) as FragmentActivity
        AppRunner.click(browser, R.id.open_with_other_app)
        assertTrue(more(browser).getParcelableExtra<Uri>(EXTRA_STREAM)!!.path!!.endsWith(".png"))

        // A list of two images, as the camera hands them to the editor: the album shares both.
        val src = getElementPath(listElementsWithAttachments(listSlists(id).first { it.title == "欢迎使用喵记" }.uuid)[0])
        // The same source path given twice makes a two-image list; starting again from the
        // launcher then shows it in the main list.
        AppRunner.click(AppRunner.start(SlistEditActivity.createIntentForSubject(main).putStringArrayListExtra("firstImgPaths", arrayListOf(src, src))), R.id.slistEditSave)
        val again = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        // The grid with two children belongs to the new list; a long press on its first image
        // opens the album.
        cells(again.window.decorView, R.id.slistListItemNGV).map { it as ViewGroup }.first { it.childCount == 2 }.getChildAt(0).performLongClick()
        AppRunner.settle()
        val album = AppRunner.follow(again) as FragmentActivity
        cells(album.window.decorView, R.id.check_view)[1].performClick() // the pressed one is picked already
        AppRunner.click(album, R.id.share)
        val both = more(album)
        assertEquals(ACTION_SEND_MULTIPLE, both.action)
        assertEquals(2, both.getParcelableArrayListExtra<Uri>(EXTRA_STREAM)!!.size)
    }
}

@RunWith(RobolectricTestRunner::class)
class LinkShareTest {
    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun listLinkFromMenuAndEditor_subjectLinkAfterItsHeaderMadeItPublic() {
        val user = server.register("13600000011", "password1")
        val main = LoginFlow.logIn("13600000011", "password1") as FragmentActivity
        // Waits until every list of the logged-in account has status 1 before sharing.
        waitUntil { listSlists(id).all { it.status == 1 } }
        // No url for an unknown attachment: the fetch ends as a failure.
        val fetched = object { var ok: Boolean? = null; @Subscribe fun on(e: AttachmentUrlEvent) { ok = e.success } }.also { EventBus.getDefault().register(it) }
        AttachmentShareController.startTask(FetchListTransaction(AccountService.getDefaultAccount(), "x", "none", "", AttachmentShareController, true))
        waitUntil { fetched.ok != null }
        assertEquals(false, fetched.ok)
        // WeChat gets the link as a QR image through the share SDK.
        share(main, "旅行准备", R.string.share_slist_url, "微信")
        waitUntil { ShadowToast.getTextOfLatestToast() == "分享成功" }
        // One share is recorded on the server for the WeChat link.
        assertEquals(1, server.lists.shares.size)
        // The editor: an edited list is uploaded first, then its link is copied.
        tap(row(main, "周末购物清单"), R.id.slistListItemContainer)
        val editor = AppRunner.follow(main) as FragmentActivity
        // Renames the first item of the open list so the check below can see whether the upload
        // happened before the link.
        editor.findViewById<RecyclerView>(R.id.rvSlistEdit).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etSlistTitle).setText("Shopping")
        AppRunner.click(editor, R.id.btnSlistShare)
        pick(editor, "slistShareActionTag", main.getString(R.string.share_slist_url))
        pick(editor, "sharePopupTag", "复制链接")
        waitUntil { server.lists.shares.size == 2 }
        val listId = server.lists.shares.getValue(clipId()).listId!!
        // The share id from the clipboard leads to the list id, and the server's stored copy must
        // already carry the new title.
        assertEquals("Shopping", server.lists.account(user).lists.getValue(listId).items[0].get("plain").asString)

        // A private subject (on the server after the next start) shows no platforms; its header makes it public.
        main.findViewById<TabLayout>(R.id.mainBottomTL).getTabAt(1)!!.select(); AppRunner.settle()
        val trips = SubjectUi.create(main, "Trips")
        // Main is only paused, not stopped, before the app is launched again; the subject must
        // then appear on the server under its sid.
        android.app.Instrumentation().callActivityOnPause(main)
        val again = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent())) as FragmentActivity
        waitUntil { server.lists.account(user).tags.containsKey(trips.sid) }
        again.findViewById<TabLayout>(R.id.mainBottomTL).getTabAt(1)!!.select(); AppRunner.settle()
        // Opens the subject's share popup again on each call and returns the view with the given
        // id from it, so each read sees the current state.
        val header = { v: Int -> SubjectUi.subjectAction(again, "Trips", R.string.share); SubjectUi.popup(again, "sharePopupTag").requireView().findViewById<View>(v) }
        assertEquals("私密", (header(R.id.tvSharePopupSubjectPub) as TextView).text.toString())
        // While the subject is private the platform list is hidden; switching to public through
        // the settings popup marks the subject unread, and the copied link then carries the
        // subject's tag id.
        assertFalse(header(R.id.ppbListRV).isShown)
        tap(header(R.id.btnSharePopupSubjectSetting), R.id.btnSharePopupSubjectSetting)
        pick(again, "subjectSettingTag", "公开")
        assertTrue(SubjectUi.subject("Trips")!!.isUnread)
        assertEquals("公开", (header(R.id.tvSharePopupSubjectPub) as TextView).text.toString())
        pick(again, "sharePopupTag", "复制链接")
        waitUntil { server.lists.shares.size == 3 }
        assertEquals(trips.sid, server.lists.shares.getValue(clipId()).tagId)
    }
}

@RunWith(RobolectricTestRunner::class)
class LinkImportTest {
    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun guestIsAskedToLogIn_thenTheSharedListIsImportedWithItsAuthor() {
        val alice = server.register("13600000012", "password1")
        server.register("13600000013", "password1")
        // The first item, of type 1, gives the list's title, and the type 3 item a checked
        // element; both come back as elements after the import.
        val items = """[{"uuid":"r1","type":1,"plain":"Party","createTime":1},{"uuid":"e1","type":3,"plain":"cake","checked":true,"createTime":2}]"""
        server.lists.account(alice).lists["r1"] = ListRoutes.Stored("r1", 1).apply { this.items = JsonParser.parseString(items).asJsonArray.map { it.asJsonObject } }
        server.lists.shares["s1"] = ListRoutes.Share(alice, "r1", null)
        home()
        val link = Intent(ACTION_VIEW, Uri.parse("meow://share?id=s1&author=Alice"))
        val import = view(link)
        dialog("登录后才能导入")
        // Confirming the login prompt starts LoginActivity from the import screen, and that
        // activity is started here directly.
        val login = AppRunner.start(shadowOf(import).nextStartedActivity) as LoginActivity
        LoginFlow.type(login, "13600000013", "password1")
        AppRunner.click(login, R.id.btn_login)
        // The login opens the main screen, then fires the link again.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }; AppRunner.settle()
        // generateSequence drains every activity the login started; exactly one must be the VIEW
        // intent that repeats the link.
        val again = generateSequence { shadowOf(login).nextStartedActivity }.single { it.action == ACTION_VIEW }
        assertEquals(link.data, again.data)
        val importing = view(again)
        dialog("发现Alice分享的一篇喵单 Party")
        dialog("喵单成功导入")
        // 现在打开: the main screen resumes and syncs; the imported list stays.
        generateSequence { stand.web.takeRequest(0, TimeUnit.SECONDS) }.count()
        AppRunner.follow(importing)
        var synced = false
        // takeRequest removes what it returns, so synced keeps a match found in an earlier round
        // instead of looking for it again.
        waitUntil { synced = synced || generateSequence { stand.web.takeRequest(0, TimeUnit.SECONDS) }.any { it.method == "GET" && it.path.startsWith("/1/slist/list?") }; synced }
        AppRunner.settle()
        val party = listSlists(id).single { it.title == "Party" }
        // The title item comes back as an unchecked element ahead of the checked one.
        assertEquals(listOf("false Party", "true cake"), listElements(party.uuid).map { "${it.isChecked} ${it.plain}" })
    }

    @Test
    fun aLinkThatArrivesWhileAPackageIsOpen_importsTheLinksList() {
        val bob = server.register("13600000014", "password1")
        server.register("13600000015", "password1")
        server.lists.account(bob).lists["r2"] = ListRoutes.Stored("r2", 1).apply { items = listOf(JsonParser.parseString("""{"uuid":"r2","type":1,"plain":"Picnic","createTime":1}""").asJsonObject) }
        server.lists.shares["s2"] = ListRoutes.Share(bob, "r2", null)
        LoginFlow.logIn("13600000015", "password1")
        val import = open(File(getDir("in"), "text.meow").apply { writeText("not a list") })
        // Waits until the bad package's error dialog shows, then hands the same activity a share
        // link as a new intent.
        waitUntil { (import as com.sina.lib.common.BaseActivity).currentDialog != null }
        AppRunner.controllers.getValue(import).newIntent(Intent(ACTION_VIEW, Uri.parse("meow://share?id=s2"))); AppRunner.settle()
        dialog("发现新喵单 Picnic")
        dialog("喵单成功导入")
        assertTrue(listSlists(id).any { it.title == "Picnic" })
    }
}
