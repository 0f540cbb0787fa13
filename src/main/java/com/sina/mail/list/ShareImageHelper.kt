/*
 * Renders a RecyclerView's whole content into one tall JPEG in the cache. A main-thread coroutine
 * scrolls the list page by page and draws each visible page into an RGB_565 bitmap framed by
 * background-coloured margins. Each slice goes through writeBitmapTo into one temp file, while
 * contentHeight sums the rows written. An IO step then reads those rows back as a single bitmap,
 * retrying smaller on OutOfMemoryError, and saves it. Success or failure is posted on EventBus as
 * a "screenshot" TagEvent carrying the summary's uuid.
 */
package com.sina.mail.list

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.annotation.ColorInt
import android.support.v7.widget.RecyclerView
import android.util.Log
import com.sina.lib.common.util.FileHelper
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.utils.AttachmentFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.nio.ByteBuffer

class ShareImageHelper {

    companion object {

        /**
         * Touches rv before launching, so it must be called on the main thread. It returns at
         * once; the result arrives only through the posted TagEvent.
         */
        fun shot(
            rv: RecyclerView,
            slist: ThreadSummary,
            marginHor: Int,           // 水平方向内嵌的间隙
            marginVer: Int,           // 垂直方向内嵌的间隙
            @ColorInt bgColor: Int // 背景色
        ) {
            val tempFileDir = AttachmentFiles.getCacheSubdir("screenshot")
            // Slices are written one after another into this file, so any leftover from an earlier
            // shot is removed first.
            val tempBytesFile = File(tempFileDir, "bytesTemp").apply {
                if (exists()) delete()
            }
            // The list is drawn inset by marginHor on both sides, e.g. a 1000px list with
            // marginHor 20 gives 1040px rows.
            val bitmapWidth = rv.width + marginHor * 2
            val rvHeight = rv.height
            Log.e("Screenshooter", "rvHeight: $rvHeight")
            var pageCount = 0
            var contentHeight = 0
            // Holds the distance actually moved by the most recent page scroll, which the
            // last-page math depends on.
            var scrollDistance = 0
            rv.scrollToPosition(0)

            // Runs on Main because drawing and scrolling must use the UI thread. The IO delays
            // suspend the coroutine without blocking that thread.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    // 顶部水平内嵌间隙
                    val marginBitmap =
                        Bitmap.createBitmap(bitmapWidth, marginVer, Bitmap.Config.RGB_565)
                    Canvas(marginBitmap).run {
                        drawColor(bgColor)
                    }
                    // The same marginBitmap is written again after the loop as the bottom margin.
                    writeBitmapTo(tempBytesFile, marginBitmap)
                    contentHeight += marginBitmap.height
                    // Gives the list a second to lay out after scrollToPosition(0) before the
                    // first page is drawn.
                    async(Dispatchers.IO) { delay(1000) }.await()
                    while (true) {
                        // True while more content lies below the visible area.
                        if (rv.canScrollVertically(1)) {
                            // 可滚动的部分
                            Log.e("Screenshooter", "----------- Shot Whole Page $pageCount -----------")
                            val bitmap =
                                Bitmap.createBitmap(bitmapWidth, rvHeight, Bitmap.Config.RGB_565)
                            Canvas(bitmap).run {
                                drawColor(bgColor)
                                // Shifts the list right by marginHor, leaving bgColor strips on
                                // both sides.
                                translate(marginHor.toFloat(), 0F)
                                rv.draw(this)
                            }
                            writeBitmapTo(tempBytesFile, bitmap)
                            pageCount++
                            contentHeight += bitmap.height
                            // 下面代码是为了让下一次绘制发生在正确位置上，实现方式可能和Android源码不兼容
                            try {
                                // Reads RecyclerView's private recycler and state so the layout
                                // manager can be scrolled by exactly one page. getDeclaredField
                                // looks only at rv's runtime class, and any failure here ends the
                                // paging loop.
                                val mRecyclerField = rv.javaClass.getDeclaredField("mRecycler")
                                mRecyclerField.isAccessible = true
                                val mRecycler = mRecyclerField.get(rv) as RecyclerView.Recycler
                                val mStateField = rv.javaClass.getDeclaredField("mState")
                                mStateField.isAccessible = true
                                val mState = mStateField.get(rv) as RecyclerView.State
                                // The return value is the distance really scrolled, which is less
                                // than rvHeight once the end is near.
                                scrollDistance = rv.layoutManager!!.scrollVerticallyBy(rvHeight, mRecycler, mState)
                                Log.e("Screenshooter", "scrollDistance: $scrollDistance")
                            } catch (e: Exception) {
                                break
                            }
                            // Stops after 29 full pages.
                            if (pageCount > 28) {
                                break
                            }
                            bitmap.recycle()
                            async(Dispatchers.IO) { delay(1000) }.await()
                        } else {
                            // 到底了
                            Log.e("Screenshooter", "----------- Shot Last Page -----------")
                            // With no children this is null and reading bottom throws, which ends
                            // in the failure event.
                            val lastChild = rv.getChildAt(rv.childCount - 1)
                            val lastChildBottom = lastChild.bottom
                            if (pageCount > 0) {
                                // 需要剩余高度为正
                                if (scrollDistance <= 0) break
                                // Only the newly revealed rows are kept. With rvHeight 1800, a
                                // last scroll of 900 and lastChildBottom 1700, this gives 900 -
                                // 100 = 800.
                                val lastPartHeight = scrollDistance - (rvHeight - lastChildBottom)
                                if (lastPartHeight <= 0) break
                                Log.e("Screenshooter", "lastPartHeight: $lastPartHeight")
                                val bitmap = Bitmap.createBitmap(
                                    bitmapWidth,
                                    lastPartHeight,
                                    Bitmap.Config.RGB_565
                                )
                                Canvas(bitmap).run {
                                    drawColor(bgColor)
                                    // Moves the view up by rvHeight - scrollDistance (900 in the
                                    // example), so the 800-row bitmap holds rows 900 to 1700,
                                    // which is the new content down to the last child.
                                    translate(marginHor.toFloat(), -(rvHeight - scrollDistance).toFloat())
                                    rv.draw(this)
                                }
                                writeBitmapTo(tempBytesFile, bitmap)
                                pageCount++
                                contentHeight += bitmap.height
                            } else {
                                // Nothing was scrolled, so everything is visible at once and the
                                // slice is trimmed at the last child's bottom.
                                Log.e("Screenshooter", "lastChildBottom: $lastChildBottom")
                                // 一次性画完的
                                val bitmap = Bitmap.createBitmap(
                                    bitmapWidth,
                                    lastChildBottom,
                                    Bitmap.Config.RGB_565
                                )
                                Canvas(bitmap).run {
                                    drawColor(bgColor)
                                    translate(marginHor.toFloat(), 0F)
                                    rv.draw(this)
                                }
                                writeBitmapTo(tempBytesFile, bitmap)
                                pageCount++
                                contentHeight += bitmap.height
                            }
                            Log.e("Screenshooter", "----------- Shot Done For All Content -----------")
                            break
                        }
                    }
                    // 底部水平内嵌间隙
                    writeBitmapTo(tempBytesFile, marginBitmap)
                    contentHeight += marginBitmap.height
                    // Read Temp File. withContext rethrows a failure here, to the catch below,
                    // without failing the launch itself.
                    withContext(Dispatchers.IO) {
                        var isOOM = false
                        val outputFileDir = AttachmentFiles.getCacheSubdir("screenshot")
                        val tempFile = File(outputFileDir, "miao_${System.currentTimeMillis()}.jpg").apply {
                            if (exists()) delete()
                        }
                        // Number of rows to read back; it starts as the full stacked height.
                        var tryReadTimes = contentHeight
                        while (true) {
                            try {
                                Log.e("Screenshooter", "tryRead: $tryReadTimes")
                                if (tryReadTimes <= 0) {
                                    throw SlistException.create(1, "生成图片失败")
                                } else {
                                    // RGB_565 uses 2 bytes per pixel, so the prefix read here
                                    // covers the top tryReadTimes rows, e.g. 1040 × 8100 × 2
                                    // bytes.
                                    val bytes = FileHelper.readBytes(tempBytesFile, bitmapWidth * tryReadTimes * 2)
                                    val bitmap =
                                        Bitmap.createBitmap(bitmapWidth, tryReadTimes, Bitmap.Config.RGB_565).apply {
                                            copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
                                        }
                                    FileHelper.saveBitmap(tempFile.absolutePath, bitmap)
                                    break
                                }
                            } catch (e: OutOfMemoryError) {
                                // On OutOfMemoryError the height shrinks by a tenth (10000 → 9000
                                // → 8100), keeping the top of the image. The loop repeats until a
                                // read fits or the height reaches zero.
                                Runtime.getRuntime().gc()
                                Log.e("Screenshooter", "readOOM")
                                isOOM = true
                                // 内存不足时缩小读取高度重试
                                tryReadTimes = tryReadTimes * 9 / 10
                            }
                        }
                        // isOOM tells listeners that the saved image was cut short at the bottom.
                        EventBus.getDefault().post(TagEvent("screenshot", slist.uuid, true, Pair(tempFile.absolutePath, isOOM)))
                    }
                } catch (e: Exception) {
                    // Any exception on the way, including a failed read-back, is reported as a
                    // failure event instead of an image path.
                    EventBus.getDefault().post(TagEvent("screenshot", slist.uuid, false, "生成图片失败"))
                }
            }
        }

        /**
         * Hands each slice to FileHelper.saveBitmapRaw with the temp path. Slices must be written
         * top to bottom, since the read-back stacks rows in file order.
         */
        private fun writeBitmapTo(file: File, bitmap: Bitmap) {
            FileHelper.saveBitmapRaw(file.absolutePath, bitmap, true)
        }

    }

}
