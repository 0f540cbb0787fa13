/*
 * Runs a subject sync for an account through the shared task manager. It reports the SyncSubjectAT
 * outcome as a syncSubject ResultEvent on the default EventBus, carrying the operation's feature,
 * a success flag and either the result or the failure.
 */
package com.sina.mail.list.account

import com.sina.lib.common.async.AsyncOperation
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.event.ResultEvent
import com.sina.mail.list.model.transaction.sync.SyncSubjectTransaction
import org.greenrobot.eventbus.EventBus

/**
 * description: Subject同步相关操作
 */
internal object SubjectSyncTask : TaskManager<Mailbox>(){

    override fun onComplete(at: AsyncOperation<*>) {
        super.onComplete(at)
        when(at.identifier.name){
            "SyncSubjectAT" -> {
                EventBus.getDefault().post(ResultEvent("syncSubject",at.identifier.feature,true,at.result))
            }
        }
    }

    override fun onFailure(at: AsyncOperation<*>, e: Exception?): Boolean {
        if (super.onFailure(at,e)) return true
        when(at.identifier.name){
            "SyncSubjectAT" -> {
                // The exception object itself is sent, not its message, so subscribers may receive
                // null here.
                EventBus.getDefault().post(ResultEvent("syncSubject",at.identifier.feature,false,e))
            }
        }
        return true
    }

    fun syncSubject(account: Folder){
        startTask(SyncSubjectTransaction(account,this,true))
    }
}
