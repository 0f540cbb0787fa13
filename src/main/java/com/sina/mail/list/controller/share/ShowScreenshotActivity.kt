/*
 * Full-screen viewer for a screenshot file. The file path, list id, cut flag and horizontal and
 * vertical margins arrive as intent extras built by newIntent. onCreate loads the file into a
 * zoomable SubsamplingScaleImageView when it exists. onClick reads the same extras again on every
 * press: save copies the file to the gallery and reports the media scan result in a toast, and
 * share looks up the list for the current account and hands the image settings to ShareHelper.
 */
package com.sina.mail.list.controller.share

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.View
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.util.FileHelper
import com.sina.lib.common.widget.FixHorizontalDrTextView
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountProxy
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.model.slist.SlistStore
import java.io.File

class ShowScreenshotActivity : BaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Extra keys here must match the reads in onCreate and onClick. The border arguments are
         * stored under marginHor and marginVer, which is where the share branch reads them back.
         */
        fun newIntent(context: Context, slistId: String, path: String, isCut: Boolean, boarderHor: Int, boarderVer: Int): Intent {
            return Intent(context, ShowScreenshotActivity::class.java).apply {
                putExtra("slistId", slistId)
                putExtra("path", path)
                putExtra("isCut", isCut)
                putExtra("marginHor", boarderHor)
                putExtra("marginVer", boarderVer)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_show_screenshot)

        findViewById<AppCompatImageView>(R.id.btnScreenshotBack).setOnClickListener(this)
        findViewById<FixHorizontalDrTextView>(R.id.btnScreenshotSave).setOnClickListener(helper)
        findViewById<FixHorizontalDrTextView>(R.id.btnScreenshotShare).setOnClickListener(helper)

        // If no file exists at the path, setImage is never called and the viewer stays empty with
        // no message shown.
        val filePath = intent.getStringExtra("path") ?: ""
        val file = File(filePath)
        if (file.exists()) {
            findViewById<SubsamplingScaleImageView>(R.id.ivScreenShot).setImage(ImageSource.uri(file.absolutePath))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnScreenshotBack -> {
                onBackPressed()
            }
            R.id.btnScreenshotSave -> {
                val path = intent.getStringExtra("path")
                if (path.isNullOrEmpty()) {
                    showToast(getString(R.string.save_fail))
                } else {
                    try {
                        // The scan listener may run off the main thread, so the toast is posted
                        // through runOnUiThread and skipped entirely when isActive is false. A
                        // null uri means the scan produced no media entry, which is reported as a
                        // failure.
                        FileHelper.copyToGallery(this, path, MediaScannerConnection.OnScanCompletedListener { _, uri ->
                            if (this.isActive) {
                                runOnUiThread {
                                    if (uri != null) {
                                        showToast(getString(R.string.save_success))
                                    } else {
                                        showToast(getString(R.string.save_fail))
                                    }
                                }
                            }
                        })
                    } catch (e: Exception) {
                        showToast(getString(R.string.save_fail))
                    }

                }
            }
            R.id.btnScreenshotShare -> {
                // Both slistId and path are force-unwrapped, so a missing extra throws here. isCut
                // defaults to false and both margins to 0 when absent.
                ShareHelper.share(this, 2,
                        SlistStore.findSlist(intent.getStringExtra("slistId")!!, AccountProxy.getCurrentAccount().id),
                        shareImage = ShareHelper.ShareImage(intent.getStringExtra("path")!!,
                                true, intent.getBooleanExtra("isCut", false),
                                intent.getIntExtra("marginHor", 0), intent.getIntExtra("marginVer", 0)))
            }
        }
    }
}
