/*
 * Persists thread summaries and their mail elements through the DAO session held by
 * DaoSessionStore, merging server responses into stored rows. A response is applied to a clone of
 * the stored summary, and its element list is reconciled against the db by syncElements.
 * syncElements diffs stored elements against incoming ones by uuid through ListDiffer, deletes the
 * attachment files of removed or re-pointed elements, then writes inserts, updates and deletes in
 * batches. Saving and deleting can run through callInTx, so element and summary writes commit
 * together. The update and save paths need the summary row to exist already and throw
 * IllegalStateException otherwise, and syncElements rejects an empty list.
 */
package com.sina.mail.list.model.slist

import com.sina.lib.common.util.AppLogger
import com.sina.lib.common.util.ListDiffer
import com.sina.mail.list.account.AccountProxy
import com.sina.mail.list.model.dao.DaoSessionStore
import com.sina.mail.list.model.dao.gen.GDSlistDao
import com.sina.mail.list.model.dao.gen.GDSlistElementDao
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.ThreadSummary
import com.sina.mail.list.model.server.pojo.SlistElementConverter
import com.sina.mail.list.model.server.pojo.SlistItemsResp
import com.sina.mail.list.model.server.pojo.SlistResp
import com.sina.mail.list.model.server.pojo.SlistUpdateResp
import com.sina.mail.list.utils.AttachmentUtils
import java.util.concurrent.Callable

@Suppress("SpellCheckingInspection")
object SlistStore{

    /**
     * Builds the IllegalStateException messages used when a lookup by uuid returns null.
     */
    private fun slistNotExistMessage(uuid:String):String = String.format("Slist(%s) not exist in db!", uuid)
    private fun elementNotExistMessage(uuid:String):String = String.format("Element(%s) not exist in db!", uuid)


/****************************************************** For SlistUpdate Resp ******************************************************/

    private fun fillUpSlist(resp:SlistResp, ownerId:Long):ThreadSummary{
        // Throws when no summary with this uuid is stored for the owner, so update and save
        // callers need an earlier insert.
        val slist = findSlist(resp.uuid, ownerId) ?: throw IllegalStateException(slistNotExistMessage(resp.uuid))
        // fillUp is applied to the clone() result, and that result is what callers go on to update
        // or save.
        return slist.clone().fillUp(resp)
    }

    /**
     * Each uuid in resp.updates gets its new createTime, the subject is refreshed from the first
     * live element, and the summary is written with status 1.
     */
    fun updateSlist(resp: SlistUpdateResp, ownerId:Long): ThreadSummary{
        val slist = fillUpSlist(resp, ownerId)
        resp.updates?.apply {
            if (isNotEmpty()){
                // map builds the whole list first, so a single unknown uuid throws before
                // updateElements writes any element.
                map{(uuid, createTime) ->
                    val element = findElement(uuid, slist.uuid)
                            ?: throw java.lang.IllegalStateException(elementNotExistMessage(uuid))
                    element.createTime = createTime
                    element
                }.also {
                    updateElements(it)
                }
            }
        }
        // listElements skips deleted-flagged rows and orders by No, so index 0 is the
        // lowest-numbered live element; with none left this indexing throws.
        listElements(slist.uuid)[0].plain.also {
            // subject is only reassigned when it differs from that element's plain text.
            if (slist.subject != it) slist.subject = it
        }
        slist.status = 1
        // update() is used because fillUpSlist has already proved the row exists.
        DaoSessionStore.daoSession.slistDao.update(slist)
        return slist
    }

    /**
     * Builds a fresh summary for ownerId in the "inbox" folder, unstarred with status 2, and
     * inserts it without first looking for an existing row.
     */
    fun createInboxSlist(resp: SlistResp, ownerId:Long) {
        ThreadSummary().let{
            it.fillUp(resp)
            it.authorId = ownerId
            it.status = 2
            it.folder = "inbox"
            it.starred = false
            DaoSessionStore.daoSession.slistDao.insert(it)
        }
    }

    /**
     * Needs the summary row to exist. Elements are synced with dropLocal=false, and resp.items
     * must not be empty or syncElements throws. extra is derived from the incoming element list,
     * not re-read from the db.
     */
    fun saveSlistWithElements(resp: SlistItemsResp, ownerId:Long): ThreadSummary{
        val slist = fillUpSlist(resp, ownerId)
        val elements = SlistElementConverter.toSlistElements(resp.uuid, resp.items)
        syncElements(elements, false)
        slist.extra = ThreadSummary.buildExtra(slist, elements)
        slist.status = 1
        DaoSessionStore.daoSession.slistDao.save(slist)

        return slist
    }

