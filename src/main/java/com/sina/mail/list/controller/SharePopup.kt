/*
 * Shows a bottom popup with a four-column grid of share platform buttons, optionally headed by a
 * title and a subject visibility panel. newInstance packs the buttons, the title and the
 * showSubjectSetting flag into the argument bundle. onCreateView inflates the header into the base
 * layout, looks up the subject by targetKey when the flag is set, then fills the title and subject
 * panel, while shouldSkipListSetup builds the grid from the same bundle. Tapping a grid item hands
 * the platform's enum name to onItemClick2, and the setting button dismisses this popup and opens
 * the subject setting popup.
 */
package com.sina.mail.list.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.recyclerview.divider.GridDividerItemDecoration
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountProxy
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.slist.SubjectRepository
import com.umeng.socialize.bean.SHARE_MEDIA

class SharePopup : BottomPopup() {

    private lateinit var title: AppCompatTextView

    private lateinit var subjectSettingContainer: LinearLayout

    private lateinit var subjectSettingButton: AppCompatTextView

    private lateinit var subjectIcon: AppCompatImageView

    private lateinit var subjectPubText: AppCompatTextView

    private lateinit var subjectPubTips: AppCompatTextView

    private lateinit var recyclerView: RecyclerView

    /**
     * Grid adapter built in shouldSkipListSetup. It has its own name because the RecyclerView's
     * adapter property is assigned inside run.
     */
    private lateinit var adapter2: BaseQuickAdapter<ShareButton, BaseViewHolder>

    /** 分享按钮数据 */
    private lateinit var buttons: List<ShareButton>

    /** 当前处理的分享主题 */
    private var subject: Mailbox? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        if (arguments?.getBoolean("showSubjectSetting") == true) {
            // targetKey must be non-null whenever showSubjectSetting is set, or the !! throws. The
            // lookup uses the current account's id.
            subject = SubjectRepository.findSubjectBySid(targetKey!!, AccountProxy.getCurrentAccount().id)
        }

        view.findViewById<FrameLayout>(R.id.ppbListHeaderContainer)
                .run {
                    // Inflated with attachToRoot false and then added explicitly. The ids below
                    // are found from the root view, which now contains the header.
                    addView(inflater.inflate(R.layout.layout_subject_share_title, this, false))

                    title = view.findViewById(R.id.tvSharePopupTitle)

                    subjectSettingContainer = view.findViewById(R.id.sharePopupSubjectSettingContainer)
                    subjectIcon = view.findViewById(R.id.icSharePopupSubjectIcon)
                    subjectPubText = view.findViewById(R.id.tvSharePopupSubjectPub)
                    subjectPubTips = view.findViewById(R.id.tvSubjectShareTitlePubTips)
                    subjectSettingButton = view.findViewById(R.id.btnSharePopupSubjectSetting)
                    subjectSettingButton.setOnClickListener(clickDelegate)
                    recyclerView = view.findViewById(R.id.ppbListRV)

                }

        // Both update calls read the lateinit views assigned above, so they must run after the
        // header is inflated and the lookups are done.
        updateTitle()
        updateSubjectSetting()

