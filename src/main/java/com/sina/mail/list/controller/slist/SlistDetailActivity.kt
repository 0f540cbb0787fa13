/*
 * Screen showing an author avatar and name. After inflating activity_slist_detail, it waits for a
 * successful "slistGetAccount" EventBus event on the main thread. It then reads the default
 * account from AccountService and binds that account's icon and display name. On pause it saves
 * through the adapter when needsRefresh is set and then detaches it; on destroy it unregisters the
 * adapter and itself from EventBus.
 */
package com.sina.mail.list.controller.slist

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sina.lib.common.BaseActivity
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.event.SlistEvent
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@TargetApi(Build.VERSION_CODES.KITKAT)
class SlistDetailActivity : BaseActivity() {

    private var adapter: SlistAdapter? = null
    /**
     * These views are looked up on first use, so they must not be touched before setContentView
     * runs in onCreate.
     */
    private val slistAvatar by lazy { findViewById<ImageView>(R.id.slistAvatar) }
    private val slistAuthorName by lazy { findViewById<TextView>(R.id.slistAuthorName) }
    private var needsRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slist_detail)
    }

    private fun bindAccount(account: Folder?) {
        // Any failed load shows ic_default_avatar. A null account also leaves the name text null.
        Glide.with(this)
                .load(account?.icon)
                .apply(RequestOptions().error(R.drawable.ic_default_avatar).optionalCircleCrop())
                .into(slistAvatar)
        slistAuthorName.text = account?.displayName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: SlistEvent<*>) {
        when (event.type) {
            "slistGetAccount" -> {
                // Failed events are ignored, so the avatar and name already shown stay in place.
                if (event.isSuccess) {
                    bindAccount(AccountService.instance.getDefaultAccount())
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * onCreate never assigns adapter, so it stays null until it is set and is skipped here.
     */
    override fun onPause() {
        if (needsRefresh) {
            adapter?.saveSlist()
        }
        // The save runs first, while the adapter still has its RecyclerView attached.
        adapter?.detachRecyclerView()
        super.onPause()
    }

    override fun onDestroy() {
        adapter?.unregisterEventBus()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
    }
}
