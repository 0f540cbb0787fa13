/*
 * Creates or updates a subject's name and unread flag on a background executor and publishes a
 * SubjectResult carrying the subject, a changed flag and the initiating slist id. An empty
 * subjectId selects creation; a null from createSubject becomes an exception with the localized
 * duplicate-name message. For an existing subject, it is written back only when the name or the
 * unread flag differs.
 */
package com.sina.mail.list.model.transaction.local

import com.sina.lib.common.BaseApp
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.lib.common.async.TaskKey
import com.sina.mail.list.R
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.account.SubjectResult

class SubjectSaveTransaction(
    private val subjectId: String,
    private val initiatorSlistId: String,
    private val name: String,
    private val isNewSubject: Boolean,
    private val gdAccount: Folder,
    delegate: TaskCallback,
    isLowPriority: Boolean
) : AccountTask<SubjectResult>(
    TaskKey("SubjectLocalSaveAT", subjectId),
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
                    // Starts true so that a newly created subject is always reported as changed.
                    var isChanged = true
                    val subject: Mailbox
                    if (subjectId.isEmpty()) {
                        subject = SubjectRepository.createSubject(
                            name,
                            isNewSubject,
                            gdAccount.id
                        ) ?: throw SlistException.create(1, BaseApp.getInstance().getString(R.string.subject_name_duplicate_tips))
                    } else {
                        // The !! makes a missing subject throw NullPointerException, which the
                        // catch below sends to handleError.
                        subject = SubjectRepository.findSubjectBySid(subjectId, gdAccount.id)!!
                        // Unchanged only when both fields match; for example, the same name but a
                        // different isNewSubject still takes the update path.
                        isChanged = if (subject.summary == name && subject.unread == isNewSubject) {
                            false
                        } else {
                            subject.summary = name
                            subject.unread = isNewSubject
                            subject.markRead()
                            // lastTime is refreshed only on this update path.
                            subject.lastTime = System.currentTimeMillis()
                            true
                        }
                        if (isChanged) {
                            SubjectRepository.updateSubject(subject)
                        }
                    }

                    // initiatorSlistId is passed through untouched so the receiver can link the
                    // result to the slist that started it.
                    publishResult(SubjectResult(subject, isChanged, initiatorSlistId))

                } catch (e: Exception) {
                    handleError(e)
                }
            }
        }
        ATManager.getInstance().getExecutor().execute(activeTask)
    }

    companion object
}
