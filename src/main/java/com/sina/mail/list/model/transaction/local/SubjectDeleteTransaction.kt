/*
 * Deletes a subject and its slists locally on a background executor. Each slist under the subject
 * first has any pending sync cancelled, then is either removed or kept with status 6 and
 * rewritten. The subject itself gets the same treatment, depending on isEmptyStatus. The subject
 * id is published whether or not the subject was found.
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

class SubjectDeleteTransaction(
    private val subjectId: String,
    private val gdAccount: Folder,
    delegate: TaskCallback,
    isLowPriority: Boolean
) : AccountTask<String>(
    TaskKey("SubjectLocalDeleteAT", subjectId),
    gdAccount,
    delegate,
    16,
    isLowPriority,
    true
) {

    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    val subject = SubjectRepository.findSubjectBySid(
                        subjectId,
                        gdAccount.id
                    )
                    // A subject that is not found skips all deletion but still falls through to
                    // publishResult.
                    if (subject != null) {
                        // delete slists
                        val accountId = gdAccount.id

                        val slists = SlistStore.listSlistsBySubject(
                            accountId,
                            subjectId
                        )
                        for (slist in slists) {
                            // The sync command is looked up again for each slist; when none exists
                            // the safe call skips cancelling.
                            val syncSlistCmd = SyncSlistCmd.findByAccountId(account.id)
                            syncSlistCmd?.cancelSlist(slist.uuid)
                            // Empty slists are deleted outright; all others stay in the store with
                            // status 6 instead of being removed.
                            if (slist.isEmpty) {
                                SlistStore.deleteSlist(slist)
                            } else {
                                slist.status = 6
                                SlistStore.updateSlistRecord(slist)
                            }
                        }

                        // delete subject
                        if (subject.isEmptyStatus) {
                            //  delete subject entity itself completely while is EMPTY STATUS.
                            SubjectRepository.removeSubject(subject)
                        } else {
                            // otherwise only update its status
                            subject.status = 6
                            SubjectRepository.updateSubject(subject)
                        }
                    }

                    // Reached both after deletion and when no subject matched, so callers always
                    // receive the id they passed in.
                    publishResult(subjectId)
                } catch (e: Exception) {
                    // Any exception from the lookups or writes is reported here instead of a
                    // result.
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().getExecutor().execute(activeTask)
    }

    companion object
}
