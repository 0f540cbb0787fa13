/*
 * Shows the default account's slists in a pull-to-refresh RecyclerView, either all of them or only
 * those of the subject whose id arrives in the "subjectId" argument. In subject mode, a header
 * with the subject name, count, share and sort buttons is inflated and added to the adapter. Every
 * load reads SlistStore synchronously and submits the result to the adapter. EventBus events,
 * delivered on the main thread, trigger reloads, and popup choices are dispatched by popup tag and
 * label. onCreateView must run before onViewCreated, because it sets account and adapter and
 * registers with EventBus; onDestroyView unregisters.
 */
package com.sina.mail.list.controller.slist

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.ClickDelegate
import com.sina.lib.common.widget.FixHorizontalDrTextView
import com.sina.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.controller.PopupManager
import com.sina.mail.list.controller.ShareHelper
import com.sina.mail.list.controller.subject.SubjectIcons
import com.sina.mail.list.controller.subject.SubjectSlistListActivity
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.event.SlistEvent
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.sync.SyncSlistCmd

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import `in`.srain.cube.views.ptr.header.StoreHouseHeader

import android.support.v7.widget.RecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SlistListFragment : Fragment(), View.OnClickListener {

    /**
     * Created in onCreateView; it receives the optional subject header and every list that
     * loadSlists submits.
     */
    private lateinit var adapter: PersonalSlistListAdapter

    /**
     * Set from AccountService's default account in onCreateView; its id scopes every store query
     * and the tag check on "localSlistDelete" events.
     */
    private lateinit var account: Folder

    /**
     * These four header views are assigned only when a subjectId argument exists, so reading them
     * in the all-slists mode throws UninitializedPropertyAccessException.
     */
    private lateinit var subjectNameText: AppCompatTextView

    private lateinit var shareButton: FixHorizontalDrTextView

    private lateinit var countText: FixHorizontalDrTextView

    private lateinit var sortButton: FixHorizontalDrTextView

    /**
     * Holds the inflated subject header; stays null in the all-slists mode.
     */
    private var subjectHeaderView: View? = null

    /**
     * Passed to the header's sort and share buttons, so their clicks reach this fragment's onClick
     * through ClickDelegate.
     */
    private val clickListener = ClickDelegate(this)

    /**
     * The handler and runnable are created on the first delayedRefresh call and kept, so
     * cancelRefresh can remove the same runnable later.
     */
    private var refreshHandler : Handler? = null

    private var refreshTask : Runnable? = null

    /**
     * Set in onResume and cleared in onPause; onPopupEvent drops every popup event that arrives
     * while this is false.
     */
    private var resumed = false

    /**
     * Passed to both SlistStore list queries; the sort button flips it, and the header shows a
     * down arrow while it is true.
     */
    private var sortAscending = true

    /**
     * Looked up through view!! on every access, so using either property before onCreateView
     * returns or after the view is destroyed throws.
     */
    private val rvMainList: RecyclerView get() = view!!.findViewById(R.id.rvMainList)
    private val ptrFrameSlistList: PtrFrameLayout get() = view!!.findViewById(R.id.ptrFrameSlistList)

    /**
     * Turns adapter item actions into activity launches or bottom popups; the popup tags used here
     * are the ones onPopupEvent switches on.
     */
    inner class SlistAdapterListener : PersonalSlistListAdapter.OnItemActionListener {

        override fun onItemClick(view: View, uuid: String) {
            startActivity(SlistEditActivity.createIntentForUuid(requireContext(), uuid))
        }

        override fun onSubjectClick(slist: ThreadSummary) {
            // The "inbox" subject opens a subject-pick popup instead of a subject screen; the
            // choice comes back as a "subjectPickTag" popup event.
            if (slist.subjectId == "inbox") {
                PopupManager.instance.showPopup(requireActivity(), "subjectPickTag") {
                    PopupManager.instance.createSubjectPickPopup(slist.folderName, account.id, slist.subjectId)
                }
            } else {
                startActivity(SubjectSlistListActivity.createIntent(requireActivity(), slist.subjectId, slist.authorId))
            }
        }

        override fun onShareClick(uuid: String) {
            PopupManager.instance.showPopup(requireActivity(), "slistShareActionTag") {
                PopupManager.instance.createSharePopupSkipFirst(uuid, requireContext())
            }
        }

        override fun onMoreClick(uuid: String) {
            PopupManager.instance.showPopup(requireActivity(), "slistActionTag") {
                PopupManager.instance.createMorePopup(uuid, requireContext())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_main_list, container, false).also {
            // account must be assigned before the adapter is built with it, and before
            // onViewCreated uses it for queries and the refresh check.
            account = AccountService.instance.defaultAccount
            adapter = PersonalSlistListAdapter(account, listener = SlistAdapterListener())
            //create subject head view
            if (arguments?.getString("subjectId") != null) {
                // Inflated with a null parent because the adapter, not this container, hosts it as
                // a list header.
                inflater.inflate(R.layout.layout_subject_slist_header, null).let {
                    subjectNameText = it.findViewById(R.id.tvSubjectSlistName)
                    shareButton = it.findViewById(R.id.btnSubjectSlistShare)
                    countText = it.findViewById(R.id.tvSubjectSlistCount)
                    sortButton = it.findViewById(R.id.btnSubjectSlistSort)
                    setHeaderClickListeners()
                    adapter.addHeaderView(it)
                    subjectHeaderView = it
                }
            }
            // Registered here and unregistered in onDestroyView, so events keep arriving while the
            // view exists, including while the fragment is paused.
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //RecyclerView
        val topPadding =
            if (arguments?.getString("subjectId") != null) 0 else requireContext().resources.getDimensionPixelSize(R.dimen.commonMarginS)
        rvMainList.apply {
            setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
            layoutManager = LinearLayoutManager(this@SlistListFragment.context)
            itemAnimator = DefaultItemAnimator()
            // The divider color is 0, which is fully transparent, so the dividers only add
            // commonMarginS of spacing, including after the last item.
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this@SlistListFragment.context)
                    .showLastDivider()
                    .sizeResId(R.dimen.commonMarginS)
                    .color(0)
                    .build())
            setHasFixedSize(true)
            adapter = this@SlistListFragment.adapter
        }
        //BaseQuickAdapter binding
        adapter.bindToRecyclerView(rvMainList)
        //PTR header
        val headerPadding = requireContext().resources.getDimensionPixelSize(R.dimen.commonMarginS)
        // In all-slists mode topPadding equals headerPadding, so the bottom padding is 0. For
        // example, with commonMarginS at 8px the header gets 8/0 in all-slists mode and 8/8 in
        // subject mode.
        val headerBottomPadding = if (arguments?.getString("subjectId") != null) headerPadding else headerPadding - topPadding
        StoreHouseHeader(context).apply {
            setPadding(0, headerPadding, 0, headerBottomPadding)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.textAssist))
            initWithString("MIAO JI")
        }.let {
            ptrFrameSlistList.apply {
                headerView = it
                addPtrUIHandler(it)
            }
        }
        //PTR handler
        ptrFrameSlistList.apply {
            setPtrHandler(object : PtrHandler {
                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    // Starts a sync and also arms a 2-second timer. The spinner ends on whichever
                    // comes first: the timer or the "syncSlistListComplete" event in onSyncEvent.
                    SyncSlistCmd(account).execute()
                    delayedRefresh()
                }

                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // Pulling is refused for an unsaved account, and also unless the list content
                    // is scrolled to its top.
                    return !account.isUnsaved && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
                }
            })
        }
        // Makes the first load of the list once the view is set up; later reloads come from
        // events, sorting and resumes.
        loadSlists()
    }

    // Ends the pull-to-refresh state two seconds after a sync was started
    private fun delayedRefresh() {
        // The runnable is built once and cached in the field. Each call posts it again after 2,000
        // ms, without removing an earlier pending post.
        val refreshTask = refreshTask ?: Runnable {
            ptrFrameSlistList.refreshComplete()
        }.also { refreshTask = it }
        val refreshHandler = refreshHandler ?: Handler().also { refreshHandler = it }
        refreshHandler?.postDelayed(refreshTask, 2_000)
    }

    private fun cancelRefresh() {
        // Removes nothing if delayedRefresh never ran, because both fields are still null then.
        if (refreshTask != null && refreshHandler != null) {
            refreshHandler?.removeCallbacks(refreshTask)
        }
    }

    /**
     * Fills the header from a subject, ignoring any subject whose sid differs from this fragment's
     * subjectId argument.
     */
    private fun bindSubjectHeader(subject: Mailbox) {
        if (arguments?.getString("subjectId") != subject.sid) {
            return
        }
        // Counted synchronously from the store on every bind, so the header reflects the count at
        // the last loadSubject call.
        val slistCount = SlistStore.countSlistsBySubject(account.id, subject.sid)
        subjectNameText.text = subject.shortSummary
        // The "inbox" subject uses its own count wording; both strings receive slistCount as their
        // format argument.
        val countTextResId = if (subject.sid == "inbox") R.string.count_in_default_subject else R.string.count_in_subject
        shareButton.visibility = View.INVISIBLE
        countText.text = getString(countTextResId, slistCount)
        SubjectIcons.applyIconTo(subject, countText)
        updateSortIcon()
    }

    /**
     * Does nothing when there is no subjectId argument or when the repository finds no subject;
     * otherwise it rebinds the header.
     */
    private fun loadSubject() {
        arguments?.getString("subjectId")?.let {
            SubjectRepository.findSubjectBySid(it, account.id)
        }?.also {
            bindSubjectHeader(it)
        }
    }

    private fun setHeaderClickListeners() {
        sortButton.setOnClickListener(clickListener)
        shareButton.setOnClickListener(clickListener)
    }

    private fun loadSlists() {
        // newInstance always sets an arguments bundle; a fragment created any other way would
        // throw here.
        val subjectId = arguments!!.getString("subjectId")
        if (subjectId == null) {
            // The display flag is true for the mixed list and false for a single-subject list; how
            // the adapter uses it is decided inside the adapter.
            adapter.setDisplayFlag(true)
            adapter.submitList(SlistStore.listSlists(account.id, sortAscending))
        } else {
            adapter.setDisplayFlag(false)
            adapter.submitList(SlistStore.listSlistsBySubject(account.id, subjectId, sortAscending))
        }
    }

    private fun updateSortIcon() {
        sortButton.setCompoundDrawablesRelative(getSortArrowDrawable(), null, null, null)
    }

    private fun getSortArrowDrawable(): Drawable {
        return if (sortAscending) {
            // Ascending order shows the down arrow, and descending shows the up arrow.
            ContextCompat.getDrawable(requireContext(), R.drawable.icon_arrowdown_gray)!!
        } else {
            ContextCompat.getDrawable(requireContext(), R.drawable.icon_arrowup_gray)!!
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSubjectSlistSort -> {
                // The flag flips first, so both the icon and the reload use the new order.
                sortAscending = !sortAscending
                updateSortIcon()
                loadSlists()
            }

            R.id.btnSubjectSlistShare -> {
                // Looks up the subject again at click time and shares it through ShareHelper with
                // mode 0; nothing happens if the lookup returns null.
                arguments?.getString("subjectId")?.let {
                    SubjectRepository.findSubjectBySid(it, account.id)
                }?.also {
                    ShareHelper.instance.share(requireActivity() as BaseActivity, 0, subject = it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Rebinding on each resume lets the name and count pick up changes made on other screens.
        loadSubject()
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onDestroyView() {
        // Unregisters, drops any pending spinner-end callback and detaches the refresh handler
        // before the view goes away.
        EventBus.getDefault().unregister(this)
        cancelRefresh()
        ptrFrameSlistList.setPtrHandler(null)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSettingEvent(event: SlistEvent<*>) {
        when (event.type) {
            "slistGetAccount" -> {
                if (event.isSuccess) {
                    // Only the adapter receives the new default account; this fragment's own
                    // account field keeps the one read in onCreateView.
                    adapter.setAccount(AccountService.instance.defaultAccount)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocalEvent(event: TagEvent) {
        when (event.type) {
            "localSlistDelete" -> {
                // Deletions tagged with another account's id, and failed deletions, are ignored.
                if (event.tag != account.id.toString() || !event.isSuccess) {
                    return
                }
                // A reload happens only when the event data is a List.
                if (event.data is List<*>) {
                    loadSubject()
                    loadSlists()
                }
            }

            "localSubjectDelete" -> {
                if (event.isSuccess && event.tag is String) {
                    loadSlists()
                }
            }

            "localSlistSave" -> {
                if (event.isSuccess && event.data is Pair<*, *>) {
                    // The second element of the pair marks a newly created slist; only new slists
                    // turn on auto-scroll and trigger a reload.
                    val isNewSlist = (event.data as Pair<*, *>).second
                    if (event.isSuccess && isNewSlist == true) {
                        adapter.setAutoScroll(true)
                        loadSubject()
                        loadSlists()
                    }
                }
            }

            "localSubjectSave" -> {
                // Requires both a successful event and a successful SubjectResult before touching
                // the header or the adapter.
                if (event.isSuccess && event.data is TransactionController.SubjectResult && (event.data as TransactionController.SubjectResult).success) {
                    val subjectResult = event.data as TransactionController.SubjectResult
                    loadSubject()
                    adapter.notifySubjectChanged(subjectResult.subject)
                    // The elvis return leaves the handler when message is null, after the header
                    // and adapter have already been updated.
                    TransactionController.instance.addSubjectToSlist(
                        subjectResult.message ?: return,
                        subjectResult.subject.sid,
                        account)
                }
            }

            "import" -> {
                if (event.isSuccess) {
                    loadSlists()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: ResultEvent) {
        when (event.type) {
            "syncSlistListComplete" -> {
                // The spinner is stopped whether or not the sync succeeded; the data is reloaded
                // only on success.
                ptrFrameSlistList.refreshComplete()
                if (event.isSuccess) {
                    loadSubject()
                    loadSlists()
                }
            }

            else -> {
                if (event.type == "downloadSlist") {
                    if (event.isSuccess) {
                        loadSubject()
                        loadSlists()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPopupEvent(popupEvent: BottomPopup.PopupEvent) {
        // Choices made while this fragment is paused are discarded.
        if (!resumed) {
            return
        }
        val tag = popupEvent.tag
        val uid = popupEvent.target
        if (uid != null) {
            when (tag) {
                "slistActionTag" -> {
                    when (popupEvent.payload) {
                        // Payloads are compared with localized string resources, so each branch
                        // matches only if the popup uses the same labels.
                        getString(R.string.edit) -> startActivity(SlistEditActivity.createIntentForUuid(requireContext(), uid))
                        getString(R.string.alert) -> Toast.makeText(context, R.string.add_alert, Toast.LENGTH_SHORT).show()
                        getString(R.string.move_to_other_sub) -> {
                            PopupManager.instance.showPopup(requireActivity(), "subjectPickTag") {
                                // fetchSlist is force-unwrapped here, so a slist that is no longer
                                // in the store throws at this point.
                                PopupManager.instance.createSubjectPickPopup(uid, account.id, SlistStore.fetchSlist(uid, account.id)!!.subjectId)
                            }
                        }
                        getString(R.string.delete) -> {
                            MaterialDialog.Builder(requireActivity())
                                .title(getString(R.string.delete_title, getString(R.string.slist)))
                                .content(getString(R.string.delete_confirm_tips, ""))
                                .positiveText(R.string.delete)
                                .negativeText(R.string.cancel)
                                .onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        TransactionController.instance.removeSlist(uid, account)
                                    }
                                }).show().let {
                                    // Hands the shown dialog to the hosting BaseActivity, if there
                                    // is one, as its current dialog.
                                    showDialog(it)
                                }
                        }
                    }
                }

                "slistShareActionTag" -> {
                    when (popupEvent.payload) {
                        getString(R.string.share_slist_url) -> {
                            // A slist missing from the store ends the handler silently; the share
                            // modes used here are 0 for the link and 5 for text.
                            val slist = SlistStore.fetchSlist(uid, account.id) ?: return
                            ShareHelper.instance.share(requireActivity() as BaseActivity, 0, slist)
                        }
                        getString(R.string.share_zip) -> {
                            val slist = SlistStore.fetchSlist(uid, account.id) ?: return
                            withStoragePermission(slist)
                        }
                        getString(R.string.share_long_img) -> {
                            Toast.makeText(requireContext(), R.string.share_long_img, Toast.LENGTH_SHORT).show()
                        }
                        getString(R.string.share_text) -> {
                            val slist = SlistStore.fetchSlist(uid, account.id) ?: return
                            ShareHelper.instance.share(requireActivity() as BaseActivity, 5, slist)
                        }
                    }
                }

                "subjectPickTag" -> {
                    // A null payload returns early and leaves the picker open; otherwise the slist
                    // is assigned the chosen subject and the popup found under the same tag is
                    // dismissed.
                    val subjectSid = popupEvent.payload ?: return
                    TransactionController.instance.addSubjectToSlist(uid, subjectSid, account)
                    (requireActivity().supportFragmentManager.findFragmentByTag(tag) as? BottomPopup)?.dismiss()
                }
            }
        }
    }

    /**
     * Shares the given slist through ShareHelper with mode 3.
     */
    fun shareSlist(slist: ThreadSummary) {
        ShareHelper.instance.share(requireActivity() as BaseActivity, 3, slist)
    }

    override fun onRequestPermissionsResult(req: Int, perms: Array<out String>, grants: IntArray) {
        super.onRequestPermissionsResult(req, perms, grants)
        // Forwards the request code and grant results to onStoragePermissionResult after the
        // default handling.
        onStoragePermissionResult(req, grants)
    }

    fun onStoragePermissionDenied() {
        (requireActivity() as BaseActivity).showMissingPermission()
    }

    private fun showDialog(dialog: MaterialDialog) {
        (activity as? BaseActivity)?.setCurrentDialog(dialog)
    }

    companion object {

        /**
         * Always attaches a Bundle, even when subjectId is null, so loadSlists can read arguments;
         * a null id selects the all-slists mode.
         */
        fun newInstance(subjectId: String? = null): SlistListFragment {
            return SlistListFragment().apply {
                arguments = Bundle().apply {
                    putString("subjectId", subjectId)
                }
            }
        }
    }
}