    /**
     * The task runs inside callInTx, so the element sync and the summary save are written
     * together, and any exception from the task reaches the caller.
     */
    fun saveSlistInTransaction(resp: SlistItemsResp, isSentSlist: Boolean, ownerId:Long): ThreadSummary =
        DaoSessionStore.daoSession.callInTx(SaveSlistTask(resp, ownerId, isSentSlist))

    /**
     * Unlike saveSlistWithElements, a missing summary is created here instead of causing a throw.
     */
    private class SaveSlistTask(val resp: SlistItemsResp, val ownerId:Long, val isSentSlist: Boolean) : Callable<ThreadSummary> {

        private fun buildAndSaveSlist(): ThreadSummary{
            val slist = findSlist(resp.uuid, ownerId)
                    			?.clone()
                    			?: ThreadSummary()
            slist.fillUp(resp)
            // authorId comes from the current account; ownerId is used only for the lookup.
            slist.authorId = AccountProxy.getCurrentAccount().id
            // Branch order matters: a sent summary gets status 0 and version -1 even when tagId is
            // not "inbox", and its folder is left unchanged.
            when{
                isSentSlist -> {
                    slist.status = 0
                    slist.version = -1
                    slist.starred = false
                }
                resp.tagId != "inbox" -> {
                    slist.folder = "inbox"
                    slist.status = 3               /** slist of any other tag is saved to inbox */
                }
                else -> {
                    slist.status = 1
                }
            }
            // sendTimeMillis is overwritten with the current time on every save, whether or not
            // the summary was sent.
            slist.sendTimeMillis = System.currentTimeMillis()
            val elements = SlistElementConverter.toSlistElements(resp.uuid, resp.items).apply {
                // Only for sent summaries: type 1 elements take the send time as their date, and
                // every element has its deleted flag recomputed.
                if (isSentSlist) this.forEach {
                    if (it.type == 1) it.date = slist.sendTimeMillis
                    // An element is flagged deleted when it has an attachment id but its local file
                    // is missing.
                    it.deletedFlag = it.attUuid.isNotEmpty() && !AttachmentUtils.getFile(it).exists()
                }
            }
            // The sync runs before buildExtra and the save, all inside the same transaction.
            syncElements(elements, false)
            slist.extra = ThreadSummary.buildExtra(slist, elements)
            DaoSessionStore.daoSession.slistDao.save(slist)
            return slist
        }

        override fun call(): ThreadSummary {
            return buildAndSaveSlist()
        }

    }


/****************************************************** SlistDao ******************************************************/


    fun updateSlistRecord(slist:ThreadSummary): ThreadSummary{
        DaoSessionStore.daoSession.slistDao.save(slist)
        return slist
    }

    /** Detaching the cached entity makes the second query return a fresh instance from the db. */
    fun findSlist(uuid:String, ownerId:Long, detachIfFound:Boolean=false): ThreadSummary? = DaoSessionStore.daoSession.slistDao.run{
        // Matching on both uuid and authorId keeps apart summaries of different accounts that
        // share a uuid.
        queryBuilder().where(GDSlistDao.Properties.Uuid.eq(uuid) , GDSlistDao.Properties.AuthorId.eq(ownerId)).also{
            val found = it.unique()
            if (detachIfFound && found != null) detach(found)
        }.unique()
    }

    /**
     * Plain lookup without detaching; returns null when no row matches.
     */
    fun fetchSlist(uuid:String, ownerId:Long): ThreadSummary? = findSlist(uuid, ownerId)

    /**
     * By default, rows with SyncStatus 6 are left out and results are ordered by CreateTime,
     * newest first.
     */
    fun listSlists(ownerId:Long, descByTime:Boolean=true, filterUnSendSlist:Boolean=true): List<ThreadSummary> =
        DaoSessionStore.daoSession.slistDao.queryBuilder().where(GDSlistDao.Properties.AuthorId.eq(ownerId)).also{
            // where() on the existing builder adds this condition alongside the authorId match.
            if (filterUnSendSlist) it.where(GDSlistDao.Properties.SyncStatus.notEq(6))
            if (descByTime) it.orderDesc(GDSlistDao.Properties.CreateTime)
            else it.orderAsc(GDSlistDao.Properties.CreateTime)
        }.list()

