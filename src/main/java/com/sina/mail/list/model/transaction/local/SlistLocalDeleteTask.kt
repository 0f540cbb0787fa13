/*
 * Deletes the lists with the given uuids for one account on a background executor, then publishes
 * the same uuid list as the result. For each list found in SlistStore, it cancels any pending sync
 * of that list. An empty list is removed outright, and any other list is saved as a copy with
 * status 6. It then updates the last time of the list's subject. Uuids with no stored list are
 * skipped but still appear in the result. An exception stops the loop and goes to handleError, and
 * earlier deletions stay in place.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.transaction.sync.SyncSlistCmd

class SlistLocalDeleteTask(private val uuids : List<String>, private val _account : Folder,
                           delegate : TaskCallback, forWrite: Boolean)
    : AccountTask<List<String>> (TaskKey("SlistLocalDeleteAT", _account.id.toString()),
    _account, delegate, 16, forWrite, true) {

    override fun markWaiting() {
        super.markWaiting()

        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    uuids.forEach { uuid ->
                        val slist = SlistStore.findSlist(uuid, _account.id)
                        if (slist != null) {
                            SyncSlistCmd.findByAccountId(account.id)?.cancelSlist(slist.uuid)
                            // Only empty lists leave the store. The status is set on a clone, not
                            // on the instance that was found.
                            if (slist.isEmpty)
                                SlistStore.deleteSlist(slist)
                            else {
                                val deleted = slist.clone()
                                deleted.status = 6
                                SlistStore.updateSlistRecord(deleted)
                            }
                            // Stamps the subject's lastTime with the current milliseconds after
                            // each removal; a missing subject is skipped.
                            SubjectRepository.findSubjectBySid(slist.subjectId, account.id)?.let { s ->
                                s.lastTime = System.currentTimeMillis()
                                SubjectRepository.updateSubject(s)
                            }
                        }
                    }
                    publishResult(uuids)
                }catch (e : Exception){
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().executor.execute(activeTask)
    }
}
