/*
 * Displays the default account's subjects (Mailbox entries) in a pull-to-refresh list and keeps
 * that list in step with results posted on EventBus. onCreateView fixes the account, builds the
 * adapter and registers for events. onViewCreated configures the list and the refresh header, then
 * loads subjects from SubjectRepository. refreshSubjects keeps subjectList and the adapter's data
 * in the same order, so one row position indexes both, which the click handlers and removeSubject
 * depend on. Popup events are acted on only between onResume and onPause, while the event
 * subscription lasts from onCreateView to onDestroyView.
 */
package com.sina.mail.list.controller.subject

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.recyclerview.SinglePickAdapter
import com.sina.lib.common.widget.recyclerview.SinglePickDataInfo
import com.sina.lib.common.widget.recyclerview.SinglePickVH
import com.sina.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.SubjectResult
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.controller.PopupManager
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.sync.SyncSlistCmd
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import `in`.srain.cube.views.ptr.header.StoreHouseHeader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
    Show All Subjects
 */
class SubjectListFragment : Fragment() {

    /**
     * Set in onResume and cleared in onPause; while false, onPopupEvent drops every popup event.
     */
    private var resumed = false
    /**
     * Mirrors the adapter rows by position, so subjectList[i] is the subject shown in row i.
     */
    private val subjectList = ArrayList<Mailbox>()
    private lateinit var adapter: SubjectListAdapter
    /**
     * Read once in onCreateView; loads, counts, syncs, shares and deletes all use this account
     * even if AccountService's default changes later.
     */
    private lateinit var account: Folder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        account = AccountService.mDefaultAccount

        adapter = SubjectListAdapter().apply {
            leftWidth = requireContext().resources.getDimensionPixelSize(R.dimen.iconSizeS)
            rightWidth = requireContext().resources.getDimensionPixelSize(R.dimen.iconSizeXS)
            listener = ItemClickListener()
        }
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.layout_main_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val topMargin =  requireContext().resources.getDimensionPixelSize(R.dimen.commonMarginS)

        // config RecyclerView
        requireView().findViewById<RecyclerView>(R.id.rvMainList).apply {
            // Only the top padding is replaced with commonMarginS; the other three sides keep
            // their current values.
            setPadding(paddingLeft, topMargin,paddingRight, paddingBottom)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@SubjectListFragment.context)

            addItemDecoration(HorizontalDividerItemDecoration.Builder(this@SubjectListFragment.context)
                    .size(1)
                    .drawable(R.drawable.hor_divider_line_wtf)
                    .build())

