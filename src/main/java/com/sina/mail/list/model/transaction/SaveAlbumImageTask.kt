/*
 * Copies a list of album images into the device gallery, one item at a time, and posts a summary
 * event when it is done. An item whose tPath is not an http URL is copied straight away. Any other
 * item starts an attachment sync, and the task waits for a "downloadAtt" ResultEvent on the
 * EventBus before copying the downloaded file. The next index is always localCount + failedCount,
 * so each item must raise exactly one of those two counts. Completion is judged separately, from
 * the media-scan outcome counters, and ends in release, which unsubscribes and posts a
 * TypedTagEvent.
 */
package com.sina.mail.list.model.transaction

import android.media.MediaScannerConnection
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.jelly.mango.MultiplexImage
import com.sina.lib.common.BaseApp
import com.sina.lib.common.task.ManagedTask
import com.sina.lib.common.util.FileHelper
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.executor.FileDownloadExecutor
import com.sina.mail.list.utils.AttachmentFiles
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SaveAlbumImageTask(private val mItemNeedLoadList: ArrayList<MultiplexImage>) :
    ManagedTask(true, "" + System.currentTimeMillis()) {

    /**
     * Items taken care of by a copy, either a local path or a finished download; together with
     * failedCount this gives the index of the next item.
     */
    private var localCount = 0
    /**
     * Items that could not be fetched at all; they count toward both the next index and
     * completion.
     */
    private var failedCount = 0
    /**
     * Copies whose media scan returned a uri.
     */
    private var savedCount = 0
    /**
     * Copies whose scan returned a null uri, or whose copy threw.
     */
    private var failedScanCount = 0
    private var cancelled = false

    /**
     * Starts only if the base registration succeeds and the list has items; an empty list ends at
     * once through release(false), which posts the failure message.
     */
    override fun register(): Boolean {
        if (super.register() && mItemNeedLoadList.isNotEmpty()) {
            // Subscribing before loadItem(0) puts the result handler in place before the first
            // sync request is made.
            EventBus.getDefault().register(this)
            loadItem(0)
            return true
        }
        release(false)
        return false
    }

    private fun loadItem(index: Int) {
        // Cancellation or running past the end ends the task through release(false), the failure
        // path.
        if (cancelled || index >= mItemNeedLoadList.size) {
            release(false)
            return
        }
        // 先判断本地有没有有这个文件

        val item = mItemNeedLoadList[index]
        if (item.tPath != null) {
            val url: String = item.tPath
            if (!url.startsWith("http", true)) {
                Log.e(tag, "本地图片加载过的了 " + item.tPath)
                localCount++

                saveImageToGallery(item.tPath)
                loadNext()
                return
            }
        }
        // 如果没有直接下载
        val id = item.elementUuid
        val key = item.rootUuid
        // An element no longer in the store counts as failed, like one with no attachment id.
        val element = SlistStore.findElement(id, key)
        val attId = element?.attUuid
        if (!TextUtils.isEmpty(attId)) {
            // The outcome of this sync arrives later through onUpdateEvent, which continues the
            // sequence.
            SlistSyncTask.syncSlistAttachment(AccountService.defaultAccount, key, attId)
        } else {
            // An element with no attachment id counts as failed without any request being made,
            // and the sequence moves on.
            failedCount++
            loadNext()
        }
    }

    /**
     * Returns false once every item has been taken. For example, with 3 items, localCount 1 and
     * failedCount 1, it loads index 2; with 2 and 1 it calls checkAllFinished instead.
     */
    fun loadNext(): Boolean {
        return if (localCount + failedCount >= mItemNeedLoadList.size) {
            // 完成
            checkAllFinished()
            false
        } else {
            loadItem(localCount + failedCount)
            true
        }
    }


    /**
     * The result is counted later, in the scan callback: a non-null uri counts as saved and a null
     * one as failed. An exception from the copy counts as a failed scan at once.
     */
    fun saveImageToGallery(url: String) {
        try {
            FileHelper.copyToGallery(
                BaseApp.getInstance(),
                url,
                object : MediaScannerConnection.OnScanCompletedListener {
                    override fun onScanCompleted(path: String?, uri: Uri?) {
                        uri?.let {
                            savedCount++
                            checkAllFinished()
                        } ?: let {
                            failedScanCount++
                            checkAllFinished()
                        }
                    }
                }
            )
        } catch (e: java.lang.Exception) {
            failedScanCount++
            checkAllFinished()
        }
    }

    /**
     * Counts scan outcomes plus fetch failures. For example, with 4 items, savedCount 2,
     * failedScanCount 1 and failedCount 1, the total reaches 4 and release(true) runs.
     */
    fun checkAllFinished(): Boolean {

        if (savedCount + failedScanCount + failedCount >= mItemNeedLoadList.size) {
            release(true)
            Log.e(tag, "图片下载  isInsertLoacalAlbumSuccess ")
            return true
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: ResultEvent) {
        // Every ResultEvent reaches this handler, so only "downloadAtt" results are handled; the
        // first result's key is split on "," into slist id and attachment id.
        if ("downloadAtt" == event.type) {
            // 下载附件中
            val resultKeyList = event.data as? List<*>
            if (event.isSuccess && resultKeyList != null && resultKeyList.isNotEmpty()) {
                val keyRealObjects =
                    (resultKeyList[0] as FileDownloadExecutor.DownloadResult).key.split(",")
                if ((resultKeyList[0] as FileDownloadExecutor.DownloadResult).isSuccess && keyRealObjects.size >= 2) {
                    val attElement = SlistStore.findElementByAttId(keyRealObjects[0], keyRealObjects[1])
                    if (attElement != null) {
                        val path = AttachmentFiles.AttachmentUtils.getImagePath(attElement)
                        saveImageToGallery(path)
                        // localCount is raised after the copy starts, so loadNext moves to the
                        // following index while the scan result is still pending.
                        localCount++
                        loadNext()
                        return
                    } else {
                        return
                    }
                }
            }

            // An unsuccessful event, an empty data list, or a result with too few key parts all
            // count as a failed fetch.
            failedCount++
            loadNext()
        }
    }

    override fun release(success: Boolean) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (success) {
            // With 5 items, savedCount 3, failedCount 1 and failedScanCount 1, the toast reads
            // "下载成功3张,失败2张"; only when all 5 are saved does it use the success string.
            val resultToast: String = if (savedCount + failedScanCount + failedCount >= mItemNeedLoadList.size) {
                if (savedCount >= mItemNeedLoadList.size) {
                    SlistApp.getInstance().getString(R.string.image_album_download_success)
                } else {
                    "下载成功" + savedCount + "张,失败" + (failedCount + failedScanCount) + "张"
                }
            } else {
                ""
            }
            EventBus.getDefault().post(TypedTagEvent("ablumDownloadResule", "", true, resultToast))
        } else {
            // 失败
            EventBus.getDefault()
                .post(
                    TypedTagEvent(
                        "ablumDownloadResule",
                        "",
                        true, SlistApp.getInstance().getString(R.string.image_album_download_fail)
                    )
                )
        }
        // The base release always receives true, whatever outcome was posted above.
        super.release(true)
    }

    /**
     * Sets the flag that loadItem checks, stops event delivery and unregisters the task.
     */
    fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unregister()
    }

    /**
     * Same as [setCancelled].
     */
    fun setCanceled(cancelled: Boolean) = setCancelled(cancelled)
}