    /**
     * Same filter and ordering rules as listSlists, narrowed to one SubjectId.
     */
    fun listSlistsBySubject(ownerId:Long, subjectId:String, descByTime:Boolean=true, filterUnSendSlist:Boolean=true): List<ThreadSummary> =
            DaoSessionStore.daoSession.slistDao.queryBuilder().where(
                GDSlistDao.Properties.AuthorId.eq(ownerId) ,
                GDSlistDao.Properties.SubjectId.eq(subjectId)
            ).also{
                if (filterUnSendSlist) it.where(GDSlistDao.Properties.SyncStatus.notEq(6))
                if (descByTime) it.orderDesc(GDSlistDao.Properties.CreateTime)
                else it.orderAsc(GDSlistDao.Properties.CreateTime)
            }.list()

    /**
     * Always excludes SyncStatus 6, matching the default filter of listSlistsBySubject.
     */
    fun countSlistsBySubject(ownerId:Long, subjectId:String): Long =
        DaoSessionStore.daoSession.slistDao.queryBuilder().where(
            GDSlistDao.Properties.AuthorId.eq(ownerId),
            GDSlistDao.Properties.SubjectId.eq(subjectId),
            GDSlistDao.Properties.SyncStatus.notEq(6)
        ).count()

    /**
     * Any exception is logged under "SLDB" and reported as false; true comes only from a completed
     * DeleteSlistTask.
     */
    fun deleteSlist(slist:ThreadSummary):Boolean = try {
        DaoSessionStore.daoSession.callInTx(DeleteSlistTask(slist))
    }catch (e:Exception){
        AppLogger.getInstance().logError("SLDB",e)
        false
    }

    private class DeleteSlistTask(val slist:ThreadSummary):Callable<Boolean>{

        override fun call(): Boolean = deleteSlistAndCache()

        fun deleteSlistAndCache():Boolean{
            // excludeDeleted=false, so flagged elements and their attachments go too, and elements
            // are removed before the summary row.
            listElements(slist.uuid, excludeDeleted = false).also { removeElements(it) }
            // Then deletes attachments by the summary uuid, after the per-element deletion done in
            // removeElements.
            AttachmentUtils.deleteAttachmentsOf(slist.uuid)
            DaoSessionStore.daoSession.slistDao.delete(slist)
            return true
        }
    }

    /**
     * An empty list is skipped; otherwise all rows are written in one batch update.
     */
    fun updateSlists(slists:List<ThreadSummary>){
        if (slists.isNotEmpty()){
            DaoSessionStore.daoSession.slistDao.updateInTx(slists)
        }
    }


/****************************************************** ElementDao ******************************************************/

    fun findElement(uuid:String, rootUuid:String):MailElement? =
        DaoSessionStore.daoSession.slistElementDao.queryBuilder().where(
                GDSlistElementDao.Properties.Uuid.eq(uuid) ,
                GDSlistElementDao.Properties.RootUuid.eq(rootUuid)
        ).unique()

    /** reset detaches all cached elements, so the query returns fresh instances. */
    fun listElements(rootUuid:String, reset:Boolean = false, excludeDeleted:Boolean=true):List<MailElement>{
        // reset clears cached elements of every root, not just rootUuid.
        if (reset) DaoSessionStore.daoSession.slistElementDao.detachAll()
        return DaoSessionStore.daoSession.slistElementDao.queryBuilder().where(
                GDSlistElementDao.Properties.RootUuid.eq(rootUuid)
        ).also{
            // Deleted-flagged rows are skipped unless excludeDeleted is false, and results are
            // ordered by No ascending.
            if (excludeDeleted) it.where(GDSlistElementDao.Properties.DeletedFlag.notEq(true))
        }.orderAsc(GDSlistElementDao.Properties.No).list()
    }

    /**
     * Removes only the flagged elements of one root, together with their attachment files, through
     * removeElements.
     */
    fun deleteFlaggedElements(rootUuid: String){
        val flaggedElements = DaoSessionStore.daoSession.slistElementDao.queryBuilder().where(
                GDSlistElementDao.Properties.RootUuid.eq(rootUuid),
                GDSlistElementDao.Properties.DeletedFlag.eq(true)
        ).list()
        removeElements(flaggedElements)
    }

    /**
     * Attachment files are deleted before the rows, and only a caller's transaction would tie the
     * two together.
     */
    fun removeElements(elements:List<MailElement>){
        AttachmentUtils.deleteAttachments(elements)
        DaoSessionStore.daoSession.slistElementDao.deleteInTx(elements)
    }

