/*
 * Runs one share at a time. share subscribes the object to EventBus, records a Pending and shows
 * the popup. onPopupEvent stores the picked platform, and prepare starts the work for the share
 * type. The result comes back as an EventBus event (onTextEvent, onExportEvent) or from the image
 * coroutine, and finish delivers it through Umeng, the clipboard or an Intent. The single pending
 * field is the shared state: handlers ignore events while it is null, and finish clears it only if
 * it still holds the same request.
 */
package com.sina.mail.list.controller

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.content.FileProvider
import com.bumptech.glide.Glide
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.widget.BottomPopup
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.AttachmentShareController
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.transaction.ShareLinkTransaction
import com.sina.mail.list.model.transaction.SlistDownloadTransaction
import com.sina.mail.list.model.transaction.SlistTextParseTransaction
import com.sina.mail.list.startup.LoginTipsTask
import com.sina.mail.list.utils.ImageUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.lang.ref.WeakReference

/**
 * Shares a slist, a subject or images. [share] shows [SharePopup]; once a platform is picked the
 * content is prepared by the matching transaction and handed to that platform through Umeng's
 * ShareAction (WeChat asks for the link as a QR code); LINK copies to the clipboard, EMAIL and MORE
 * use Android intents (MORE opens the system chooser).
 * Types: 0 link of a slist or subject, 2 image(s), 3 .meow file, 5 plain text.
 */
object ShareHelper {

    private const val POPUP_TAG = "sharePopupTag"
    private const val AUTHORITY = "com.sina.mail.list.fileprovider"

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: ShareHelper get() = this

    /**
     * An image to share: a local file (isFile, e.g. a long screenshot, isCut when it was cut short)
     * or image locations from the browser, several joined with commas; urls are downloaded first.
     */
    class ShareImage(val path: String, val isFile: Boolean, val isCut: Boolean,
                     val marginHor: Int, val marginVer: Int)

    /**
     * Holds the activity weakly so a waiting share does not keep a closed activity alive. platform
     * and qr are filled in later, by the popup event and the QR event.
     */
    private class Pending(val activity: WeakReference<BaseActivity>, val type: Int, val key: String,
                          val isSubject: Boolean, val shareImage: ShareImage?) {
        var platform: SharePopup.SharePlatform? = null
        var qr: Bitmap? = null
    }

    /**
     * Only one request is tracked. Calling share again replaces it, so later events are matched
     * against the newest request only.
     */
    private var pending: Pending? = null

