/*
 * An end-to-end check of list sync, run against the mock server from LoginFlow.Stand.
 * SyncUploadTest starts as a guest, shows that no sync request goes out, logs in, and then
 * compares what the server holds with the local store. SyncDownloadTest seeds the server as if
 * another phone had uploaded data, logs in, and follows server changes, conflicts, deletes and
 * image downloads. The only shared state is the class rule's server and web stand. Lists, subjects
 * and tokens are read back through the same repositories the app uses. AppRunner.resetProcess runs
 * after each test so state does not carry over into the next test.
 */
package com.sina.mail.list.controller.sync

import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.task.TaskRegistry
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.controller.login.LoginFlow
import com.sina.mail.list.controller.share.cells
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.executor.FileDownloadExecutor
import com.sina.mail.list.model.transaction.sync.UploadSlistAttTask
import com.sina.mail.list.utils.AttachmentFiles
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.ClassRule
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ListRoutes

/** A guest never syncs; after login the guest's data reach the server; the replies 12543 and 12508 take their branches; an edit made during an upload is uploaded again (the md5 loop). */
@RunWith(RobolectricTestRunner::class)
class SyncUploadTest {
    /**
     * One Stand serves the whole class: the JUnit class rule starts it once, and every test sees
     * the same server accounts.
     */
    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }
    /**
     * Every request path the mock server saw, in arrival order. A copy-on-write list is used
     * because the dispatcher adds paths on MockWebServer's threads while the test thread filters
     * and counts them.
     */
    private val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
    /**
     * A one-shot hook. The dispatcher runs it on the next list request it serves and then clears
     * it, so the edit lands while an upload is in progress.
     */
    private var editInFlight: (() -> Unit)? = null

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun guestNeverSyncs_loginUploadsAll_errorCodesAndMd5LoopTakeTheirBranches() {
        val user = server.register("13600000001", "password1")
        stand.web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = server.dispatch(request).also {
                // The server's real reply is computed first. Then the path is recorded, and any
                // pending hook fires once for a request starting "/1/slist/list?".
                paths.add(request.path); if (request.path.startsWith("/1/slist/list?")) editInFlight?.invoke().also { editInFlight = null }
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        val ptr = main.findViewById<PtrFrameLayout>(R.id.ptrFrameSlistList)
        // The pull-to-refresh handler sits in a private field, so it is read by reflection to ask
        // directly whether a refresh would be allowed.
        val pull = PtrFrameLayout::class.java.getDeclaredField("mPtrHandler").apply { isAccessible = true }.get(ptr) as PtrHandler
        assertFalse(pull.checkCanDoRefresh(ptr, ptr.contentView, ptr.headerView))
        // While the user is a guest, no list or tag request reached the server.
        assertEquals(listOf<String>(), paths.filter { it.startsWith("/1/slist/list") || it.startsWith("/1/slist/tag") })

        val guest = AccountService.getDefaultAccount().id
        val work = SubjectRepository.createSubject("Work", true, guest)!!
        // The first attachment element among the guest's stored lists supplies a real local image
        // path for the new list.
        val src = SlistStore.listSlists(guest).flatMap { SlistStore.listElementsWithAttachments(it.uuid) }[0].localPath
        // The editor is opened for the new subject with that image preset, and save is tapped, so
        // the guest owns an image list to upload after login.
        AppRunner.click(AppRunner.start(SlistEditActivity.createIntentForSubject(main, work.sid)
                .putStringArrayListExtra("firstImgPaths", arrayListOf(src))), R.id.slistEditSave)
        val login = LoginFlow.loginPage(main)
        LoginFlow.type(login, "13600000001", "password1")
        AppRunner.click(login, R.id.btn_login)
        val home = LoginFlow.next(login)
        val id = AccountService.getDefaultAccount().id
        // Waits until every list of the logged-in account, and the Work subject, reach status 1.
        LoginFlow.waitUntil { SlistStore.listSlists(id).all { it.status == 1 } && SubjectRepository.findSubjectBySid(work.sid, id)!!.status == 1 }
        val stored = server.lists.account(user)
        assertEquals("Work", stored.tags.getValue(work.sid).name)
        val local = SlistStore.listSlists(id)
        // Checks set equality, so the server holds exactly the local lists, with none missing and
        // none extra.
        assertEquals(local.map { it.uuid }.toSet(), stored.lists.keys)
        val token = AccountRepository.getAccountToken("13600000001").accessToken
        for (slist in local) {
            val remote = stored.lists.getValue(slist.uuid)
            // Version and tag id are compared as a pair, so a failure shows both values.
            assertEquals(remote.version to remote.tagId, slist.version to slist.subjectId)
            // The detail is fetched through the app's own API with the account's token, so the
            // items are checked as the server would serve them.
            val items = ApiManager.slistApi.getListDetail(token, slist.uuid).execute().requireData().items
            assertEquals(SlistStore.listElements(slist.uuid).map { it.uuid to it.plain }, items.map { it.uuid to it.plain })
        }
        val images = SlistStore.listElementsWithAttachments(local.first { it.subjectId == work.sid }.uuid)
        // Exactly the Work list's images were uploaded. Each stored file must match the local
        // attachment byte for byte.
        assertEquals(images.map { it.attUuid }.toSet(), stored.files.keys)
        images.forEach { assertArrayEquals(AttachmentFiles.attachmentFile(it).readBytes(), stored.files.getValue(it.attUuid).bytes) }

        // 12543: an image the server already holds counts as uploaded.
        images[0].setUploaded(false); SlistStore.updateElement(images[0])
        // The first image is marked as not uploaded and its upload is run again. According to the
        // comment above, the server replies 12543, and the element must still end up visible.
        UploadSlistAttTask(AccountService.getDefaultAccount(), images[0].rootUuid, null, true).uploadAttachments()
        assertTrue(SlistStore.findElementByAttId(images[0].rootUuid, images[0].attUuid)!!.isVisible)

        // 12508: retried once with a new token. An edit made during the upload is uploaded again (md5 loop).
        server.expired.add(token)
        // The first list is stored with status 3 and a new extra. The clone keeps the local list
        // untouched for later lookups.
        val slist = local[0].clone().apply { status = 3; extra = "edited" }
        SlistStore.updateSlistRecord(slist)
        // A second change, applied while the server is serving the first list upload.
        editInFlight = { SlistStore.updateSlistRecord(slist.clone().apply { extra = "edited again" }) }
        val before = paths.size
        // Pausing and resuming the home activity starts a sync.
        AppRunner.controllers[home]!!.pause().resume()
        LoginFlow.waitUntil { SlistStore.findSlist(slist.uuid, id)!!.status == 1 }
        // Exactly two list uploads after the edit: one for "edited", and one more because the
        // record changed during the first upload.
        assertEquals(2, paths.drop(before).count { it.startsWith("/1/slist/list?") })
        // The local version must end equal to the server's version.
        assertEquals(stored.lists.getValue(slist.uuid).version, SlistStore.findSlist(slist.uuid, id)!!.version)
        // The token was replaced during the sync.
        assertNotEquals(token, AccountRepository.getAccountToken("13600000001").accessToken)
        // The public subject stays public, here and on the server, after the syncs.
        assertTrue(stored.tags.getValue(work.sid).public && SubjectRepository.findSubjectBySid(work.sid, id)!!.isUnread)
    }
}

