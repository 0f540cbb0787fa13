/*
 * Runs the editor for a single slist, either an existing one identified by a uuid extra or a new
 * one created under a subject id. SlistAdapter owns the list data, saving and image handling. The
 * activity reports back through SlistCallback, and the `mode` field gates autosave, back
 * navigation and share dispatch. EventBus delivers screenshot, delete, subject-save, sync and
 * popup events, each filtered against the current slist uuid or the account id. Sharing takes a
 * fixed path: pick a share item, set mode 2, save the slist, then onSaveSucceeded picks the share
 * action from the remembered item.
 */
package com.sina.mail.list.controller.slist

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.helper.ItemTouchHelper
import android.support.v4.content.ContextCompat
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.jelly.mango.MultiplexImage
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.BaseApp
import com.sina.lib.common.util.DimenUtil
import com.sina.lib.common.util.ImagePicker
import com.sina.lib.common.util.KeyboardManager
import com.sina.lib.common.util.KeyboardUtils
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.FixHorizontalDrTextView
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.ShareImageHelper
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.SlistSyncTask
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.binding.ActivitySlistEditBinding
import com.sina.mail.list.controller.PopupManager
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.controller.share.ShowScreenshotActivity
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.utils.ImageUtils
import com.sina.mail.list.view.FocusListener
import com.sina.mail.list.view.SimpleItemTouchHelperCallback
import com.sina.mail.list.view.SwitcherHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives focus changes, picked images, keyboard show and hide, and type-switch selections.
 * Clicks are routed to it through setOnClickListener(this), so the base class must accept a
 * View.OnClickListener.
 */
