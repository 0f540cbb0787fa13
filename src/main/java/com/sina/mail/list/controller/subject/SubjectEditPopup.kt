/*
 * Bottom popup for creating a mail group or editing an existing one: it reuses the base popup
 * layout, hides the list and close button, and inflates an edit form into the header. A non-empty
 * original name in targetKey selects edit mode and prefills the form. Spaces are kept out of the
 * name, and save is enabled only while the text is non-empty. Saving goes to
 * TransactionController, and a matching localSubjectSave TagEvent then dismisses the popup or
 * shows an error.
 */
package com.sina.mail.list.controller.subject

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.util.KeyboardManager
import com.sina.lib.common.util.KeyboardUtils
import com.sina.lib.common.widget.BottomPopup
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.entity.Account
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.utils.SubjectArgUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 新建邮件组、编辑操作的弹出框
 */
class SubjectEditPopup : BottomPopup() , KeyboardManager.KeyboardListener{

    companion object {
        /**
         * Name and id are packed into targetKey with SubjectArgUtils.buildKey, and the getters
         * below unpack them with parseKey, so both can be empty for a new group.
         */
        fun newInstance(subjectName: String, subjectId: String): SubjectEditPopup {
            val instance = SubjectEditPopup()
            instance.arguments = createArguments()
            instance.targetKey = SubjectArgUtils.buildKey(subjectName, subjectId)
            return instance
        }
    }

    /**
     * Parsed from targetKey on every read: element 0 is the original name, and element 1 below is
     * the id.
     */
    private val subjectName: String
        get() = SubjectArgUtils.parseKey(targetKey)[0]

    private val subjectId: String
        get() = SubjectArgUtils.parseKey(targetKey)[1]

    private lateinit var account: Account

    private lateinit var rootContainer: FrameLayout

    private lateinit var softKeyBroadManager: KeyboardManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val fragView = super.onCreateView(inflater, container, savedInstanceState)

        // When the base layout is null, no lateinit field is set and EventBus stays unregistered.
        if (fragView != null) {

            rootContainer = fragView.findViewById(R.id.ppbRootContainer)

            val ppbListRV = fragView.findViewById<RecyclerView>(R.id.ppbListRV)
            ppbListRV.visibility = View.GONE

            val ivClose = fragView.findViewById<AppCompatImageView>(R.id.ppbListClose)
            ivClose.visibility = View.GONE

            val ppbListHeaderContainer = fragView.findViewById<FrameLayout>(R.id.ppbListHeaderContainer)
            val headerView = inflater.inflate(R.layout.layout_subject_edit, ppbListHeaderContainer, false)
            ppbListHeaderContainer.addView(headerView)

            softKeyBroadManager = KeyboardManager(requireActivity())

            // Registered here and unregistered in onDestroyView, so events arrive only while this
            // view exists.
            EventBus.getDefault().register(this)

            return fragView
        }

        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Posted so the peek height is set after the view is attached to its bottom sheet parent.
        view.post(SetPeekHeightTask(view))

        //请求界面显示后自动拉起键盘
        KeyboardUtils.showSoftInput(requireActivity(), requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName), true)

        val subjectName = subjectName
        //邮件组的原始名字，如果不为空，则表示要编辑这个邮件组

        account = AccountService.instance.defaultAccount

        //如果是新建邮件组 switchPrivate 默认开启，表示消息不是已读，如果编辑，将会根据之前邮件组的已读情况设置switchPrivate的状态
        requireView().findViewById<SwitchCompat>(R.id.switchSubjectEditPrivate).isChecked = true

        // Edit mode passes the name to findSubjectBySid as its key, and a missing subject leaves
        // the field empty and the switch on. The text is set before setupListeners, so the watcher
        // does not run for it.
        if (subjectName.isNotEmpty()) {
            //查询出原邮件组的名字、是否私密
            val subject = SubjectRepository.instance.findSubjectBySid(subjectName, account.id)

            requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName).setText(subject?.shortSummary ?: "")
            requireView().findViewById<SwitchCompat>(R.id.switchSubjectEditPrivate).isChecked = !(subject?.isUnread
                    ?: false)
        } else {
            //第一次点击按钮不能保存
            requireView().findViewById<AppCompatImageView>(R.id.btnSubjectEditSave).isEnabled = false
        }

        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.btnSubjectEditBack).setOnClickListener(clickDelegate)

        requireView().findViewById<AppCompatImageView>(R.id.btnSubjectEditSave).setOnClickListener(clickDelegate)

        requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<AppCompatImageView>(R.id.btnSubjectEditSave).isEnabled = s != null && s.isNotEmpty()
                // Removing every space and calling setText triggers this method again, and that
                // second pass finds no space, so it stops. For example, "ab c" becomes "abc" with
                // the cursor at 3.
                if (s != null && s.contains(" ")) {
                    val noSpaceEdit: String = s.toString().replace(" ", "")
                    requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName).setText(noSpaceEdit)
                    requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName).setSelection(noSpaceEdit.length)
                }
            }
        })

        // Appends to the existing filters instead of replacing them, and the filter drops
        // whitespace-only inserts before they reach the watcher.
        requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName).filters += SpaceRemovingFilter.SPACE_FILTER
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {

            R.id.btnSubjectEditBack -> {
                closePopup()
            }

            R.id.btnSubjectEditSave -> {
                // Sends the name, the inverted switch state, the account and the original name and
                // id. The popup is not dismissed here; it waits for onEvent.
                TransactionController.instance.createSubject(requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName).text.toString(),
                        !requireView().findViewById<SwitchCompat>(R.id.switchSubjectEditPrivate).isChecked,
                        account, subjectName, subjectId)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TagEvent) {
        // Handles only save results whose tag is empty or equals this popup's original name, so
        // results for other groups are ignored.
        if (event.type == "localSubjectSave" && (event.tag == "" || event.tag == subjectName)) {
            // On failure the toast text is event.data if it is a String, and null otherwise.
            if (event.isSuccess) {
                dismiss()
            } else {
                (activity as BaseActivity).showToast(event.data as? String)
            }
        }
    }

    override fun onKeyboardShow(h: Int) {
        // Pads the root's bottom by the keyboard height h so the form stays above the keyboard;
        // onKeyboardHide resets it to zero.
        rootContainer.setPadding(0, 0, 0, h)
    }

    override fun onKeyboardHide() {
        rootContainer.setPadding(0, 0, 0, 0)
    }

    override fun onResume() {
        super.onResume()
        softKeyBroadManager.addListener(this)
    }

    override fun onPause() {
        // Hides the keyboard as the popup pauses, then removes the listener that onResume added.
        KeyboardUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.etSubjectEditName))
        softKeyBroadManager.removeListener(this)
        super.onPause()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
