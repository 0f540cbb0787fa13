/*
 * Hosts the list of entries for one subject, identified by the subjectId and authorId extras that
 * createIntent sets. onCreate resolves the author's account, wires the title-bar buttons and adds
 * a SlistListFragment. The activity then reacts over EventBus to popup clicks, local delete
 * results and subject syncs, each filtered to its own subject id. The sync check, deletion and
 * sharing all read the account field, so onCreate must set it before any of those run. Picked
 * images and the create button both open SlistEditActivity for the same subject.
 */
package com.sina.mail.list.controller.subject

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.util.ImagePicker
import com.sina.lib.common.widget.BottomPopup
import com.sina.mail.list.R
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.controller.PopupManager
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.controller.slist.SlistListFragment
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.slist.SubjectRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubjectSlistListActivity : BaseActivity(), ImagePicker.ResultCallback {

    companion object {
        fun createIntent(context: Context, subjectId: String, authorId: Long): Intent {
            return Intent(context, SubjectSlistListActivity::class.java)
                    .apply {
                        putExtra("subjectId", subjectId)
                        putExtra("authorId", authorId)
                    }
        }
    }

    /**
     * Assigned only in onCreate, when the authorId lookup succeeds.
     */
    lateinit private var account: Folder

    /**
     * Created on first use. onActivityResult routes results through it, and it reports back
     * through onImagesPicked.
     */
    private val filePicker by lazy { ImagePicker(this, "com.sina.mail.list.fileprovider").also { it.setCallback(this) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject_slist_list)

        // A missing authorId extra falls back to -2. let returns Unit when the account is found,
        // so the elvis branch runs only when the lookup returns null.
        AccountRepository.findAccountById(intent.getLongExtra("authorId",-2))?.let { account = it }
                ?: showAccountNotExistError()

        adjustTitleBarElevation()
        bindClickListeners()
        addSubjectSlistFragment()

        // Registered here and unregistered in onDestroy, so events reach this activity even while
        // it is in the background. onPopupEvent filters those out with isResumed.
        EventBus.getDefault().register(this)
    }

    private fun showAccountNotExistError() {
        Toast.makeText(this, R.string.account_not_exist, Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The inbox subject gets no more-actions button, so the right title button is hidden for
        // it. With no subjectId extra, the visibility is left unchanged.
        intent.getStringExtra("subjectId")?.let {
            if (it == "inbox")
                findViewById<AppCompatImageView>(R.id.btnTitleBarRight).visibility = View.GONE
            else
                findViewById<AppCompatImageView>(R.id.btnTitleBarRight).visibility = View.VISIBLE
        }

    }

    private fun adjustTitleBarElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            findViewById<View>(R.id.subjectSlistTitleBar).elevation = 0f
    }

    private fun bindClickListeners() {
        findViewById<View>(R.id.btnTitleBarLeft).setOnClickListener(this)
        findViewById<View>(R.id.btnTitleBarRight).setOnClickListener(this)
        findViewById<View>(R.id.btnSubjectSlistCreate).setOnClickListener(this)
    }

    private fun addSubjectSlistFragment() {
        intent.getStringExtra("subjectId")?.let {
            // After a configuration change the fragment manager restores the existing fragment
            // under this tag, so a new one is added only when none is found.
            if (supportFragmentManager.findFragmentByTag("tagSubjectSlistList") == null) {
                val fragment = SlistListFragment.newInstance(it)
                supportFragmentManager.beginTransaction()
                        .add(R.id.subjectSlistListContainer, fragment, "tagSubjectSlistList")
                        .commit()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnTitleBarLeft -> onBackPressed()

            // The lambda builds the popup. Clicks in it are handled by handlePopupItemClick under
            // the "subjectActionTag" tag.
            R.id.btnTitleBarRight -> PopupManager.showPopup(this, "subjectActionTag") { PopupManager.createSubjectMorePopup(intent.getStringExtra("subjectId"), this) }

            R.id.btnSubjectSlistCreate -> {
                val target = intent.getStringExtra("subjectId")
                startActivity(SlistEditActivity.createIntentForSubject(this, target))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event: TagEvent) {
        if (event.tag != intent.getStringExtra("subjectId"))
            return

        // Only deletion is handled: success leaves the screen, and failure shows the event data as
        // a toast, or null when the data is not a String.
        when (event.type) {
            "localSubjectDelete" -> {
                if (event.isSuccess) onBackPressed()
                else showToast(event.data as? String)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: ResultEvent) {
        if (event.type == "syncSubject") {
            //监听到订阅更新时
            if (event.tag == account.id.toString()) {
                val newlyData = event.data
                if (event.isSuccess && newlyData is List<*>) {
                    // Because forEach is inline, this return exits onSyncEvent itself, so the
                    // dialog below appears only when no synced Mailbox has this subject's folder.
                    newlyData.forEach { if ((it as Mailbox).folder == intent.getStringExtra("subjectId")) return }

                    //同步后的订阅中已没有当前订阅
                    setCurrentDialog(MaterialDialog.Builder(this)
                            .canceledOnTouchOutside(false)
                            .title(getString(R.string.conflict_title))
                            .content(getString(R.string.subject_delete_conflict_tips))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.save_local_version)
                            .onPositive(MaterialDialog.SingleButtonCallback { _, _ -> onBackPressed() })
                            .show()
                    )
                }
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPopupEvent(event: BottomPopup.PopupEvent) {
        // Paused or stopped instances still receive events, so they are ignored here.
        if (!isResumed) return

        event.target?.let {
            if (event.target != intent.getStringExtra("subjectId")) return

            when (event.type) {
                "itemClick" -> handlePopupItemClick(event.tag, it, event.position, event.payload)
                "popupCloseClick" -> handlePopupClose(event.tag, it)
            }
        }
    }

    private fun handlePopupItemClick(tag: String, target: String, position: Int, payload: String?) {
        when (tag) {
            "subjectActionTag" -> {
                // Items are matched by their label text, so the payload must equal these localized
                // strings exactly.
                when (payload) {
                    getString(R.string.edit) -> PopupManager.showPopup(this, "subjectEditTag") { PopupManager.createSubjectEditPopup(target, null) }
                    getString(R.string.share) -> shareSubject(target)
                    getString(R.string.delete) -> {
                        setCurrentDialog(MaterialDialog.Builder(this)
                                .title(getString(R.string.delete_title, getString(R.string.subject)))
                                .content(getString(R.string.delete_subject_confirm_tips))
                                .positiveText(R.string.delete)
                                .negativeText(R.string.cancel)
                                .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                                    showLoading(R.string.deleting, false)
                                    // onLocalEvent handles a "localSubjectDelete" event for this
                                    // subject and leaves the screen on success.
                                    TransactionController.deleteSubject(target, account)
                                })
                                .show())
                    }
                }
            }
        }
    }

    private fun handlePopupClose(tag: String?, target: String) {
        // Closing the popup tagged "subjectSettingTag" opens sharing for the subject, and other
        // tags are ignored.
        when (tag) {
            "subjectSettingTag" -> shareSubject(target)
        }
    }

    private fun shareSubject(target: String) {
        // Does nothing when the subject is not found under the current account.
        SubjectRepository.findSubjectBySid(target, account.id)?.let {
            ShareHelper.share(this, 0, subject = it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker returns true when it has consumed the result; otherwise the result goes to
        // the superclass.
        if (!filePicker.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onImagesPicked(paths: MutableList<String>, fromCamera: Boolean) {
        // Copied into an ArrayList because putStringArrayListExtra requires that type.
        val data = ArrayList<String>().also { it.addAll(paths) }
        startActivity(SlistEditActivity.createIntentForSubject(this, intent.getStringExtra("subjectId")).putStringArrayListExtra("firstImgPaths", data))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