    fun share(activity: BaseActivity, type: Int, slist: ThreadSummary? = null,
               subject: Mailbox? = null, shareImage: ShareImage? = null) {
        // The object subscribes on first use, and nothing here unsubscribes it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Links need a server copy, so a guest is asked to log in first.
        if (type == 0 && !LoginTipsTask("提示", "登录后才能分享链接").needsLogin()) return
        // The slist uuid takes precedence over the subject folder. Result events must carry this
        // key as their tag to be matched in onTextEvent.
        val key = slist?.uuid ?: subject?.folder ?: ""
        pending = Pending(WeakReference(activity), type, key, subject != null, shareImage)
        val buttons = ArrayList<SharePopup.ShareButton>()
        // PLATFORM_NAMES is indexed with the same enum index i, so the names stay aligned with
        // their platforms even when LINK is skipped.
        for (i in SharePopup.SharePlatform.values().indices) {
            val platform = SharePopup.SharePlatform.values()[i]
            // Files and images can not be copied as a link.
            if (platform == SharePopup.SharePlatform.LINK && (type == 2 || type == 3)) continue
            // Icons are drawables named icon_share_<platform>, e.g. icon_share_weixin_circle.
            val icon = activity.resources.getIdentifier("icon_share_" + platform.name.lowercase(), "drawable", activity.packageName)
            buttons.add(SharePopup.ShareButton(icon, PLATFORM_NAMES[i], platform))
        }
        // The popup is built by a lambda and shown under POPUP_TAG, the tag that onPopupEvent
        // filters on.
        PopupManager.showPopup(activity, POPUP_TAG) {
            SharePopup.newInstance(key, buttons, null, subject != null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPopupEvent(event: BottomPopup.PopupEvent) {
        // Events from other popups arrive on the same bus and are ignored by their tag.
        if (event.tag != POPUP_TAG) return
        val p = pending ?: return
        if (event.type == "itemClick") {
            // The payload is an enum name; a missing payload returns without preparing, and an
            // unknown name makes valueOf throw.
            p.platform = SharePopup.SharePlatform.valueOf(event.payload ?: return)
            prepare(p)
        } else if (event.type == "dismiss" && p.platform == null) {
            pending = null
        }
    }

    private fun prepare(p: Pending) {
        // If the activity is already gone, nothing is started and pending stays set.
        val activity = p.activity.get() ?: return
        val account = AccountService.getDefaultAccount()
        // This loading indicator is hidden only in finish.
        activity.showLoading(activity.getString(R.string.loading), false)
        when (p.type) {
            // 0: slist link, 1: subject (tag) link
            0 -> ShareLinkTransaction(account, p.key, (if (p.isSubject) 1 else 0).toByte(),
                    p.platform == SharePopup.SharePlatform.WEIXIN, false).start()
            3 -> if (p.isSubject) TransactionController.exportSubject(p.key, account)
                 else SlistDownloadTransaction(account, p.key).start()
            5 -> SlistTextParseTransaction(account, p.key).start()
            2 -> shareImages(p)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTextEvent(event: TypedTagEvent<*>) {
        val p = pending ?: return
        // Events for other items are dropped by comparing their tag with the key recorded in
        // share.
        if (event.tag != p.key) return
        if ((p.type == 0 && event.type == "shareUrl") || (p.type == 5 && event.type == "parseText")) {
            finish(p, event.success, event.data as? String, null)
        } else if (p.type == 0 && event.type == "shareQR") {
            // A QR result counts as a success only if its data is a ShareQrParams holding a
            // bitmap. The text passed is then null, because the data is not a String, so a failure
            // shows the default toast.
            p.qr = (event.data as? AttachmentShareController.ShareQrParams)?.bitmap
            finish(p, event.success && p.qr != null, event.data as? String, null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExportEvent(event: TagEvent) {
        val p = pending ?: return
        // The export task's own events carry an empty tag, so any export result answers a pending
        // file share.
        if (p.type == 3 && (event.type == "exportSlist" || event.type == "exportSubject")) {
            val path = event.data as? String
            // On failure, the data string (if any) becomes the toast text. On success, the path
            // becomes a one-file list and no text is passed.
            finish(p, event.success && path != null, if (event.success) null else path,
                    path?.let { listOf(File(it)) })
        }
    }

    private fun shareImages(p: Pending) {
        // An image share without a ShareImage fails at once, which also hides the loading
        // indicator.
        val image = p.shareImage ?: return finish(p, false, null, null)
        val context = p.activity.get()?.applicationContext ?: return
        val paths = if (image.isFile) arrayOf(image.path) else ImageUtils.split(image.path)
        // The coroutine runs on Main so that finish touches views on the main thread, while
        // downloads and file lookups run on IO.
        GlobalScope.launch(Dispatchers.Main) {
            val files = withContext(Dispatchers.IO) {
                try {
                    paths.filter { it.isNotEmpty() }.map {
                        // get() blocks inside the IO context until Glide has the file. Any
                        // exception turns the whole list into null, and empty segments are dropped
                        // first, so "a,,b" yields two files.
                        if (it.startsWith("http", true)) Glide.with(context).downloadOnly().load(it).submit().get()
                        else File(it)
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // A null or empty list counts as a failure.
            finish(p, !files.isNullOrEmpty(), null, files)
        }
    }

    /** Hands the prepared text or files to the picked platform; a failure shows its message. */
    private fun finish(p: Pending, success: Boolean, text: String?, files: List<File>?) {
        // The request is cleared before the activity check, so it does not linger even when the
        // activity is gone.
        if (pending === p) pending = null
        val activity = p.activity.get() ?: return
        activity.hideLoading()
        if (!success) {
            activity.showToast(if (text.isNullOrEmpty()) "分享失败" else text)
            return
        }
        val platform = p.platform ?: return
        if (platform == SharePopup.SharePlatform.LINK) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // LINK is never offered for types 2 and 3, so the text here is a share link or parsed
            // text.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
            activity.showToast("已复制到剪贴板")
            return
        }
        val media = platform.getUMPlatform()
        // EMAIL is excluded even when it maps to a Umeng platform, so mail always goes through the
        // Intent path with the mailto selector.
        if (media != null && platform != SharePopup.SharePlatform.EMAIL) {
            val action = ShareAction(activity).setPlatform(media).setCallback(UmListener(p.activity))
            when {
                // Branch order matters. A QR bitmap wins over everything else; without files, type
                // 0 goes as a web link and other types as text. Only files[0] is used, so a
                // multi-image share sends just its first image to a Umeng platform.
                p.qr != null -> action.withMedia(UMImage(activity, p.qr!!))
                files == null && p.type == 0 -> action.withMedia(UMWeb(text ?: ""))
                files == null -> action.withText(text ?: "")
                p.type == 2 -> action.withMedia(UMImage(activity, files[0]))
                else -> action.withFile(files[0])
            }
            action.share()
            return
        }
        val intent = if (files == null) {
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        } else {
            // Files named without an extension are copied to a ".jpg" name first; other files are
            // shared in place. AUTHORITY must match the FileProvider declared in the manifest.
            val uris = ArrayList<Uri>(files.map { FileProvider.getUriForFile(activity, AUTHORITY,
                    if (it.name.contains('.')) it else copyToShareDir(activity, it)) })
            (if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
            else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris))
                    .setType(if (p.type == 2) "image/*" else "application/octet-stream")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (platform == SharePopup.SharePlatform.EMAIL) {
            // The mailto selector limits resolution to email apps, while the SEND intent still
            // carries the content.
            intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        } else {
            // MORE and EMAIL have no entry in PLATFORM_PACKAGES, so they are not pinned to one
            // package.
            PLATFORM_PACKAGES[platform]?.let { intent.setPackage(it) }
        }
        // A platform app that is not installed falls back to the system chooser.
        if (platform == SharePopup.SharePlatform.MORE || intent.resolveActivity(activity.packageManager) == null) {
            // Both the package and the selector are cleared so the chooser lists every app that
            // accepts the content.
            intent.setPackage(null)
            intent.selector = null
            activity.startActivity(Intent.createChooser(intent, null))
        } else {
            activity.startActivity(intent)
        }
    }

    /** An image downloaded without an extension is copied under cache/share with ".jpg". */
    private fun copyToShareDir(context: Context, file: File): File {
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // Any earlier copy with the same name is overwritten, so repeated shares of one file reuse
        // a single copy.
        return file.copyTo(File(dir, file.name + ".jpg"), true)
    }

    /** The platform's answer: Umeng reports the share's end here. */
    private class UmListener(val activity: WeakReference<BaseActivity>) : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {}
        override fun onResult(platform: SHARE_MEDIA?) { activity.get()?.showToast("分享成功") }
        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) { activity.get()?.showToast("分享失败") }
        override fun onCancel(platform: SHARE_MEDIA?) { activity.get()?.showToast("分享取消") }
    }

    /**
     * Display labels indexed by SharePlatform ordinal in share. There are nine entries, so an enum
     * with more values would throw an index error there.
     */
    private val PLATFORM_NAMES = arrayOf("微博", "微信", "朋友圈", "微信收藏", "QQ", "QQ空间", "邮件", "复制链接", "更多")

    private val PLATFORM_PACKAGES = mapOf(
            SharePopup.SharePlatform.SINA to "com.sina.weibo",
            SharePopup.SharePlatform.WEIXIN to "com.tencent.mm",
            SharePopup.SharePlatform.WEIXIN_CIRCLE to "com.tencent.mm",
            SharePopup.SharePlatform.WEIXIN_FAVORITE to "com.tencent.mm",
            SharePopup.SharePlatform.QQ to "com.tencent.mobileqq",
            SharePopup.SharePlatform.QZONE to "com.qzone")
}
