/*
 * Saves one thread summary and its mail elements to local storage on a background executor, then
 * reports the stored record and whether anything changed. A fresh extra value is computed from the
 * incoming summary and elements and compared with the stored record's extra to pick one of several
 * update paths. Only if something changed is the owning subject's lastTime refreshed. Results
 * leave through publishResult and failures through handleError, both from the worker thread.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.dao.DaoManager
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask
import kotlin.Pair

class SlistSaveTransaction(
    private val slistForSave: ThreadSummary,
    private val elementsForSave: List<MailElement>,
    private val replaceElements: Boolean,
    private val _account: Folder,
    delegate: TaskCallback,
    isLowPriority: Boolean
) : AccountTask<Pair<ThreadSummary, Boolean>>(
    TaskKey("SlistLocalSaveAT", slistForSave.uuid),
    _account,
    delegate,
    16,
    isLowPriority,
    true
) {

    /**
     * Builds the work as a cancellable runnable, stores it in activeTask and hands it to the
     * shared executor, so the database work runs off the calling thread.
     */
    override fun markWaiting() {
        super.markWaiting()
        activeTask = object : CancellableRunnable() {
            override fun run() {
                try {
                    // An empty element list clears the DAO session and throws; the catch below
                    // routes it to handleError, so nothing is written or published as a result.
                    if (ThreadSummary.isElementsEmpty(elementsForSave)) {
                        DaoManager.session.clear()
                        throw SlistException.create(SlistException.EMPTY_SLIST_TO_SAVE)
                    }

                    val accountId = _account.id
                    var isChanged = true
                    val subject = slistForSave.subjectId
                    // This computed value is the change detector: the stored record is rewritten
                    // with new content only when it differs from the stored extra.
                    val newSummary = ThreadSummary.computeExtra(
                        slistForSave,
                        elementsForSave
                    )
                    var tmpSlist = SlistStore.findSlist(slistForSave.uuid, accountId, true)
                    if (tmpSlist != null) {
                        // Edits go to a copy, and the stored record is replaced only through
                        // updateSlistRecord.
                        val current = tmpSlist.copy()
                        // Three paths: extra differs, so elements are synced and fields, status
                        // and extra are updated; extra equal but replaceElements set, so only the
                        // status is stepped back; otherwise nothing is written and isChanged
                        // becomes false.
                        if (newSummary != current.extra) {
                            SlistStore.syncElements(elementsForSave, true)
                            current.copyFrom(slistForSave)
                            current.advanceStatus()
                            current.extra = newSummary
                            if (replaceElements) {
                                current.retreatStatus() // 内容被改变，后退一个同步状态
                            }
                            tmpSlist = SlistStore.updateSlistRecord(current)
                        } else if (replaceElements) {
                            // retreatStatus's Boolean decides the write; when it returns false the
                            // record is left as is and reported unchanged.
                            if (current.retreatStatus()) {
                                tmpSlist = SlistStore.updateSlistRecord(
                                    current
                                )
                            } else {
                                isChanged = false
                            }
                        } else {
                            isChanged = false
                        }
                    } else {
                        // No stored record yet: elements are synced and the incoming summary is
                        // saved with its new extra, always counting as changed.
                        SlistStore.syncElements(elementsForSave, true)
                        slistForSave.extra = newSummary
                        tmpSlist = SlistStore.updateSlistRecord(slistForSave)
                    }

                    if (isChanged) {
                        // 不会引起列表内容变化的修改，不改变排序关键字
                        val lastUpdateTime = System.currentTimeMillis()
                        val subjectTmp = SubjectRepository.findSubjectBySid(
                            subject,
                            account.id
                        )
                        if (subjectTmp != null) {
                            subjectTmp.lastTime = lastUpdateTime
                            SubjectRepository.updateSubject(subjectTmp)
                        }
                    }

                    // When unchanged, tmpSlist is the record found in the store; otherwise it is
                    // what updateSlistRecord returned.
                    publishResult(Pair(tmpSlist, isChanged))
                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().getExecutor().execute(activeTask)
    }

    companion object
}
