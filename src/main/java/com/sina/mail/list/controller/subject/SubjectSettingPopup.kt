/*
 * Shows a bottom sheet that lets the user switch a subject between public and private, and closes
 * it once the change is saved. newInstance packs the two rows and the current choice into
 * arguments. onItemPicked starts the save through TransactionController, and onEvent dismisses the
 * sheet on the matching success event. The EventBus subscription lasts from onCreateView to
 * onDestroyView, so a save event that arrives while the view is gone is not delivered.
 */
package com.sina.mail.list.controller.subject

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sina.lib.common.BaseApp
import com.sina.lib.common.widget.BottomPopup
import com.sina.lib.common.widget.recyclerview.SinglePickDataInfo
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.account.TransactionController
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.slist.SubjectRepository
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubjectSettingPopup: BottomPopup()
{
    companion object
    {
        fun newInstance(isPub: Boolean): SubjectSettingPopup
        {
            val pubItem = SinglePickDataInfo(R.drawable.btn_channel_box, R.drawable.icon_right,
                    BaseApp.getInstance().getString(R.string.pub), BaseApp.getInstance().getString(R.string.pub_subject_tips))
            val privItem = SinglePickDataInfo(R.drawable.icon_lock, R.drawable.icon_right,
                    BaseApp.getInstance().getString(R.string.priv), BaseApp.getInstance().getString(R.string.priv_subject_tips))

            val data = arrayListOf(pubItem, privItem)
            // The final argument preselects a row and relies on the list order: index 0 is public
            // and index 1 is private.
            val bundle = BottomPopup.createArguments(data, R.drawable.icon_back, ImageView.ScaleType.FIT_START, true, if (isPub) 0 else 1)
            return SubjectSettingPopup().also { it.arguments = bundle }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onItemPicked(position: Int, tag: String?)
    {
        // Without a target subject id nothing happens and the popup stays open.
        val key = targetKey ?: return
        val subject = SubjectRepository.findSubjectBySid(key, AccountService.defaultAccount.id)
        if (subject != null)
        {
            val pubStatus = (position == 0)
            // The popup is not dismissed here. It waits for the success event in onEvent, so a
            // failed save leaves it open.
            TransactionController.createSubject(subject.shortSummary, pubStatus, AccountService.defaultAccount, targetKey)
        }
        else
        {
            dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TagEvent)
    {
        if (event.type == "localSubjectSave" && event.tag == targetKey && event.isSuccess)
        {
            dismiss()
        }
    }

    override fun onDestroyView()
    {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
