/*
 * Uploads the hidden, non-HTML attachment elements of one stored list and writes the returned URLs
 * back to the store. markWaiting schedules a runnable on the shared executor that calls
 * uploadAttachments, publishing the uuid on success or passing any exception to handleError.
 * uploadAttachments is public and also runs synchronously from UploadSlistTask. It checks the
 * account, the list and its status before sending one batch for all selected elements, then
 * updates each element from its result.
 */
package com.sina.mail.list.model.transaction.sync

import android.support.annotation.WorkerThread
import com.sina.lib.common.async.ATManager
import com.sina.lib.common.async.CancellableRunnable
import com.sina.lib.common.async.TaskCallback
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.entity.Attachment
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.transaction.AccountTask
import com.sina.mail.list.model.transaction.KeyedTransaction
import com.sina.mail.list.model.transaction.executor.AttachmentUploadBatch

/**
 * This task uploads all of the attachments contained in the unposted list.
 */
class UploadSlistAttTask(private val gdAccount: Folder, private val uuid: String, delegate: TaskCallback?, force: Boolean)
    : AccountTask<String>(KeyedTransaction("UploadSlistAttAT", uuid, uuid), gdAccount, delegate, 8, force, true) {
	override fun markWaiting() {
		super.markWaiting()
		
		activeTask = object : CancellableRunnable() {
			override fun run() {
				try {
					publishResult(uploadAttachments())
				} catch (e: Exception) {
					handleError(e)
				}
			}
		}
		
		ATManager.getInstance().executor.execute(activeTask)
	}
	
	@WorkerThread
	fun uploadAttachments(): String {
		// Fails before any store or network access when the account is unsaved.
		if (gdAccount.isUnsaved) throw SlistException.fromCode(SlistException.NOT_LOGIN)
		
		val slist = this.findSlist()
		// Only status 1 goes on; any other status throws WRONG_SYNC_STATUS.
		if (slist.status != 1) {
			throw SlistException.fromCode(SlistException.WRONG_SYNC_STATUS)
		}
		
		uploadMissingAttachments()
		
		return uuid
	}
	
	private fun findSlist(): ThreadSummary {
		val slist = SlistStore.findSlist(uuid, gdAccount.id) ?: throw SlistException.fromCode(SlistException.SLIST_NOT_EXSIT)
		// An existing list whose filtered element query returns nothing throws the same error as a
		// missing list.
		if (SlistStore.listElements(uuid, true, false).isEmpty()) throw SlistException.fromCode(SlistException.SLIST_NOT_EXSIT)
		
		return slist
	}
	
	private fun uploadMissingAttachments() {
		// iterate through list elements to find attachments which need to upload
		val allElements = SlistStore.listElements(uuid)
		
		// Keyed by attUuid so batch results can be matched back through task.key; elements sharing
		// an attUuid keep only the last one, and LinkedHashMap keeps list order for the batch.
		val attachments: MutableMap<String, MailElement> = LinkedHashMap()
		for (element in allElements) {
			if (element.attUuid.length > 0 && !element.isVisible && !element.isHtml) {
				attachments[element.attUuid] = element
			}
		}
		
		// With nothing selected, no token is fetched and no request is sent.
		if (attachments.isEmpty()) return
		
		val batchTasks = AttachmentUploadBatch(queryAccountDefault().accessToken, attachments.values.toList()).buildRequest().execute()
		for (task in batchTasks) {
			if (task.isSuccess) {
				// Results whose key matches no selected element are ignored.
				attachments[task.key]?.let {
					it.setUploaded(true)
					val att = it.attachment
					if (att == null) {
						// With no attachment yet, a new one is built from the returned URL and the
						// fixed values 960 and 1440.
						it.attachment = Attachment(task.body?.url, 960, 1440)
					} else {
						att.url = task.body?.url
						it.attachment = att
					}
					SlistStore.updateElement(it)
				}
			} else {
				val error = task.error
				// A SlistException with SLAPI_ATT_EXSIT still marks the element uploaded, keeping
				// its stored attachment; any other failure leaves the element unchanged.
				when (error) {
					is SlistException ->
						if (error.code == SlistException.SLAPI_ATT_EXSIT) {
							attachments[task.key]?.let {
								it.setUploaded(true)
								SlistStore.updateElement(it)
							}
						}
				}
			}
		}
	}
	
	companion object
}
