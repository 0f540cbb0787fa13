/*
 * Hosts the main screen, a two-page pager holding the slist list and the subject list, tied to a
 * bottom tab bar. The title bar's text and right button change with the selected tab. On creation
 * it loads the default account's avatar and registers on the EventBus. It opens the slist editor
 * when the launch intent or a new intent carries a "slistId" extra, which newSlistIntent supplies.
 * Each resume starts a sync for the default account, and the EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.sina.mail.list.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View
import android.widget.Toast
import com.sina.lib.common.BaseActivity
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.controller.avatar.AvatarLoader
import com.sina.mail.list.controller.setting.SettingActivity
import com.sina.mail.list.controller.slist.SlistEditActivity
import com.sina.mail.list.controller.slist.SlistListFragment
import com.sina.mail.list.controller.subject.SubjectListFragment
import com.sina.mail.list.model.event.SlistEvent
import com.sina.mail.list.model.transaction.sync.SyncSlistCmd
import com.sina.mail.list.startup.GuideLoadTask
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Each view is looked up lazily, on first use, which comes after setContentView in onCreate;
     * an earlier lookup would find no layout.
     */
    private val icMainTitleLeft by lazy { findViewById<ImageView>(R.id.icMainTitleLeft) }
    private val mainContainer by lazy { findViewById<ViewPager>(R.id.mainContainer) }
    private val mainBottomTL by lazy { findViewById<TabLayout>(R.id.mainBottomTL) }
    private val tvMainTitleName by lazy { findViewById<TextView>(R.id.tvMainTitleName) }
    private val btnMainTitleRight by lazy { findViewById<View>(R.id.btnMainTitleRight) }
    private val btnSlistCreate by lazy { findViewById<View>(R.id.btnSlistCreate) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupPager()
        setupClickListeners()
        AvatarLoader.loadAvatar(icMainTitleLeft, AccountService.instance.getDefaultAccount())
        EventBus.getDefault().register(this)
        GuideLoadTask().register()
        // A recreated activity has handled its launch intent already.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Intents without the "slistId" extra are ignored. An intent from newSlistIntent(context,
     * "abc") opens the editor for the uuid "abc".
     */
    private fun handleIntent(intent: Intent?) {
        val uuid = intent?.getStringExtra("slistId")
        uuid?.let {
            startActivity(SlistEditActivity.createIntentForUuid(this, it))
        }
    }

    private fun setupPager() {
        // Position 0 is the slist list and any other position is the subject list. The fragment
        // manager keeps fragments it has already created, so getItem runs only for a page that has
        // none yet.
        mainContainer.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = 2

            override fun getItem(position: Int): Fragment = if (position == 0) SlistListFragment.newInstance() else SubjectListFragment()
        }
        // Together with the next line, this links pager and tabs both ways: swiping selects the
        // matching tab, and tapping a tab moves the pager.
        mainContainer.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mainBottomTL))
        mainBottomTL.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mainContainer))
        //init title bar
        updateTitleBar(mainBottomTL.selectedTabPosition)
        // The explicit call above sets the title for the starting tab, because this listener fires
        // only on later selections.
        mainBottomTL.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTitleBar(tab?.position)
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * A null position, or one other than 0 or 1, leaves the title bar as it is.
     */
    private fun updateTitleBar(position: Int?) {
        when (position) {
            0 -> {
                tvMainTitleName.setText(R.string.appName)
                btnMainTitleRight.visibility = View.INVISIBLE
            }
            1 -> {
                tvMainTitleName.setText(R.string.subject)
                btnMainTitleRight.visibility = View.VISIBLE
            }
        }
    }

    private fun setupClickListeners() {
        btnSlistCreate.setOnClickListener(this)
        icMainTitleLeft.setOnClickListener(this)
        btnMainTitleRight.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first start and each return from the editor or
        // settings, so the slists are synced whenever the screen comes back.
        SyncSlistCmd(AccountService.instance.getDefaultAccount()).start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSlistCreate -> {
                startActivity(SlistEditActivity.createIntentForSubject(this))
            }
            R.id.icMainTitleLeft -> {
                intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
            R.id.btnMainTitleRight -> {
                PopupManager.instance.showPopup(this, "subjectEditTag") {
                    PopupManager.instance.createSubjectEditPopup(null, null)
                }
            }
        }
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so views can be updated here. Only the
     * "slistGetAccount" type is handled, and failed events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: SlistEvent<*>) {
        when (event.type) {
            "slistGetAccount" -> {
                if (event.isSuccess) {
                    AvatarLoader.loadAvatar(icMainTitleLeft, AccountService.instance.getDefaultAccount())
                }
            }
        }
    }

    /**
     * This starts at 0, so the first back press always lands in the toast branch below.
     */
    private var lastBackPressTime: Long = 0
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        // A press more than 2000 ms after the last recorded one shows the toast and records its
        // time. A second press within that window, say 1500 ms later, falls through to the default
        // back handling.
        if (curTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = curTime
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, MainActivity::class.java)

        /**
         * The extra set here is the one handleIntent reads.
         */
        fun newSlistIntent(context: Context, slistId: String): Intent {
            return Intent(context, MainActivity::class.java).apply {
                this.putExtra("slistId", slistId)
            }
        }
    }
}