        return view
    }

    override fun shouldSkipListSetup(ppbListRV: RecyclerView): Boolean {
        // The list must be in the arguments, as newInstance always puts it; a popup created
        // without it throws here.
        buttons = arguments?.getParcelableArrayList("buttons")!!
        adapter2 = object : BaseQuickAdapter<ShareButton, BaseViewHolder>(R.layout.item_share_platform, buttons) {
            override fun convert(holder: BaseViewHolder?, item: ShareButton?) {
                bind(holder, item)
            }

            protected fun bind(holder: BaseViewHolder?, button: ShareButton?) {
                button ?: return
                holder?.setImageResource(R.id.ivSharePlatform, button.iconRes)
                holder?.setText(R.id.tvSharePlatformName, button.name)
            }
        }
        // The click index goes straight into buttons, the same list the adapter was built from, so
        // the positions line up.
        adapter2.setOnItemClickListener { _, _, i ->
            onItemClick2(i, buttons[i].platform.name)
        }
        ppbListRV.run {
            setHasFixedSize(true)
            // The four divider columns match the four spans of the GridLayoutManager. The edge
            // spacing is the commonMargin dimension.
            addItemDecoration(GridDividerItemDecoration(
                    numColumn = 4,
                    edgeSpacing =  requireContext().resources.getDimensionPixelSize(R.dimen.commonMargin)))
            layoutManager = GridLayoutManager(this@SharePopup.context, 4)
            adapter = adapter2
        }
        // Returning true reports that this override has set up the list itself.
        return true
    }

    private fun updateTitle() {
        // With no arguments nothing changes. With arguments but no popupTitle, the title is
        // hidden.
        arguments?.apply {
            getString("popupTitle")
                    ?.run {
                        title.text = this
                        title.visibility = View.VISIBLE
                    }
                    ?: run {
                        title.visibility = View.GONE
                    }
        } ?: return
    }

    private fun updateSubjectSetting() {
        if (arguments?.getBoolean("showSubjectSetting") == true) {
            // With no subject found, the method returns before touching any view. The grid keeps
            // its layout default and the panel texts stay unset.
            if (subject == null) return
            // The grid is shown only when the subject's isUnread is true. The same flag picks the
            // pub or priv texts and icon.
            if (subject!!.isUnread) {
                recyclerView.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.GONE
            }
            updatePubState(subject!!.isUnread)
        } else {
            recyclerView.visibility = View.VISIBLE
        }
    }

    private fun updatePubState(isPub: Boolean) {
        // true selects the channel icon and the pub texts; false selects the lock icon and the
        // priv texts.
        if (isPub) {
            subjectIcon.setImageResource(R.drawable.btn_channel_box)
            subjectPubText.setText(R.string.pub)
            subjectPubTips.setText(R.string.pub_subject_tips)
        } else {
            subjectIcon.setImageResource(R.drawable.icon_lock)
            subjectPubText.setText(R.string.priv)
            subjectPubTips.setText(R.string.priv_subject_tips)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view?.id == R.id.btnSharePopupSubjectSetting) {
            // The popup is dismissed before the null check, so with no subject the tap only closes
            // it.
            dismiss()
            val localSubject = subject ?: return
            // showPopup replaces any popup under this tag. The setting popup gets the same
            // targetKey and the subject's isUnread as its isPub.
            PopupManager.showPopup(requireActivity(), "subjectSettingTag") {
                PopupManager.createSubjectSettingPopup(targetKey, localSubject.isUnread)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each constant is parcelled as its ordinal, so the constant order must be the same when
     * written and when read. An int outside the range throws in createFromParcel.
     */
    enum class SharePlatform : Parcelable {

        SINA, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, EMAIL, LINK, MORE;

        companion object CREATOR : Parcelable.Creator<SharePlatform> {
            override fun createFromParcel(parcel: Parcel): SharePlatform {
                return SharePlatform.values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<SharePlatform?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ordinal)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * LINK and MORE have no matching SHARE_MEDIA and return null.
         */
        fun getUMPlatform(): SHARE_MEDIA? {
            return when (this) {
                SINA -> SHARE_MEDIA.SINA
                WEIXIN -> SHARE_MEDIA.WEIXIN
                WEIXIN_CIRCLE -> SHARE_MEDIA.WEIXIN_CIRCLE
                WEIXIN_FAVORITE -> SHARE_MEDIA.WEIXIN_FAVORITE
                QQ -> SHARE_MEDIA.QQ
                QZONE -> SHARE_MEDIA.QZONE
                EMAIL -> SHARE_MEDIA.EMAIL
                else -> null
            }
        }
    }

    /** 按钮数据 */
    @SuppressLint("ParcelCreator")
    class ShareButton : Parcelable {

        val iconRes: Int
        val name: String
        val platform: SharePlatform

        constructor(@DrawableRes iconRes: Int, name: String, platform: SharePlatform) {
            this.iconRes = iconRes
            this.name = name
            this.platform = platform
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: int, then string, then
         * platform. A null string or platform throws at the !!.
         */
        constructor(parcel: Parcel) {
            iconRes = parcel.readInt()
            name = parcel.readString()!!
            platform = parcel.readParcelable(SharePlatform::class.java.classLoader)!!
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(iconRes)
            parcel.writeString(name)
            parcel.writeParcelable(platform, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ShareButton> {
            override fun createFromParcel(parcel: Parcel): ShareButton {
                return ShareButton(parcel)
            }

            override fun newArray(size: Int): Array<ShareButton?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object SharePopupFactory {

        /**
         * popupTag is stored as the popup's targetKey, which onCreateView uses for the subject
         * lookup. The argument bundle starts from the base factory's bundle, built with the close
         * drawable.
         */
        fun newInstance(popupTag: String?,
                        buttons: ArrayList<ShareButton>,
                        popupTitle: String? = null,
                        showSubjectSetting: Boolean = false): SharePopup {
            with(BottomPopup.factory.createArguments(
                    retTvDrawableRes = R.drawable.icon_close)) {

                putBoolean("showSubjectSetting", showSubjectSetting)

                putString("popupTitle", popupTitle)

                putParcelableArrayList("buttons", buttons)

                return SharePopup().apply {
                    arguments = this@with
                    targetKey = popupTag
                }
            }
        }
    }
}
