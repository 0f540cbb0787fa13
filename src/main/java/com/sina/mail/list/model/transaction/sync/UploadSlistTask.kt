/*
 * Sends one stored list to the server, then uploads its attachments on the same worker thread.
 * markWaiting schedules a loop that rereads the list, syncs its elements, tags it with a subject
 * and compares md5 values to detect edits made during the upload. lastMd5 persists between passes,
 * so a pass that finds the md5 unchanged only uploads attachments. A clean pass deletes flagged
 * elements, stores the server response, then calls UploadSlistAttTask.uploadAttachments directly.
 * The uuid is published on every break; exceptions go to handleError.
 */
package com.sina.mail.list.model.transaction.sync

import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.SlistElementConverter
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.transaction.KeyedTransaction

/**
 * Upload a unposted list to the server.
 */
class UploadSlistTask(private val gdAccount: Folder, private val uuid: String, delegate: TaskCallback, force: Boolean)
    : AccountTask<String>(KeyedTransaction("UploadSlistAT", uuid, uuid), gdAccount, delegate, 8, force, true) {
	
	/**
	 * Placeholder that normally differs from any stored md5, so the first pass does a full sync.
	 */
	private var lastMd5: String = "init"
	
	override fun markWaiting() {
		super.markWaiting()
		
		activeTask = object : CancellableRunnable() {
			override fun run() {
				try {
					if (gdAccount.isUnsaved) throw SlistException.fromCode(SlistException.NOT_LOGIN)
					
					while (true) {
						val slist = SlistStore.findSlist(uuid, gdAccount.id)
						// A missing list or status 6 or 4 ends the loop and still publishes the
						// uuid as a success.
						if (slist == null || slist.status == 6 || slist.status == 4) {
							break
						}
						
						// nothing changed since the last upload, only the attachments are left
						if (lastMd5 == slist.md5) {
							// uploadAttachments rechecks login, presence and status 1, so its
							// exceptions reach handleError.
							UploadSlistAttTask(gdAccount, uuid, null, true).uploadAttachments()
							break
						}
						lastMd5 = slist.md5
						
						val elements = SlistElementConverter.toPojoList(SlistStore.listElements(uuid, true, false))
						val resp = ApiManager.slistApi.syncLists(queryAccountDefault().accessToken, true, elements).execute().requireData()
						
						// Tagging is tried only for unstarred lists; isStarred is set on this
						// in-memory copy only when uploadSubject returns true.
						if (!slist.isStarred && uploadSubject(slist)) {
							slist.isStarred = true
						}
						
						// the list was modified while uploading, upload it again
						if (lastMd5 != SlistStore.findSlist(uuid, gdAccount.id)?.md5) {
							continue
						}
						
						SlistStore.deleteFlaggedElements(uuid)
						SlistStore.updateSlist(resp, gdAccount.id)
						
						UploadSlistAttTask(gdAccount, uuid, null, true).uploadAttachments()
						
						break
					}
					
					publishResult(uuid)
				} catch (e: Exception) {
					handleError(e)
				}
			}
		}
		
		ATManager.getInstance().executor.execute(activeTask)
	}
	
	/**
	 * Returns false only when an exception is thrown; otherwise true.
	 */
	private fun uploadSubject(thr: ThreadSummary): Boolean = try {
		var subject = SubjectRepository.findSubjectBySid(thr.subjectId, gdAccount.id)
		// The fallback also rewrites the list's subjectId to the inbox subject's sid.
		if (subject == null || subject.status == 6) {
			// if the list's subject is missing or has been deleted, use the default inbox subject
			subject = SubjectRepository.getInboxSubject(gdAccount.id)
			thr.subjectId = subject.sid
		}
		
		if (subject.isInbox) {
			ApiManager.slistApi.addTag(queryAccountDefault().accessToken, thr.uuid, subject.sid)
				.execute().isSuccess
			
		} else {
			ApiManager.slistApi.addTagWithName(queryAccountDefault().accessToken, thr.uuid, subject.sid, subject.name, subject.isUnread)
				.execute().isSuccess
			// After tagging, a non-inbox subject whose status is not 1 is set to 1 and saved
			// locally with the current time.
			if (subject.status != 1) {
				subject.status = 1
				subject.updateTime = System.currentTimeMillis()
				SubjectRepository.updateSubject(subject)
			}
		}
		
		true
	} catch (e: Exception) {
		false
	}
	
	companion object
}
