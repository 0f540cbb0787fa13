/*
 * Shows the MultiplexImage list from the launch intent as a three-column grid and lets the user
 * select images to save or share. The right title-bar text doubles as the mode flag: 选择 means
 * browse mode and 取消 means select mode, and onClick, onBackPressed and the event handler all
 * branch on it. Selection changes arrive from AlbumDetailAdapter through the
 * ImageSelectionListener callbacks and through an albumRefresh EventBus event, and both update the
 * title and bottom bar. Saving requests storage permission and shows a cancellable progress
 * dialog. An ablumDownloadResule event hides the dialog and returns to browse mode.
 */
package com.sina.mail.list.controller.imagebrowser

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.jelly.mango.MultiplexImage
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.widget.recyclerview.divider.GridDividerItemDecoration
import com.sina.mail.list.R
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.model.event.TypedTagEvent
import com.sina.mail.list.model.transaction.SaveAlbumImageTask
import com.sina.mail.list.utils.ImageUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AlbumDetailActivity : BaseActivity(), AlbumDetailAdapter.ImageSelectionListener {
    /**
     * Comes from the key_image_data extra and is null if the extra is missing, in which case no
     * adapter is created.
     */
    private var imageList : ArrayList<MultiplexImage>? = null

    private var adapter :AlbumDetailAdapter? = null

    /**
     * Snapshot of the adapter's selection, taken again on each save and share tap. saveImages and
     * getSelectedImageUrls assert it is non-null.
     */
    private var selectedImages : ArrayList<MultiplexImage>? = null

    /**
     * Assigned only in saveImages, so the dialog's cancel listener checks isInitialized before
     * using it.
     */
    private lateinit var saveAlbumImageCmd : SaveAlbumImageTask
    /**
     * -1, which is also the default when the extra is absent, opens in browse mode. Any other
     * value is passed to the adapter and opens directly in select mode.
     */
    private var position =  -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_detail)

        imageList = intent.getParcelableArrayListExtra<MultiplexImage>("key_image_data")
        position = intent.getIntExtra("key_image_position", -1)
        initViews()

        // Stays registered until onDestroy, so events posted while another activity is in front
        // still reach this one.
        EventBus.getDefault().register(this)
    }

    fun initViews(){
        findViewById<AppCompatImageView>(R.id.btnTitleBarLeft).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvTitleBarRight).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.save).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.share).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvTitleBarTitle).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvTitleBarRight).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text = "选择"
        findViewById<AppCompatTextView>(R.id.tvTitleBarTitle).text = "${imageList?.size}张图片"
        // Created only when imageList is non-null, which is why every later adapter call is
        // null-safe.
        adapter = imageList?.let { AlbumDetailAdapter(it,this,position) }
        findViewById<RecyclerView>(R.id.albumDetailRecyclerView).adapter = adapter
        // Entering with a position shows the 取消 action and the bottom bar, and setBottomBarVisible
        // hides the back button.
        if (position != -1){
            adapter?.updateSelectMode(true)
            findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text = "取消"
            setBottomBarVisible(true)
        }
        findViewById<RecyclerView>(R.id.albumDetailRecyclerView).layoutManager = GridLayoutManager(this,3)
        findViewById<RecyclerView>(R.id.albumDetailRecyclerView).addItemDecoration(GridDividerItemDecoration(3,3))
        adapter?.setImageSelectionListener(this)
    }

    /**
     * BaseActivity.onClick still runs first. The listener is set on each view in initViews.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.btnTitleBarLeft ->onBackPressed()
            R.id.tvTitleBarRight ->{
                val actionStr = findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text
                // 选择 enters select mode. Any other text, in practice 取消, leaves it.
                if ("选择" == actionStr){
                    adapter?.updateSelectMode(true)
                    findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text = "取消"
                    setBottomBarVisible(true)
                }else{
                    exitEditMode(true)
                }
            }

            // This id is matched against the R class of com.jelly.mango, not this module's R.
            com.jelly.mango.R.id.save ->{
                // Replaces the previous snapshot with a fresh one from the adapter. A null or
                // empty selection stops here with a hint toast.
                selectedImages?.clear()
                selectedImages = adapter?.getSelectedImages()
                if (selectedImages ==null || selectedImages?.size ==0){
                    showToast(resources.getString(R.string.image_album_choose_pic_msg))
                    return
                }
                showLoading(resources.getString(R.string.image_album_loading), true)
                progressDialog.setCanceledOnTouchOutside(false)
                // Cancelling marks the save task canceled only if saveImages has already created
                // it. Otherwise only the toast and hideLoading run.
                progressDialog.setOnCancelListener(object : DialogInterface.OnCancelListener{
                    override fun onCancel(dialog: DialogInterface?) {
                        if (::saveAlbumImageCmd.isInitialized) {
                            saveAlbumImageCmd.setCanceled(true)
                        }
                        showToast(resources.getString(R.string.image_album_download_cancel))
                        hideLoading()
                    }
                })
                // This branch does not call saveImages itself. Saving continues only through the
                // permission flow.
                PermissionHelper.requestStoragePermission(this)
            }
            R.id.share ->{

                shareImages()
            }
        }
    }

    /**
     * Called for each selection change, and the count drives the title and bottom bar through
     * updateTitle.
     */
    override fun onSelectionChanged(itemList: ArrayList<MultiplexImage>) {
        Log.e("图片展示","${itemList.size}")
        updateTitle(itemList.size)
    }

    /**
     * Switches the action text to 取消 if it still reads 选择, then reuses onSelectionChanged for the
     * title and bar.
     */
    override fun onSelectionStarted(itemList: ArrayList<MultiplexImage>) {
        if ("选择" ==
                findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text){
            findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text = "取消"
        }
        onSelectionChanged(itemList)
    }

    /**
     * Opens ImageBrowseActivity at the tapped index with the full list and the adapter's current
     * selection. The !! throws if the adapter is null.
     */
    override fun onItemClick(index: Int, item: MultiplexImage) {
        val imageMedias = imageList?.let {
            ImageBrowseActivity.createIntentWithChecked(this, it,index,false,this.adapter?.getSelectedImages()!!)
        }
        startActivity(imageMedias)

    }

    /**
     * Example: 0 selected out of 12 gives the title 12张图片 and hides the bar, while 3 selected
     * gives 已选中(3) and shows it.
     */
    fun updateTitle(size:Int){
        if (size == 0){
            findViewById<AppCompatTextView>(R.id.tvTitleBarTitle).text = "${imageList?.size}张图片"
            setBottomBarVisible(false)
        }else{
            findViewById<AppCompatTextView>(R.id.tvTitleBarTitle).text = "已选中($size)"
            setBottomBarVisible(true)
        }
    }

    /**
     * The bottom bar and the back button are never visible together: select mode shows the bar,
     * and browse mode shows back.
     */
    fun setBottomBarVisible(visible: Boolean){
        if (visible){
            findViewById<FrameLayout>(R.id.albumDetailBottomLayout).visibility=View.VISIBLE
            findViewById<AppCompatImageView>(R.id.btnTitleBarLeft).visibility = View.GONE
        }else{
            findViewById<FrameLayout>(R.id.albumDetailBottomLayout).visibility=View.GONE
            findViewById<AppCompatImageView>(R.id.btnTitleBarLeft).visibility = View.VISIBLE
        }
    }

    /**
     * In select mode, back returns to browse mode instead of finishing the activity.
     */
    override fun onBackPressed() {
        if ("取消" ==
                findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text){
            exitEditMode(true)
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Runs on the main thread because it changes views. Events are told apart only by their type
     * string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTherEvent(event: TypedTagEvent<*>){
        when(event.type){
            "ablumDownloadResule" ->{
                if (event.success && event.data is String){
                    showToast(event.data as String)
                }
                hideLoading()
                exitEditMode(true)
            }
            "albumRefresh" ->{
                // In browse mode the selection is applied only when it holds at least one image,
                // and applying it also enters select mode. In select mode it is always applied, so
                // an empty selection resets the title through updateTitle(0).
                if (event.success && event.data is CheckedImageSelector ){
                    if ("选择" ==
                            findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text){
                        if ((event.data as CheckedImageSelector).size()>=1){
                            adapter?.updateSelectMode(true)
                            findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text = "取消"
                            onSelectionChanged((event.data as CheckedImageSelector).toList())
                            adapter?.updateSelectedImageItemCollection(event.data as CheckedImageSelector)
                        }
                    }else{
                        onSelectionChanged((event.data as CheckedImageSelector).toList())
                        adapter?.updateSelectedImageItemCollection(event.data as CheckedImageSelector)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A false argument does nothing. True resets the adapter, title, action text and bottom bar to
     * browse mode.
     */
    fun exitEditMode(isNormal: Boolean){
        if (isNormal){
            adapter?.updateSelectMode(false)
            updateTitle(0)
            findViewById<AppCompatTextView>(R.id.tvTitleBarRight).text = "选择"
            setBottomBarVisible(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun shareImages(){
        // Unlike save, this path takes the adapter's selection directly and returns silently only
        // when it is null.
        selectedImages = adapter?.getSelectedImages()
        if (selectedImages == null) return
        // A single image is shared by its own tPath value. Several are joined into one string by
        // SubjectArgUtils.
        if (selectedImages?.size == 1){
            val imageUrl  = selectedImages?.get(0)?.tPath
            ShareHelper.share(this@AlbumDetailActivity, 2,
                    shareImage = ShareHelper.ShareImage(imageUrl!!, false, false,0,0))
        }else{

            // Spreads every selected tPath from getSelectedImageUrls into ImageUtils.join as
            // varargs.
            val shareImages = ImageUtils.join(*getSelectedImageUrls())
            ShareHelper.share(this@AlbumDetailActivity, 2,
                    shareImage = ShareHelper.ShareImage(shareImages, false, false,0,0))
        }
    }

    /**
     * Keeps selection order. Example: two selected images give an array of their two tPath values,
     * first selected first.
     */
    fun getSelectedImageUrls(): Array<String> {
        return Array<String>(selectedImages!!.size) {
            selectedImages!![it].tPath
        }
    }

    /**
     * Stores the task in the field before executing it so the dialog's cancel listener can reach
     * it. Uses the snapshot taken when save was tapped.
     */
    fun saveImages(){
        saveAlbumImageCmd = SaveAlbumImageTask(selectedImages!!)
        saveAlbumImageCmd.execute()
    }

    /**
     * Passes a refused storage permission on to handlePermissionDenied.
     */
    fun onStoragePermissionDenied() {
        handlePermissionDenied()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The base handling runs first, then PermissionHelper gets the request code and grant
        // results.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults)
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context, multiplexImageList: ArrayList<MultiplexImage>,position: Int): Intent {
            return Intent(context, AlbumDetailActivity::class.java).apply {
                putParcelableArrayListExtra("key_image_data",multiplexImageList)
                putExtra("key_image_position",position)
            }
        }

    }

}