    /**
     * dropLocal chooses whether a changed row is replaced by the incoming instance or filled into
     * the local one.
     */
    fun syncElements(elements:List<MailElement>, dropLocal:Boolean){
        // The root uuid is read from elements[0], so all elements are assumed to share it.
        if (elements.isEmpty()) throw IllegalArgumentException("Elements must not empty")

        val elementsDao = DaoSessionStore.daoSession.slistElementDao
        // Stored rows are read fresh and without deleted-flagged ones, so flagged rows are neither
        // updated nor removed here.
        val localElements = listElements(elements[0].rootUuid, true)

        val updates = ArrayList<MailElement>()
        val inserts = ArrayList<MailElement>()
        val deletes = ArrayList<MailElement>()
        val logDeletes = ArrayList<MailElement>()

        // Matching is by uuid. For example, local a,b against incoming b,c puts c in inserts, a in
        // deletes and logDeletes, and b in updates when isChanged returns true.
        ListDiffer.diff(localElements, elements, ElementDiffCallback(logDeletes, dropLocal, updates, inserts, deletes))

        // Files are removed first, both for deleted elements and for elements whose attUuid
        // changed.
        AttachmentUtils.deleteAttachments(logDeletes)

        // Each list is written in a single batch call; SaveSlistTask wraps the whole sync in
        // callInTx.
        if (inserts.isNotEmpty()) elementsDao.insertInTx(inserts)
        if (updates.isNotEmpty()) elementsDao.updateInTx(updates)
        if (deletes.isNotEmpty()) elementsDao.deleteInTx(deletes)
    }

    /**
     * An empty list is skipped instead of issuing an empty batch.
     */
    fun updateElements(elements:List<MailElement>){
        if (elements.isNotEmpty()) DaoSessionStore.daoSession.slistElementDao.updateInTx(elements)
    }

    fun updateElement(element: MailElement){
        DaoSessionStore.daoSession.slistElementDao.update(element)
    }

    /**
     * changedElements collects elements whose attachment files must be deleted, and useRight
     * receives syncElements' dropLocal.
     */
    private class ElementDiffCallback( private val changedElements:MutableList<MailElement>,
                                       private val useRight: Boolean,
                                       private val changed:MutableList<MailElement>,
                                       private val inserted:MutableList<MailElement>,
                                       private val removed:MutableList<MailElement>):
                                    ListDiffer.DiffCallback<MailElement, MailElement>{
        /**
         * Left is a stored element and right an incoming one; both are keyed by uuid.
         */
        override fun keyOfLeft(left: MailElement): String = left.uuid

        override fun keyOfRight(right: MailElement): String = right.uuid

        override fun onInserted(position: Int, inserted: MailElement) {
            this.inserted.add(inserted)
        }

        override fun onRemoved(position: Int, removed: MailElement) {
            changedElements.add(removed)
            this.removed.add(removed)
        }

        /**
         * Relies on MailElement equality, and a pure reorder also counts as a change, so the new
         * position gets written.
         */
        override fun isChanged(position: Int, left: MailElement, newPosition: Int, right: MailElement): Boolean {
            return (left != right) or (position != newPosition)
        }

        override fun onChanged(position: Int, left: MailElement, newPosition: Int, right: MailElement) {
            // The old element's attachment is queued for deletion only when the attachment id
            // differs.
            if (left.attUuid != right.attUuid) changedElements.add(left)
            // With useRight, the incoming instance is written; otherwise the local instance is
            // filled from it and written.
            if(useRight) this.changed.add(right)
            else this.changed.add(left.fillUp(right))
        }

    }

    /**
     * Finds an element by attachment id within one root; returns null when none matches.
     */
    fun findElementByAttId(slistId:String, attId:String):MailElement? = DaoSessionStore.daoSession.slistElementDao.queryBuilder().where(
            GDSlistElementDao.Properties.RootUuid.eq(slistId) ,
            GDSlistElementDao.Properties.AttUuid.eq(attId)
    ).unique()

    /**
     * Only type 6 rows with a non-null, non-empty AttUuid are returned, ordered by No.
     */
    fun listElementsWithAttachments(rootUuid: String): List<MailElement> = DaoSessionStore.daoSession.slistElementDao.queryBuilder().where(
            GDSlistElementDao.Properties.RootUuid.eq(rootUuid),
            GDSlistElementDao.Properties.Type.eq(6),
            GDSlistElementDao.Properties.AttUuid.isNotNull,
            GDSlistElementDao.Properties.AttUuid.notEq("")
    ).orderAsc(GDSlistElementDao.Properties.No).list()

}
