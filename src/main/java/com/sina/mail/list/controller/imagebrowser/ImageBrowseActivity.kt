/*
 * A full-screen pager for browsing MultiplexImage items, with save, share, download-original,
 * jump-to-detail and optional check (selection) controls. onCreate reads the intent extras, wires
 * the views, builds an ImageBrowsePresenter and asks it to load images. setImageBrowse installs
 * the ViewPageAdapter the first time it receives a non-empty list. Page changes keep the adapter's
 * currentPosition, the "n/total" hint, the skip button and the check count in step. Save, download
 * and share pass through the permission helpers, which call back saveImage, downloadOriginal or
 * shareImage. EventBus delivery is active only between onResume and onPause.
 */
package com.sina.mail.list.controller.imagebrowser

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jelly.mango.MultiplexImage
import com.sina.lib.common.BaseActivity
import com.sina.mail.list.R
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.executor.FileDownloadExecutor
import com.sina.mail.list.utils.AttachmentUtils
import com.sina.mail.list.view.CheckView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImageBrowseActivity : BaseActivity(), ViewPager.OnPageChangeListener, com.jelly.mango.view.ImageBrowseView, View.OnClickListener {

    private var viewPager: ViewPager? = null
    private var hintView: TextView? = null
    private var finishView: ImageView? = null
    private var saveView: ImageView? = null
    private var openWithOtherAppView: ImageView? = null
    private var originOrSkipView: TextView? = null
    private lateinit var checkView: CheckView

    private var pageAdapter: ViewPageAdapter? = null
    private var presenter: ImageBrowsePresenter? = null
    /**
     * Set from the "isShowOpenSkipDetail" extra. When true, the origin/skip button gets the
     * list-detail label, and onClick reads that label to choose skipToDetail over downloading.
     */
    private var showSkipDetail = false
    /**
     * Exists only in check mode. Every use goes through ?. so the selection steps do nothing
     * without it.
     */
    private var checkedSelector: CheckedImageSelector? = null
    private var checkImageList: ArrayList<MultiplexImage>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_browse)
        showSkipDetail = intent.getBooleanExtra("isShowOpenSkipDetail", false)
        // Null when the activity was started through createIntent, which leaves check mode off.
        checkImageList = intent.getParcelableArrayListExtra<MultiplexImage>("checkImageList")
        initViews()
        hideActionBar()
        setStatusBarColor()
        initPresenter()
        presenter?.loadImages()
    }

    private fun initViews() {
        viewPager = findViewById<View>(R.id.viewPager) as ViewPager
        hintView = findViewById<View>(R.id.hint) as TextView
        finishView = findViewById<ImageView>(R.id.finish_view_activity)
        saveView = findViewById<View>(com.jelly.mango.R.id.save) as ImageView
        openWithOtherAppView = findViewById<ImageView>(R.id.open_with_other_app)
        originOrSkipView = findViewById<View>(R.id.originOrSkipToDetail) as TextView
        checkView = findViewById(R.id.image_browse_check_view)

        finishView!!.setOnClickListener(this)
        saveView!!.setOnClickListener(this)
        openWithOtherAppView!!.setOnClickListener(this)
        originOrSkipView!!.setOnClickListener(this)

        if (showSkipDetail) {
            originOrSkipView!!.text = resources.getString(R.string.image_detail_look_up_list)
        }

        // Check mode is switched on only when the launch intent carried "checkImageList", as
        // createIntentWithChecked does.
        if (checkImageList != null) {
            checkView.visibility = View.VISIBLE
            checkView.setOnClickListener(this)
            // The view starts checked and countable; the number it shows is filled in later by
            // updateCheckedNum.
            checkView.isChecked = true
            checkView.setCountable(true)
            checkedSelector = CheckedImageSelector(checkImageList)
        }
    }

    private fun hideActionBar() {
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
    }

    private fun setStatusBarColor() {
        com.jelly.mango.util.StatusBarUtils.setStatusBar(this, Color.BLACK)
    }

    fun initPresenter() {
        presenter = ImageBrowsePresenter(this)
    }

    override fun getDataIntent(): Intent {
        return intent
    }

    override fun getMyContext(): Context{
        return this
    }

    /**
     * Throws if called before setImageBrowse has created the adapter.
     */
    override fun getPosition(): Int {
        return pageAdapter!!.currentPosition
    }

    override fun setImageBrowse(images: List<MultiplexImage>?, position: Int) {
        // Runs once: later calls are ignored after the adapter exists, and an empty or null list
        // leaves the pager without an adapter, so getPosition() would throw.
        if (pageAdapter == null && images != null && images.isNotEmpty()) {
            pageAdapter = ViewPageAdapter(this, images)
            if (ImageBrowseConfig.pageListener != null) {
                pageAdapter!!.setListener(ImageBrowseConfig.pageListener)
            }
            // Reads presenter.images rather than the images parameter, so position must be a valid
            // index there as well.
            updateSkipVisibility(position)

            viewPager?.adapter = pageAdapter
            // The page-change listener is added only after currentItem is set, so onPageSelected
            // does not run for the first page. The hint, currentPosition and check count are
            // therefore set by hand here. For example, position 2 of 5 images shows "3/5".
            viewPager?.currentItem = position
            viewPager?.addOnPageChangeListener(this)
            pageAdapter?.currentPosition = position
            hintView?.text = (position + 1).toString() + "/" + images.size
            // 初始化选择框
            updateCheckedNum()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so download results posted while this screen is paused
        // are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(this, requestCode, grantResults)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the "downloadAtt" type is handled; other event types fall through the when and are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: ResultEvent) {
        when (event.type) {
            "downloadAtt" -> {
                run {
                    // A failed or non-list result shows a failure toast. Because run is inline,
                    // the return exits onUpdateEvent itself.
                    val results = event.data as? List<FileDownloadExecutor.DownloadResult>
                    if (!event.success || results == null) {
                        Toast.makeText(this, "下载原图片失败", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (results.isNotEmpty()) {
                        // Only the first result is examined. Its key is split on commas, and the
                        // first two parts are the ids passed to findElementByAttId; a key with
                        // fewer than two parts is ignored.
                        val keys = results[0].key.split(",")
                        if (results[0].success && keys.size >= 2) {
                            // Returns silently when no stored element matches the ids.
                            val element = SlistStore.findElementByAttId(keys[0], keys[1])?: return
                            pageAdapter?.updateImagePath(element.attUuid, element.uuid, AttachmentUtils.resolveFile(element).absolutePath)
                            // Rechecks the button for the page now shown, which may not be the
                            // page whose download just finished.
                            updateSkipVisibility(getPosition())
                        }
                    }
                }
            }
        }
    }

    fun updateSkipVisibility(position: Int) { //页面切换的时候判断一下是否需要显示原图/跳转按钮
        // Throws if position is outside presenter.images.
        val image = presenter!!.images[position]
        // Shown when either oPath or rootUuid is non-empty and isLoading is false; otherwise the
        // button is hidden.
        val show = (!TextUtils.isEmpty(image.oPath) || !TextUtils.isEmpty(image.rootUuid)) && !image.isLoading
        originOrSkipView!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Keeps the adapter position, the "n/total" hint, the optional browse listener, the skip
     * button and the check count in step with the newly selected page.
     */
    override fun onPageSelected(position: Int) {
        pageAdapter?.currentPosition = position
        hintView?.text = (position + 1).toString() + "/" + presenter!!.images.size
        if (ImageBrowseConfig.browseListener != null) {
            ImageBrowseConfig.browseListener?.select(position)
        }
        updateSkipVisibility(position)
        // 更新selectedNum
        updateCheckedNum()
    }

    /**
     * Once scrolling settles on a page other than the adapter's lastPosition, loading for
     * lastPosition is cancelled.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (pageAdapter?.lastPosition != viewPager?.currentItem) {
                pageAdapter?.cancelLoading(pageAdapter!!.lastPosition)
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == com.jelly.mango.R.id.save) {
            requestSavePermission(this)
        } else if (id == R.id.originOrSkipToDetail) {
            // The label set in initViews when showSkipDetail is true routes to skipToDetail. Any
            // other label starts the permission-gated download of the original.
            if (originOrSkipView!!.text == resources.getString(R.string.image_detail_look_up_list)) {
                skipToDetail()
            } else {
                requestDownloadPermission(this)
            }

        } else if (id == R.id.finish_view_activity) {
            finish()
        } else if (id == R.id.open_with_other_app) {
            requestSharePermission(this)
        } else if (id == R.id.image_browse_check_view) {
            // Toggles the current image: it is removed if already selected and added otherwise,
            // then the shown count is refreshed.
            val image = presenter?.currentImage
            checkedSelector?.let {
                if (it.containsImage(image)) {
                    it.removeImage(image)
                } else {
                    it.addImage(image)
                }
            }
            updateCheckedNum()
        }
    }

    /**
     * Called by the permission helpers, either at once when the permission is held or after the
     * user grants it.
     */
    fun saveImage() {
        presenter?.saveCurrentImage()
    }

    /**
     * Reached only through requestDownloadPermission or a granted REQUEST_DOWNLOAD result.
     */
    fun downloadOriginal() {
        pageAdapter?.cacheCurrentImage()
    }

    /**
     * Opens the edit screen for the image's rootUuid and closes this browser. When there is no
     * current image, it shows an error toast instead.
     */
    fun skipToDetail() {
        val image = presenter?.currentImage
        if (image != null) {
            startActivity(SlistEditActivity.createIntentForImage(this, image.rootUuid, image))
            finish()
        } else {
            showToast(getString(R.string.image_detail_skip_positon_error))
        }
    }

    fun updateCheckedNum() {
        // Shows the current image's index within the selection; nothing happens outside check
        // mode.
        checkedSelector?.let { checkView.setCheckedNum(it.indexOfImage(presenter!!.currentImage)) }
    }

    fun shareImage() {
        // Shares the tPath of the page at the adapter's current position.
        val tPath = presenter!!.images[pageAdapter!!.currentPosition].tPath
        ShareHelper.share(this, 2,
                shareImage = ShareHelper.ShareImage(tPath, false, false, 0, 0))
    }

    fun onPermissionDenied() {
        showMissingPermission()
    }

    /**
     * In check mode, posts the selection in a TypedTagEvent tagged "albumRefresh". Resetting the
     * shared browseListener means a later browser's onPageSelected skips it unless it is set
     * again.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkedSelector?.let { EventBus.getDefault().post(TypedTagEvent("albumRefresh", "", true, it)) }
        ImageBrowseConfig.browseListener = null
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context, images: List<MultiplexImage>, position: Int, isShowOpenSkipDetail: Boolean): Intent {
            val intent = Intent(context, ImageBrowseActivity::class.java)
            intent.putParcelableArrayListExtra("images", images as ArrayList<out Parcelable>)
            intent.putExtra("position", position)
            intent.putExtra("isShowOpenSkipDetail", isShowOpenSkipDetail)
            return intent
        }

        /**
         * Same as createIntent, plus the selection list that turns check mode on; that list must
         * also be an ArrayList at runtime.
         */
        fun createIntentWithChecked(context: Context, images: List<MultiplexImage>, position: Int, isShowOpenSkipDetail: Boolean, imagesCheckedList: List<MultiplexImage>): Intent {
            val intent = Intent(context, ImageBrowseActivity::class.java)
            intent.putParcelableArrayListExtra("images", images as ArrayList<out Parcelable>)
            intent.putParcelableArrayListExtra("checkImageList", imagesCheckedList as ArrayList<MultiplexImage>)
            intent.putExtra("position", position)
            intent.putExtra("isShowOpenSkipDetail", isShowOpenSkipDetail)
            return intent
        }
    }
}