            adapter = this@SubjectListFragment.adapter
        }

        // config PtrHandler
        val header = StoreHouseHeader(context).apply {
            setPadding(0, topMargin, 0, topMargin - topMargin)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.textAssist))
            initWithString("MIAO JI")
        }

        requireView().findViewById<PtrFrameLayout>(R.id.ptrFrameSlistList).apply {
            headerView = header
            addPtrUIHandler(header)
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    // The sync reports back through a "refreshLocalSlistList" ResultEvent, but the
                    // header is also closed after 2000 ms whether or not that event arrives.
                    SyncSlistCmd(account).execute()
                    frame?.postDelayed({
                        frame.refreshComplete()
                    }, 2000)
                }
                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // Pulling is refused while the account's isUnsaved is true; otherwise the
                    // library's default scroll check decides.
                    return !account.isUnsaved && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
                }
            })
        }

        // Load Data
        val list = SubjectRepository.listSubjects(account.id)
        // The first content comes from local storage; a network sync runs only when the user
        // pulls.
        refreshSubjects(list)
    }

    /**
     * Replaces both lists in full, building one SinglePickDataInfo per subject in the same order,
     * which keeps positions aligned.
     */
    private fun refreshSubjects(list: List<Mailbox>) {
        subjectList.clear()
        subjectList.addAll(list)

        val dataList = ArrayList<SinglePickDataInfo>()
        for (subject in list) {
            dataList.add(toPickDataInfo(subject))
        }

        adapter.setData(dataList, false)
    }

    private fun toPickDataInfo(subject: Mailbox): SinglePickDataInfo {
        // Counts are looked up as each row is built, so every refresh recomputes each row's count.
        val slistCount = SlistStore.countSlistsBySubject(account.id, subject.sid)
        val mailCount: String
        val moreVisibility: Int
        // The subject with sid "inbox" uses the default-subject count text and hides its more icon
        // as INVISIBLE, so the icon keeps its space and row layouts stay aligned.
        if (subject.sid == "inbox") {
            mailCount = requireContext().getString(R.string.count_in_default_subject, slistCount)
            moreVisibility = View.INVISIBLE
        } else {
            mailCount = requireContext().getString(R.string.count_in_subject, slistCount)
            moreVisibility = View.VISIBLE
        }

        // The left icon depends on both sid and the unread flag; the right icon is always the more
        // drawable.
        return SinglePickDataInfo(SubjectIcons.getIconResId(subject.sid, subject.isUnread), R.drawable.icon_more, subject.displayName, mailCount, moreVisibility = moreVisibility)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: ResultEvent) {
        // Only "refreshLocalSlistList" is handled; every other ResultEvent type is ignored.
        when (event.type) {
            "refreshLocalSlistList"-> {
                val layoutRefresh = requireView().findViewById<PtrFrameLayout>(R.id.ptrFrameSlistList)
                // The header is closed on failure too, but the list is reloaded only on success.
                layoutRefresh.refreshComplete()

                if (event.isSuccess) {
                    val list = SubjectRepository.listSubjects(account.id)
                    refreshSubjects(list)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event: TagEvent) {
        // True means the event gives no reason to reload the list.
        val invalid: Boolean
        when (event.type) {
            "import" -> {
                invalid = !event.isSuccess
            }

            "localSubjectSave" -> {
                val transactionResult = event.result
                // A save reloads only when the event succeeded and its result is a SubjectResult
                // whose own success is true; a result of any other type counts as failure.
                invalid = !(event.isSuccess && transactionResult is SubjectResult && transactionResult.success)
            }

            "localSubjectDelete" -> {
                // A delete removes just the affected row instead of reloading, and the early
                // return skips the reload below; failure, or data that is not a String, leaves the
                // list unchanged.
                val sid = event.data
                if (event.isSuccess && sid is String) {
                    removeSubject(sid)
                }
                return
            }
            "localSlistDelete", "localSlistSave" -> {
                invalid = !event.isSuccess
            }
            else -> {
                // Unknown event types never trigger a reload.
                invalid = true
            }
        }

        if (!invalid) {
            val list = SubjectRepository.listSubjects(account.id)
            refreshSubjects(list)
        }
    }

    /**
     * For subjects [inbox, a, b], removing "a" finds index 1, removes entry 1 from both
     * subjectList and the adapter data, and notifyItemRemoved(1) updates only that row; an unknown
     * sid returns false and changes nothing.
     */
    private fun removeSubject(sid: String): Boolean {
        val index = indexOfSubject(sid)
        if (index >= 0) {
            subjectList.removeAt(index)
            adapter.data.removeAt(index)
            adapter.notifyItemRemoved(index)
            return true
        }
        return false
    }

    /**
     * Linear scan returning the first matching position, or -1 when the sid is not present.
     */
    private fun indexOfSubject(sid: String): Int {
        for (index in subjectList.indices) {
            if (subjectList[index].sid == sid) {
                return index
            }
        }
        return -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPopupEvent(event: BottomPopup.PopupEvent) {
        // Popup events reach every registered subscriber, so a paused fragment ignores them and
        // leaves them to the visible screen.
        if (!resumed) {
            return
        }

        val targetKey = event.tag
        // Events without a target subject are dropped.
        val subjectId = event.target ?: return

        if (targetKey == "subjectActionTag") {
            // The payload is matched against localized string resources, so the popup must send
            // the same text that getString returns here.
            when (event.payload) {
                getString(R.string.edit) -> {
                    PopupManager.showPopup(requireActivity(), "subjectEditTag") {
                        PopupManager.createSubjectEditPopup(subjectId, null)
                    }
                }
                getString(R.string.share) -> {
                    shareSubject(subjectId)
                }
                getString(R.string.delete) -> {
                    // Deletion starts only on the positive button; the row itself goes away later,
                    // when a "localSubjectDelete" TagEvent comes back.
                    val dialog = MaterialDialog.Builder(requireActivity())
                        .title(getString(R.string.delete_title, getString(R.string.subject)))
                        .content(getString(R.string.delete_subject_confirm_tips))
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                            TransactionController.deleteSubject(subjectId, account)
                        })
                        .show()
                    // The dialog is handed to the activity only when that activity is a
                    // BaseActivity.
                    showDialog(dialog)
                }
            }
        } else if (targetKey == "subjectSettingTag") {
            // For this tag, both a picked item and a close click lead to sharing the target
            // subject.
            when (event.type) {
                "itemPicked", "popupCloseClick" -> {
                    shareSubject(subjectId)
                }
            }
        }
    }

    private fun shareSubject(subjectId: String) {
        // A sid with no stored subject for this account shares nothing.
        val m = SubjectRepository.findSubjectBySid(subjectId, account.id) ?: return
        ShareHelper.share(requireActivity() as BaseActivity, 0, subject = m)
    }

    private fun showDialog(dialog: MaterialDialog) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).setCurrentDialog(dialog)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Matches the register call in onCreateView, so a recreated view registers again without a
        // duplicate subscription.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    inner class ItemClickListener : SinglePickAdapter.SimpleListener() {
        override fun onItemClick(position: Int, targetKey: String?) {
            // The adapter position indexes subjectList directly, which relies on both lists
            // keeping the same order.
            val subject = subjectList[position]
            val i = SubjectSlistListActivity.createIntent(requireActivity(), subject.sid, subject.sendTime)
            startActivity(i)
        }

        override fun onItemMenuClick(position: Int, targetKey: String?) {
            PopupManager.showPopup(requireActivity(), "subjectActionTag") {
                // The popup is opened with the same tag that onPopupEvent checks before handling
                // edit, share and delete.
                PopupManager.createSubjectMorePopup(subjectList[position].sid, requireContext())
            }
        }
    }

    class SubjectListAdapter : SinglePickAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SinglePickVH {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Raises each row's minimum height above whatever the base view holder sets.
            holder.itemView.minimumHeight = parent.context.resources.getDimensionPixelSize(R.dimen.commonItemHeightLarge)
            return holder
        }
    }
}
