/*
 * Runs an account sync on a background thread and reports true when it finishes. It stamps the
 * account's id onto the slists and subjects returned by the stores, saves them, and makes sure the
 * account has an inbox subject. The work is built and submitted only when markWaiting runs, as a
 * CancellableRunnable stored in activeTask. Any exception goes to handleError instead of a result.
 */
package com.sina.mail.list.model.transaction

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository

class AccountSyncTransaction(key: TaskKey?,
                             private val gdAccount: Folder,
                             callback: TaskCallback,
                             keepAlive: Boolean):AccountTask<Boolean>(key, gdAccount, callback, 1, keepAlive, true){

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object :CancellableRunnable(){
            override fun run() {
                try{
                    val slists = SlistStore.listSlists(-1)
                    // authorId is overwritten with the account id, not a time.
                    slists.forEach { it.authorId = gdAccount.id }
                    SlistStore.updateSlists(slists)
                    val subjects = SubjectRepository.listSubjects(-1 , true)
                    subjects.forEach {
                        // Like authorId above, sendTime is given the account id and not a
                        // timestamp.
                        it.sendTime = gdAccount.id
                    }
                    SubjectRepository.saveSubjects(subjects)
                    // This runs after the subjects are saved, so the inbox check sees the updated
                    // rows.
                    SubjectRepository.ensureInboxSubject(gdAccount.id)
                    publishResult(true)
                }catch (exception: Exception){
                    handleError(exception)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask!!)
    }

}