/** A second phone gets the lists and subjects the other phone uploaded (seeded in the server), the original image on request, then their changes, conflicts resolved either way, and deletes; a download writes nothing outside its folder. */
@RunWith(RobolectricTestRunner::class)
class SyncDownloadTest {
    /**
     * Each class gets its own Stand, so accounts registered here do not meet SyncUploadTest's.
     */
    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }
    /**
     * Registered while the test instance is built, before any login.
     */
    private val user = server.register("13600000002", "password2")
    /**
     * A getter, because the default account changes at login and every use must see the current
     * one.
     */
    private val id get() = AccountService.getDefaultAccount().id

    @After
    fun tearDown() = AppRunner.resetProcess()

    /** The other phone uploads [plains] (title first; "img" an image) under [tag]. */
    private fun other(uuid: String, tag: String, vararg plains: String) = server.lists.account(user).lists.getOrPut(uuid) { ListRoutes.Stored(uuid, 1) }.run {
        // Item 0 takes the list's uuid and type 1; every later item takes uuid+plain and type 0,
        // or type 6 with attachment img1 when the plain is "img". The version is bumped on each
        // call: a new list starts at 1 and becomes 2, so the next sync sees a change.
        items = plains.mapIndexed { i, p -> Gson().toJsonTree(mapOf("uuid" to (if (i == 0) uuid else "$uuid$p"), "type" to (if (i == 0) 1 else if (p == "img") 6 else 0),
                "plain" to p, "createTime" to 1, "attUuid" to "img1".takeIf { p == "img" }, "attName" to "img1.png".takeIf { p == "img" })).asJsonObject }
        version++; tagId = tag
    }
    private fun plains(uuid: String) = SlistStore.listElements(uuid, true).map { it.plain }
    private fun status(uuid: String) = SlistStore.findSlist(uuid, id, true)?.status
    /** A resume while a sync still runs starts none, so the running one is waited for first. */
    private fun sync(main: Activity, done: () -> Boolean) {
        // Waits until no SyncSlistCmd task is registered for this account, because a resume during
        // a running sync starts no new one.
        LoginFlow.waitUntil { TaskRegistry.getInstance().getTask(TaskKey("SyncSlistCmd", id.toString())) == null }
        AppRunner.controllers[main]!!.pause().resume(); LoginFlow.waitUntil(done)
    }
    private fun open(main: Activity, uuid: String) = AppRunner.start(SlistEditActivity.createIntentForUuid(main, uuid))
    /**
     * The controller is removed from AppRunner.controllers before it is destroyed, so later
     * lookups cannot return the closed activity.
     */
    private fun close(a: Activity) = AppRunner.controllers.remove(a)!!.pause().stop().destroy()
    private fun edit(main: Activity, uuid: String, title: String) = open(main, uuid).run {
        findViewById<EditText>(R.id.etSlistTitle).setText(title); AppRunner.click(this, R.id.slistEditSave); close(this)
    }
    /**
     * Opening a list that is in conflict shows a dialog. The chosen button settles the conflict,
     * and the editor is then closed.
     */
    private fun resolve(main: Activity, uuid: String, action: DialogAction) = open(main, uuid).run {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(action).performClick(); AppRunner.settle(); close(this)
    }

    @Test
    fun secondPhoneGetsAll_changesConflictsAndDeletesFollow() {
        // A real 8×8 PNG, so the image view and browser can decode the downloaded bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.lists.account(user).tags["t1"] = ListRoutes.Tag("t1", "Home", false)
        // The file is also registered under download key k1, which the file/data route serves.
        server.lists.account(user).files["img1"] = ListRoutes.StoredFile("img1", "img1.png", "image/png", png, "k1").also { server.lists.downloads["k1"] = it }
        // L1 lies in subject t1 with a title, a text item and an image; L2 lies in "inbox".
        other("L1", "t1", "Trip", "a", "img"); other("L2", "inbox", "Shop", "x")
        val main = LoginFlow.logIn("13600000002", "password2")
        LoginFlow.waitUntil { status("L1") == 1 && status("L2") == 1 }
        assertEquals("Home", SubjectRepository.findSubjectBySid("t1", id)!!.name)
        assertEquals(listOf("Trip", "a", "img") to "t1", plains("L1") to SlistStore.findSlist("L1", id)!!.subjectId)
        val file = AttachmentFiles.attachmentFile(SlistStore.listElementsWithAttachments("L1")[0])
        // A sync does not fetch the original image file.
        assertFalse(file.exists())
        val editor = open(main, "L1")
        // The server's copy of the image item has no URL: the picture comes from the image host.
        val image = cells(editor.window.decorView, R.id.ivImgNode).single() as ImageView
        // "Shown" means there is a drawable and it is not the icon_unloadimg placeholder.
        val shown = { image.drawable != null && shadowOf(image.drawable).createdFromResId != R.drawable.icon_unloadimg }
        LoginFlow.waitUntil(shown)
        assertTrue(shown())
        (image.parent as View).findViewById<View>(R.id.btnEditImgExpand).performClick()
        AppRunner.settle()
        val browser = AppRunner.follow(editor)
        // Marking the file/get route as down makes the first request for the original fail, which
        // shows the toast.
        server.down.add("POST /1/slist/file/get")
        AppRunner.click(browser, R.id.originOrSkipToDetail)
        assertEquals("下载原图片失败", ShadowToast.getTextOfLatestToast())
        server.down.clear()
        AppRunner.click(browser, R.id.originOrSkipToDetail)
        // The second attempt downloads the original. Its bytes must equal the seeded PNG, and the
        // button hides itself.
        LoginFlow.waitUntil { file.exists() }
        assertArrayEquals(png, file.readBytes())
        assertEquals(View.GONE, browser.findViewById<View>(R.id.originOrSkipToDetail).visibility)
        val original = browser.findViewById<ImageView>(R.id.oImage)
        LoginFlow.waitUntil { original.isShown && original.drawable != null }
        assertTrue(original.isShown && original.drawable != null)
        close(browser); close(editor)

        // The server adds item "y" to L2. After a sync, L2 has 3 items and is back at status 1.
        other("L2", "inbox", "Shop", "x", "y")
        sync(main) { plains("L2").size == 3 }
        assertEquals(1, status("L2"))
        // L1 is changed both locally and on the server before the sync, which leaves it at status
        // 4.
        edit(main, "L1", "Trip!"); other("L1", "t1", "Trip2", "a", "img")
        sync(main) { status("L1") == 4 }
        // POSITIVE takes the server's copy: the title becomes "Trip2" and the status returns to 1.
        resolve(main, "L1", DialogAction.POSITIVE)
        LoginFlow.waitUntil { status("L1") == 1 }
        assertEquals("Trip2", plains("L1")[0])
        edit(main, "L2", "Shop!"); other("L2", "inbox", "Shop2", "x")
        sync(main) { status("L2") == 4 }
        // NEGATIVE keeps the local copy. The list goes to status 5 at once, and the next sync
        // uploads "Shop!" to the server.
        resolve(main, "L2", DialogAction.NEGATIVE)
        assertEquals(5, status("L2"))
        sync(main) { status("L2") == 1 }
        assertEquals("Shop!", server.lists.account(user).lists.getValue("L2").items[0].get("plain").asString)

        // L2 vanishes from the server, while t1 is deleted on the phone. t1 must reach status 6
        // before the sync.
        server.lists.account(user).lists.remove("L2")
        TransactionController.deleteSubject("t1", AccountService.getDefaultAccount())
        LoginFlow.waitUntil { SubjectRepository.findSubjectBySid("t1", id)!!.status == 6 }
        // After one sync, L2, L1 and t1 are all gone from the local store.
        sync(main) { status("L2") == null && status("L1") == null && SubjectRepository.findSubjectBySid("t1", id) == null }
        // The server keeps no list whose key starts with "L" and no tag.
        assertEquals(listOf<String>(), server.lists.account(user).run { lists.keys.filter { it.startsWith("L") } + tags.keys })
        // A request whose file name is "../x.png" would point into the parent of the attachment
        // folder. The download must fail, and no x.png may appear there.
        val guard = FileDownloadExecutor(file.parentFile!!, listOf(FileDownloadExecutor.DownloadRequest("L1,x", stand.web.url("/1/slist/file/data?id=k1").toString(), "../x.png"))).execute()
        assertFalse(guard[0].isSuccess || File(file.parentFile!!.parentFile, "x.png").exists())
    }
}
