/*
 * Imports the bundled guide.meow asset into the default account in two stages. First importZip
 * parses the archive. Then the "parseZip" TagEvent delivers the parsed result, which is imported
 * as slists before the task releases itself.
 */
package com.sina.mail.list.startup

import com.sina.mail.list.SlistApp
import com.sina.mail.list.model.event.TagEvent
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.proxy.LocalProxy
import com.sina.mail.list.proxy.ParseImportResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 从 assets 导入引导文件 guide.meow 到默认账户
 */
class GuideLoadTask: OnetimeCommandCheck(true, null) {

    /**
     * Captured once when the task is constructed, so both import stages target the same account.
     */
    private val account = AccountRepository.defaultAccount

    override fun register(): Boolean {
        if (!super.register()) {
            return false
        }
        // Subscribes before starting the import so the "parseZip" event cannot be posted before
        // this listener exists.
        EventBus.getDefault().register(this)
        val stream = SlistApp.getInstance().assets.open("guide.meow")
        LocalProxy.importZip("guide.meow", stream, account)
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParseEvent(event: TagEvent) {
        // Other TagEvent types are ignored and leave the task registered.
        if (event.type != "parseZip") {
            return
        }
        if (event.isSuccess) {
            val data = event.data as ParseImportResult
            LocalProxy.importSlists(data, account)
        }
        // Releases on both success and failure. The parsed data is used only when isSuccess is
        // true.
        release(event.isSuccess)
    }

    override fun release(success: Boolean) {
        // Unsubscribes before the superclass release, so no later TagEvent reaches a finished
        // task.
        EventBus.getDefault().unregister(this)
        super.release(success)
    }

}