class SlistEditActivity : BaseActivity(), ViewTreeObserver.OnGlobalFocusChangeListener,
        ImagePicker.ResultCallback,
        KeyboardManager.KeyboardListener,
        SwitcherHelper.SwitcherListener {
    /**
     * Intent factories. onCreate treats a "uuid" extra as "open existing" and its absence as
     * "create new under createSubjectId".
     */
    companion object Constants {
        /**
         * Leaves out "uuid", so onCreate takes the create branch and reads this subject id;
         * without an argument the subject is "inbox".
         */
        fun createIntentForSubject(context: Context, subjectId: String = "inbox"): Intent {
            val intent = Intent(context, SlistEditActivity::class.java)
            intent.putExtra("createSubjectId", subjectId)
            return intent
        }

        /**
         * A null or empty uuid is left out of the intent. The editor then takes the create branch,
         * and createSubjectId is absent, so that branch gets a null subject id.
         */
        fun createIntentForUuid(context: Context, uuid: String?): Intent {
            val intent = Intent(context, SlistEditActivity::class.java)
            if (uuid?.isNotEmpty() == true) {
                intent.putExtra("uuid", uuid)
            }
            return intent
        }

        /**
         * The cast to Parcelable picks the Parcelable putExtra overload; onCreate reads it back
         * under the same "k_image" key.
         */
        fun createIntentForImage(context: Context, uuid: String?, multiplex: MultiplexImage): Intent {
            val intent = Intent(context, SlistEditActivity::class.java)
            if (uuid?.isNotEmpty() == true) {
                intent.putExtra("uuid", uuid)
            }
            intent.putExtra("k_image", multiplex as Parcelable)
            return intent
        }
    }

    private lateinit var binding: ActivitySlistEditBinding
    private lateinit var adapter: SlistAdapter
    private lateinit var keyboardManager: KeyboardManager
    private lateinit var account: Folder
    private lateinit var switcherHelper: SwitcherHelper
    private var toolbarHeightPx: Int = 0
    private var bottomBarHeightPx: Int = 0
    /**
     * 0 until the slist is loaded, 1 while editing, 2 after a share item is chosen, 3 after
     * deletion is confirmed; autosave and the back check act only in 1.
     */
    private var mode: Int = 0
    /**
     * Set while images are still being added; onBackPressed returns early while it is true.
     */
    private var forbiddenBack: Boolean = false
    /**
     * The localized label of the chosen share action, compared against string resources in
     * onSaveSucceeded and onSyncEvent.
     */
    private var shareItem: String? = null
    /**
     * True from startMaking until the "screenshot" event arrives; it stops the adapter's load
     * callbacks from replacing the "making" overlay.
     */
    private var making = false
    /**
     * The element behind a MultiplexImage extra; it must be resolved before initEditor because the
     * existing-slist adapter constructor receives it.
     */
    private var multiplexElement: MailElement? = null

    /**
     * Read once per instance from application resources; it caps both the add-image button and the
     * count passed to the picker.
     */
    private val maxImgCount = BaseApp.getInstance().resources.getInteger(R.integer.max_img_count)
    private val commonMargin = SlistApp.getInstance().resources.getDimensionPixelSize(R.dimen.commonMargin)

    /**
     * Created on first use, so the picker and its callback exist only once images are requested or
     * a picker result arrives.
     */
    private val filePicker: ImagePicker by lazy {
        val picker = ImagePicker(this, "com.sina.mail.list.fileprovider")
        picker.setCallback(this)
        picker
    }

    /**
     * Determinate progress dialog; the initial maximum of 10 is overwritten by setMaxProgress on
     * every onImageProgress call.
     */
    private val addImgDialog: MaterialDialog by lazy {
        MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .progress(false, 10, true)
                .build()
    }


    /**
     * The order is fixed. The element lookup precedes initEditor, which builds the adapter.
     * initEditor precedes setListeners, which needs switcherHelper. EventBus registers last,
     * because every handler dereferences the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slist_edit)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_slist_edit)
        toolbarHeightPx = DimenUtil.dp2px(this, 66f)
        bottomBarHeightPx = DimenUtil.dp2px(this, 59f)
        account = AccountService.getDefaultAccount()

        val uuid = intent.getStringExtra("uuid")
        // No factory in this class sets these two extras; when they are absent the paths are null
        // and compression defaults to true.
        val imgPaths = intent.getStringArrayListExtra("firstImgPaths")
        val compressImg = intent.getBooleanExtra("firstImgCompress", true)
        val image = intent.getParcelableExtra<MultiplexImage>("k_image")
        if (image?.rootUuid != null) {
            val rootUuid = image.rootUuid
            val elementUuid = image.elementUuid
            // If the element is not found, the !! throws during onCreate, so the extra must point
            // at a stored element.
            multiplexElement = SlistStore.findElement(elementUuid, rootUuid)!!
        }

        initEditor(uuid, imgPaths, compressImg)
        setListeners()
        keyboardManager = KeyboardManager(this)
        EventBus.getDefault().register(this)
    }

    /**
     * Starts in mode 0 with every button disabled; they come on only in onSlistLoaded, so nothing
     * can be edited, shared or saved before the data exists.
     */
    private fun initEditor(uuid: String?, imgPaths: MutableList<String>?, compressImg: Boolean) {
        setupBottomBar()
        mode = 0
        setButtonsEnabled(false)
        val lm = LinearLayoutManager(this)
        findViewById<AppCompatImageView>(R.id.slistEditSave).isEnabled = false
        findViewById<RecyclerView>(R.id.rvSlistEdit).layoutManager = lm
        findViewById<RecyclerView>(R.id.rvSlistEdit).setHasFixedSize(true)
        (findViewById<RecyclerView>(R.id.rvSlistEdit).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // load or create slist
        val callback = object : SlistAdapter.SlistCallback {
            // Skipped while making, so a refresh during screenshot generation does not replace the
            // "making" overlay.
            override fun onSlistRefreshed() {
                if (!making) showLoading(R.string.loading, true)
            }

            override fun onLoadFinished() {
                if (!making) hideLoading()
            }

            // setButtonsEnabled(true) turns save on, and the next line turns it back off when the
            // slist has no elements; swapping them would leave save enabled on an empty list.
            override fun onSlistLoaded(slist: ThreadSummary) {
                mode = 1
                setButtonsEnabled(true)
                findViewById<AppCompatImageView>(R.id.slistEditSave).isEnabled =
                        !ThreadSummary.isEmpty(slist.getElements())
                val subjectId = slist.subjectId
                loadSubjectById(subjectId, slist.authorId)
            }

            override fun onSlistError(message: String?) {
                hideLoading()
                showToast(message)
            }

            // Save stays disabled before loading (mode 0), even if content appears.
            override fun onEmptyStateChanged(isNotEmpty: Boolean) {
                findViewById<AppCompatImageView>(R.id.slistEditSave).isEnabled = mode == 1 && isNotEmpty
            }

            // Every save hides the toolbar. Only a save started by handlePopupAction (mode 2) goes
            // on to share, and the action is chosen by matching shareItem against the four labels
            // it accepts there.
            override fun onSaveSucceeded() {
                findViewById<LinearLayout>(R.id.slistEditToolBar).visibility = View.GONE
                if (mode != 2) return
                val curClick = shareItem
                if (curClick == getString(R.string.share_slist_url)) {
                    ShareHelper.share(this@SlistEditActivity, 0, adapter.getGDSlist())
                } else if (curClick == getString(R.string.share_zip)) {
                    ShareHelper.share(this@SlistEditActivity, 3, adapter.getGDSlist())
                } else if (curClick == getString(R.string.share_long_img)) {
                    this@SlistEditActivity.saveWithCheck()
                } else if (curClick == getString(R.string.share_text)) {
                    ShareHelper.share(this@SlistEditActivity, 5, adapter.getGDSlist())
                }
            }

            // The positive button reloads through forceRefresh under a loading overlay. The
            // negative button first offers deletion when only a title is left, and otherwise saves
            // with the true flag.
            override fun onSlistConflict() {
                currentDialog = MaterialDialog.Builder(this@SlistEditActivity)
                        .canceledOnTouchOutside(false)
                        .title(getString(R.string.conflict_title))
                        .content(getString(R.string.slist_conflict_tips))
                        .positiveText(R.string.save_remote_version)
                        .negativeText(R.string.save_local_version)
                        .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                            showLoading(R.string.loading, true)
                            adapter.forceRefresh()
                        })
                        .onNegative(MaterialDialog.SingleButtonCallback { _, _ ->
                            if (!showEmptySlistDialog()) {
                                adapter.saveSlist(true)
                            }
                        })
                        .show()
            }

            override fun onAllElementsRemoved() {
                findViewById<LinearLayout>(R.id.slistEditToolBar).visibility = View.GONE
            }

            // The dialog stays up and back navigation is blocked only while total is greater
            // than done. When done reaches total, the buttons are re-enabled
            // and the dialog is dismissed.
            override fun onImageProgress(total: Int, done: Int) {
                // For example, total 3 and done 1 give loading true: buttons off, back blocked,
                // dialog at 1 of 3. At total 3 and done 3 it all reverts. setMaxProgress runs on
                // every call, so a total that changes between calls is picked up.
                val loading = total > done
                setButtonsEnabled(!loading)
                forbiddenBack = loading
                addImgDialog.setMaxProgress(total)
                addImgDialog.setProgress(done)
                if (loading) {
                    if (!addImgDialog.isShowing) {
                        addImgDialog.show()
                    }
                } else {
                    if (addImgDialog.isShowing) {
                        addImgDialog.dismiss()
                    }
                }
            }
        }

        // Existing slists also receive the RecyclerView and the multiplex element; new ones
        // receive the first image paths and the compression flag instead.
        if (uuid != null) {
            adapter = SlistAdapter(account, uuid, true, callback, multiplexElement, findViewById(R.id.rvSlistEdit))
        } else {
            val subjectId = intent.getStringExtra("createSubjectId")
            adapter = SlistAdapter(account, subjectId, true, callback, imgPaths, compressImg)
        }

        findViewById<RecyclerView>(R.id.rvSlistEdit).adapter = adapter
        // Drag and swipe handling is delegated to the adapter through the callback, on the same
        // RecyclerView.
        val callbackTouch = SimpleItemTouchHelperCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callbackTouch)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.rvSlistEdit))

        adapter.focusListener = object : FocusListener {
            // The position must have a bound view holder; a null holder or one of another type
            // makes the cast throw. A focused element starts a drag and reveals the editing
            // toolbar.
            override fun onFocus(position: Int) {
                val holder = findViewById<RecyclerView>(R.id.rvSlistEdit)
                        .findViewHolderForAdapterPosition(position)
                itemTouchHelper.startDrag(holder as SlistElementVH)
                findViewById<LinearLayout>(R.id.slistEditToolBar).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs before setButtonsEnabled and setListeners, because it creates switcherHelper, which
     * setListeners uses.
     */
    private fun setupBottomBar() {
        val margin = resources.getDimensionPixelSize(R.dimen.commonMargin)
        binding.root.findViewById<ConstraintLayout>(R.id.slistBottomBar).setBackgroundColor(Color.WHITE)
        val subjectView = binding.root.findViewById<FixHorizontalDrTextView>(R.id.btnSlistSubject)
        val shareView = binding.root.findViewById<AppCompatImageView>(R.id.btnSlistShare)
        val moreView = binding.root.findViewById<AppCompatImageView>(R.id.btnSlistMore)

        // The same params variable is reused for two views: start margin on the subject button,
        // end margin on the more button.
        var lp = subjectView.layoutParams as ViewGroup.MarginLayoutParams
        lp.marginStart = margin
        subjectView.layoutParams = lp
        lp = moreView.layoutParams as ViewGroup.MarginLayoutParams
        lp.marginEnd = margin
        moreView.layoutParams = lp
        shareView.setColorFilter(ContextCompat.getColor(this, R.color.iconNormal))
        moreView.setColorFilter(ContextCompat.getColor(this, R.color.iconNormal))
        // set the element type each switch stands for
        findViewById<AppCompatCheckBox>(R.id.slistEditSwitchTextOrCB)
                .setTag(R.id.slist_type_switch_tag_key, 3)

        findViewById<AppCompatCheckBox>(R.id.slistEditSwitchHeader)
                .setTag(R.id.slist_type_switch_tag_key, 2)

        findViewById<AppCompatCheckBox>(R.id.slistEditSwitchUl)
                .setTag(R.id.slist_type_switch_tag_key, 5)
        val boxs = arrayOf(
                findViewById<AppCompatCheckBox>(R.id.slistEditSwitchTextOrCB),
                findViewById<AppCompatCheckBox>(R.id.slistEditSwitchHeader),
                findViewById<AppCompatCheckBox>(R.id.slistEditSwitchUl)
        )
        // The three boxes are handed over as varargs; selections come back through onSelected and
        // onNoneSelected once setListeners registers this activity.
        switcherHelper = SwitcherHelper(*boxs)
    }

    /**
     * The subject is looked up for the slist author's id; an unknown subject leaves the current
     * binding unchanged.
     */
    private fun loadSubjectById(subjectId: String, accountId: Long) {
        val subject = SubjectRepository.findSubjectBySid(subjectId, accountId)
        subject?.let { bindSubject(it) }
    }

    private fun bindSubject(subject: Mailbox) {
        binding.model = subject
        // Applies the new model at once rather than on the next frame, so the subject view is
        // already updated when this returns.
        binding.executePendingBindings()
    }

    /**
     * This also covers save, so any caller passing true must re-check emptiness afterwards, as
     * onSlistLoaded does.
     */
    private fun setButtonsEnabled(enabled: Boolean) {
        findViewById<AppCompatImageView>(R.id.slistEditAddImg).isEnabled = enabled
        findViewById<AppCompatImageView>(R.id.slistEditAddAlert).isEnabled = enabled
        binding.root.findViewById<FixHorizontalDrTextView>(R.id.btnSlistSubject).isEnabled = enabled
        binding.root.findViewById<AppCompatImageView>(R.id.btnSlistShare).isEnabled = enabled
        binding.root.findViewById<AppCompatImageView>(R.id.btnSlistMore).isEnabled = enabled
        findViewById<AppCompatImageView>(R.id.slistEditSave).isEnabled = enabled
    }

    private fun setListeners() {
        findViewById<RelativeLayout>(R.id.slistEditRoot).viewTreeObserver.addOnGlobalFocusChangeListener(this)
        // a single tap on the empty area of the list is passed to the adapter
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                adapter.onEnterPressed()
                return true
            }
        })

        findViewById<RecyclerView>(R.id.rvSlistEdit).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // The detector only sees events that hit no child, and returning false never steals
            // the gesture, so taps on elements still reach them.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (rv.findChildViewUnder(e.x, e.y) == null) {
                    detector.onTouchEvent(e)
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

        })
        // set clicks for buttons
        binding.root.findViewById<FixHorizontalDrTextView>(R.id.btnSlistSubject).setOnClickListener(this)
        binding.root.findViewById<AppCompatImageView>(R.id.btnSlistShare).setOnClickListener(this)
        binding.root.findViewById<AppCompatImageView>(R.id.btnSlistMore).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.slistEditAddImg).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.slistEditAddAlert).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.btnSlistEditBack).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.slistEditSave).setOnClickListener(this)

        switcherHelper.setListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Uses the same path as the system back key, so the image-progress and empty-slist
            // checks apply.
            R.id.btnSlistEditBack -> {
                onBackPressed()
            }
            R.id.btnSlistShare -> {
                // Each popup is keyed by a tag string; that tag returns in BottomPopup.PopupEvent
                // and selects the branch in handlePopupAction or openSubjectPicker.
                PopupManager.showPopup(this, "slistShareActionTag", {
                    PopupManager.createSharePopup(adapter.getGDSlist().uuid, this)
                })
            }
            R.id.btnSlistMore -> {
                PopupManager.showPopup(this, "slistActionTag", {
                    PopupManager.createMorePopupSkipFirst(adapter.getGDSlist().uuid, this)
                })
            }
            R.id.slistEditSave -> {
                keyboardManager.hideKeyboard(this)
                adapter.saveSlist()
            }
            R.id.btnSlistSubject -> {
                PopupManager.showPopup(this, "subjectPickTag", {
                    PopupManager.createSubjectPickPopup(adapter.getGDSlist().uuid,
                            account.id, adapter.getGDSlist().subjectId)
                })
            }
            R.id.slistEditAddImg -> {
                // With a limit of 9 and 9 images already present the toast shows; at 8 the
                // permission-checked camera flow starts.
                if (adapter.imageCount >= maxImgCount) {
                    showToast(getString(R.string.img_count_reach_max_tips))
                } else {
                    showCameraWithCheck()
                }
            }
        }
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (newFocus?.id) {
            // Enables the type switches and selects the one whose tag equals the focused element's
            // type; with no focused element the type 0 is used, which none of the three tags
            // carries.
            R.id.etElementContent -> {
                switcherHelper.setAllEnabled(true)
                val focusedElement = adapter.getFocusedElement()
                val type = focusedElement?.type ?: 0
                switcherHelper.selectByTag(type, R.id.slist_type_switch_tag_key)
                showKeyboardFor(newFocus as EditText, false)
            }
            R.id.etAlert -> {
                switcherHelper.setAllEnabled(false)
                showKeyboardFor(newFocus as EditText, false)
            }
            // An image node gets focus without text input, so the switches are disabled and the
            // keyboard is hidden.
            R.id.ivImgNode -> {
                switcherHelper.setAllEnabled(false)
                hideKeyboard()
            }
            else -> {
                switcherHelper.setAllEnabled(false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event: TagEvent) {
        // Each branch first checks that the event concerns this slist or this account and returns
        // otherwise, because the bus is shared across screens.
        when (event.type) {
            "screenshot" -> {
                if (event.tag != adapter.getGDSlist().uuid) {
                    return
                }

                // Undoes what startMaking set, whether the shot succeeded or failed.
                adapter.editMode = false
                hideLoading()
                making = false
                if (event.success) {
                    @Suppress("UNCHECKED_CAST")
                    val pair = event.data as Pair<String, Boolean>
                    val intent = ShowScreenshotActivity.newIntent(this,
                            adapter.getGDSlist().uuid,
                            pair.first,
                            pair.second,
                            commonMargin,
                            commonMargin)
                    startActivity(intent)
                } else {
                    showToast(event.data as String)
                }

            }
            "localSlistDelete" -> {
                // The tag is the account id as text; the data is a list of deleted uuids, and the
                // editor closes once it finds its own.
                if (event.tag != account.id.toString()) {
                    return
                }

                val data = event.data
                if (event.success && data is List<*>) {
                    for (id in data) {
                        if (id == adapter.getGDSlist().uuid) {
                            onBackPressed()
                            return
                        }
                    }
                }
            }
            "localSubjectSave" -> {
                val data = event.data
                if (event.success && data is TransactionController.SubjectResult) {
                    val subject = data.subject
                    val oldFolderName = data.message
                    if (data.success) {
                        val folderId = subject.sid
                        // The subject is rebound when its sid matches the slist's current subject,
                        // or when the result message equals this slist's uuid.
                        if (folderId == adapter.getGDSlist().subjectId || adapter.getGDSlist().uuid == oldFolderName) {
                            bindSubject(subject)
                            adapter.setSubjectId(subject.sid)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: ResultEvent) {
        // Ignored before the first load, since the adapter has no loaded slist to compare against
        // yet.
        if (mode == 0) return
        when (event.type) {
            "uploadSlist" -> {
                if (event.tag == adapter.getGDSlist().uuid && event.success) ensureUuidExtra()
            }
            "downloadAtt" -> {
                val realUuid = adapter.getGDSlist().uuid
                // The tag splits into parts; the first must equal the slist uuid. The screenshot
                // is taken only when the second part is empty, the screen is resumed and the
                // long-image share is pending. This continues the path started by startMaking for
                // saved accounts.
                val pair = ImageUtils.splitAttTag(event.tag as String)
                if (pair[0] == realUuid) {
                    val data = event.data
                    if (data is List<*> && !data.isEmpty()) {
                        ensureUuidExtra()
                    }
                    if (isResumed && pair[0] == realUuid && pair[1].isEmpty()
                            && getString(R.string.share_long_img) == shareItem) {
                        ShareImageHelper.shot(
                                findViewById(R.id.rvSlistEdit),
                                adapter.getGDSlist(), commonMargin,
                                commonMargin, -1)
                    }
                }
            }
        }
    }

    /**
     * onCreate reads "uuid" from the intent. Storing it here makes a recreated activity reopen
     * this slist instead of creating a new one. The adapter refresh then shows the synced data.
     */
    private fun ensureUuidExtra() {
        if (intent.getStringExtra("uuid").isNullOrEmpty()) {
            intent.putExtra("uuid", adapter.getGDSlist().uuid)
        }

        adapter.refresh()
    }

    private fun hideKeyboard() {
        if (keyboardManager.isKeyboardShown) {
            KeyboardUtils.hideSoftKeyboard(this)
        }
    }

    private fun showKeyboardFor(view: EditText, viewShowed: Boolean) {
        if (!keyboardManager.isKeyboardShown) {
            KeyboardUtils.showSoftInput(this, view, viewShowed)
        }
    }

    /**
     * A focused position of -1 or higher is accepted, lower values abort. For example, with a
     * limit of 9 and 4 images the picker may return up to 5.
     */
    fun addImage() {
        val focusPosition = adapter.getFocusedPosition(true)
        if (focusPosition >= -1) {
            // The insert position is stored before the picker opens, because the result arrives
            // later through onActivityResult and onImagesPicked.
            SlistUITempCache.instance.setPendingPosition(focusPosition)
            filePicker.openPicker(maxImgCount - adapter.imageCount, true)
        }
    }

    fun onCameraPermissionDenied() {
        showMissingPermission()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onPermissionsResult(requestCode, grantResults)
    }

    /**
     * Every result is handed to the picker, which calls onImagesPicked for its own requests.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        filePicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onImagesPicked(paths: List<String>, compressImg: Boolean) {
        // The pending position is consumed here. The adapter receives the inverse of the picker's
        // compression flag, while the constructor path passes firstImgCompress unchanged.
        adapter.addImages(SlistUITempCache.instance.consumePendingPosition(), paths, !compressImg)
    }

    override fun onSelected(buttonView: CompoundButton) {
        // A missing or non-Int tag falls back to 0, the same type onNoneSelected sets.
        adapter.setElementType(buttonView.getTag(R.id.slist_type_switch_tag_key) as? Int ?: 0)
    }

    override fun onNoneSelected() {
        adapter.setElementType(0)
    }

    override fun onKeyboardShow(position: Int) {
        findViewById<LinearLayout>(R.id.slistEditToolBar).visibility = View.VISIBLE
    }

    override fun onKeyboardHide() {
        // Focus moves to the root only when an EditText held it. The resulting focus change hits
        // the else branch of onGlobalFocusChanged and disables the type switches.
        val v = findViewById<RelativeLayout>(R.id.slistEditRoot).findFocus()
        if (v != null && v is EditText) {
            focusRoot()
        }
    }

    private fun focusRoot() {
        // This moves focus only if the root view is focusable; otherwise focus stays where it is.
        findViewById<RelativeLayout>(R.id.slistEditRoot).requestFocus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPopupEvent(event: BottomPopup.PopupEvent) {
        // Events for other slists, or events arriving while this screen is not in front, are
        // dropped, because popups post on the shared bus.
        if (!isResumed) return
        if (event.target == adapter.getGDSlist().uuid) {
            when (event.type) {
                "itemClick" -> {
                    handlePopupAction(event.tag, event.target, event.payload)
                }
                "itemPicked" -> {
                    onBottomPopupPicked(event.tag, event.target, event.position, event.payload)
                }
                "popupCloseClick" -> {
                    openSubjectPicker(event.tag, event.target)
                }
            }
        }
    }

    private fun handlePopupAction(tag: String, target: String, payload: String?) {
        if (tag == "slistActionTag") {
            if (payload == getString(R.string.move_to_other_sub)) {
                PopupManager.showPopup(this, "subjectPickTag", {
                    // The !! requires the target slist to be stored; its current subject
                    // preselects the picker.
                    val slist = SlistStore.fetchSlist(target, account.id)!!
                    PopupManager.createSubjectPickPopup(target, account.id, slist.subjectId)
                })
            } else if (payload == getString(R.string.delete)) {
                currentDialog = MaterialDialog.Builder(this)
                        .title(getString(R.string.delete_title, getString(R.string.slist)))
                        .content(getString(R.string.delete_confirm_tips, ""))
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                            mode = 3
                            TransactionController.removeSlist(target, account)
                        })
                        .show()
            }
        } else if (tag == "slistShareActionTag") {
            if (payload == getString(R.string.share_slist_url)
                    || payload == getString(R.string.share_zip)
                    || payload == getString(R.string.share_long_img)
                    || payload == getString(R.string.share_text)) {
                // Only the four accepted labels enter mode 2; the save that follows ends in
                // onSaveSucceeded, which runs the chosen share.
                mode = 2
                shareItem = payload
                adapter.saveSlist()
            }
        }
    }

    /**
     * making and editMode stay set until the "screenshot" event clears them. An unsaved account is
     * shot directly; otherwise attachments are synced first, and onSyncEvent takes the shot once
     * the matching download result arrives.
     */
    fun startMaking() {
        showLoading(getString(R.string.making), false)
        making = true
        adapter.editMode = true
        if (account.isUnsaved) {
            ShareImageHelper.shot(findViewById(R.id.rvSlistEdit),
                    adapter.getGDSlist(), commonMargin, commonMargin, -1)
        } else {
            SlistSyncTask.syncSlistAttachment(account, adapter.getGDSlist().uuid)
        }
    }

    fun onStoragePermissionDenied() {
        showMissingPermission()
    }

    private fun onBottomPopupPicked(tag: String, target: String, position: Int, payload: String?) {
        // The payload is the picked subject id. The binding and the adapter are updated together,
        // then the popup fragment found by tag is dismissed.
        if (payload != null) {
            loadSubjectById(payload, adapter.getGDSlist().authorId)
            adapter.setSubjectId(payload)
            val popup = supportFragmentManager.findFragmentByTag(tag) as? BottomPopup
            popup?.dismiss()
        }
    }

    private fun openSubjectPicker(tag: String, target: String) {
        // Only a close click on the subject-edit popup reopens the subject picker for this slist.
        if (tag == "subjectEditTag") {
            PopupManager.showPopup(this, "subjectPickTag", {
                PopupManager.createSubjectPickPopup(adapter.getGDSlist().uuid,
                        account.id, adapter.getGDSlist().subjectId
                )
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // mode is not saved, so a recreated activity starts again in mode 0 and waits for the new
        // load.
        outState?.putBoolean("forbiddenBack", forbiddenBack)
        outState?.putString("curShareItemKey", shareItem)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState == null) return
        forbiddenBack = savedInstanceState.getBoolean("forbiddenBack")
        shareItem = savedInstanceState.getString("curShareItemKey")
    }

    override fun onRestart() {
        super.onRestart()
        // Returning from another screen, for example after sharing in mode 2, restores mode 1 so
        // autosave and the back check work again; mode 0 is left as is.
        if (mode != 0) {
            mode = 1
        }
    }

    override fun onResume() {
        super.onResume()
        adapter.attachRecyclerView(findViewById(R.id.rvSlistEdit))
        keyboardManager.addListener(this)
    }

    override fun onPause() {
        // Autosave runs only while editing, not during a pending share (2), after deletion (3) or
        // before loading (0).
        if (mode == 1) {
            adapter.saveSlist()
        }
        if (keyboardManager.isKeyboardShown) {
            // Called directly because the listener is removed two lines later and would miss the
            // hide callback.
            onKeyboardHide()
            keyboardManager.hideKeyboard(this)
        }
        keyboardManager.removeListener(this)
        adapter.onDragEndPlaceholder()
        super.onPause()
    }

    override fun onBackPressed() {
        // While images are being added, back does nothing at all.
        if (forbiddenBack) return
        if (mode == 1) {
            // In mode 1, if the slist is still stored, an empty-slist dialog replaces navigation;
            // otherwise, or in any other mode, the activity closes normally.
            if (SlistStore.fetchSlist(adapter.getGDSlist().uuid, account.id) != null) {
                if (!showEmptySlistDialog()) {
                    super.onBackPressed()
                }
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Returns true when the dialog was shown, so callers skip their own save or close. Yes removes
     * the slist, and the resulting delete event closes the editor. No only dismisses the dialog.
     */
    private fun showEmptySlistDialog(): Boolean {
        if (adapter.hasOnlyTitle()) {
            currentDialog = MaterialDialog.Builder(this)
                    .canceledOnTouchOutside(false)
                    .content(getString(R.string.empty_slist_to_save_tips))
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                        val uuid = adapter.getGDSlist().uuid
                        TransactionController.removeSlist(uuid, account)
                    })
                    .show()
            return true
        }
        return false
    }

    override fun onDestroy() {
        // Everything that onCreate and setListeners registered is released here, so the destroyed
        // activity gets no further events or callbacks.
        adapter.unregisterEventBus()
        findViewById<RelativeLayout>(R.id.slistEditRoot)
                .viewTreeObserver.removeOnGlobalFocusChangeListener(this)

        EventBus.getDefault().unregister(this)
        filePicker.detach()
        super.onDestroy()
    }
}
