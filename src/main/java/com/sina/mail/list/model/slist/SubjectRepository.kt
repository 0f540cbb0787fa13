/*
 * Keeps the local subject (Mailbox) table in line with the server's list of subjects. Lookups go
 * by sid, by name or by both, always within one account. syncSubjects loads every local row,
 * including inbox and status-6 rows, and diffs it against the remote list by key: local folder
 * against remote tagId. SubjectDiffCallback only sorts rows into created, updated and removed
 * lists. syncSubjects then writes those lists in batched transactions and reads the table back.
 * The "inbox" row has to exist, through ensureInboxSubject, before getInboxSubject or
 * resolveRemoteSubject asks for it.
 */
package com.sina.mail.list.model.slist

import com.sina.lib.common.util.ListDiffer
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.model.dao.DaoManager
import com.sina.mail.list.model.dao.gen.GDSubjectDao
import com.sina.mail.list.model.entity.MailConstants
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.server.pojo.SlistElementConverter
import com.sina.mail.list.model.server.pojo.SubjectResp

object SubjectRepository {

    val instance: SubjectRepository
        get() = this

    /**
     * The check and the insert run as separate steps, so the row is added only when no sid "inbox"
     * row exists for this account.
     */
    fun ensureInboxSubject(accountId: Long) {
        val dao = DaoManager.session.subjectDao
        if (findSubjectBySid("inbox", accountId) == null) {
            dao.insertOrReplace(Mailbox.createInbox(accountId))
        }
    }

    /**
     * The !! throws if ensureInboxSubject has not run yet for this account.
     */
    fun getInboxSubject(accountId: Long): Mailbox {
        return findSubjectBySid("inbox", accountId)!!
    }

    /**
     * Returns null when no row has this sid for the account.
     */
    fun findSubjectBySid(sid: String, accountId: Long): Mailbox? {
        return DaoManager.session.subjectDao.queryBuilder()
                .where(GDSubjectDao.Properties.Sid.eq(sid), GDSubjectDao.Properties.AuthorId.eq(accountId))
                .unique()
    }

    fun findSubjectByName(name: String, accountId: Long): Mailbox? {
        return DaoManager.session.subjectDao.queryBuilder()
                .where(GDSubjectDao.Properties.Name.eq(name), GDSubjectDao.Properties.AuthorId.eq(accountId))
                .unique()
    }

    fun findSubjectBySidAndName(sid: String, name: String, accountId: Long): Mailbox? {
        // The conditions from both where calls are ANDed, so sid, name and account must all match.
        return DaoManager.session.subjectDao.queryBuilder()
                .where(GDSubjectDao.Properties.Sid.eq(sid), GDSubjectDao.Properties.Name.eq(name))
                .where(GDSubjectDao.Properties.AuthorId.eq(accountId))
                .unique()
    }

    /**
     * Sorted by UpdateTime. withoutInbox leaves out sid "inbox". excludeDeleted leaves out status-6
     * rows and is true by default.
     */
    fun listSubjects(accountId: Long, withoutInbox: Boolean = false, excludeDeleted: Boolean = true): List<Mailbox> {
        // Each where call adds an AND condition, and orderDesc puts the most recently updated rows
        // first.
        val queryBuilder = DaoManager.session.subjectDao.queryBuilder()
                .where(GDSubjectDao.Properties.AuthorId.eq(accountId))
        if (withoutInbox) {
            queryBuilder.where(GDSubjectDao.Properties.Sid.notEq("inbox"))
        }
        if (excludeDeleted) {
            queryBuilder.where(GDSubjectDao.Properties.SyncStatus.notEq(6))
        }
        queryBuilder.orderDesc(GDSubjectDao.Properties.UpdateTime)
        return queryBuilder.list()
    }

    /**
     * Returns null instead of a row when the name is the default subject name or is already used
     * in this account. A row created here has a null sid.
     */
    fun createSubject(name: String, openConfirm: Boolean, accountId: Long): Mailbox? {
        if (name == MailConstants.defaultSubjectName) {
            return null
        }

        val existingSubject = findSubjectByName(name, accountId)
        if (existingSubject != null) {
            return null
        }
        val localSubject = Mailbox.create(null, name, openConfirm, accountId)
        DaoManager.session.subjectDao.insertOrReplace(localSubject)
        return localSubject
    }

    fun updateSubject(subject: Mailbox) {
        DaoManager.session.subjectDao.update(subject)
    }

    /**
     * Both branches use the default account, not an account passed in. The sid match is tried
     * first and the name match only as a fallback. For example, with remote tagId "a1" and name
     * "Work", and a local row found by name whose summary is "Work" and whose folder is "b2", a
     * new row "Work*" with sid "a1" is inserted.
     */
    fun resolveRemoteSubject(respSub: SubjectResp): Mailbox {
        if (respSub.tagId == "inbox") {
            return getInboxSubject(AccountService.defaultAccount.id)
        } else {
            val accountId = AccountService.defaultAccount.id
            var localSub = findSubjectBySid(respSub.tagId, accountId) ?: findSubjectByName(respSub.name, accountId)
            if (localSub == null) {
                // No local row has this sid or this name, so one is created under the default
                // account.
                localSub = Mailbox.create(respSub.tagId, respSub.name, respSub.isPublic, AccountService.defaultAccount.id)
                DaoManager.session.subjectDao.insertOrReplace(localSub)
            } else if (localSub.summary == respSub.name && localSub.folder != respSub.tagId) {
                // 本地存在同名但 sid 不同的列表时，以加 * 的名称新建一个。
                localSub = Mailbox.create(respSub.tagId, respSub.name + "*", respSub.isPublic, AccountService.defaultAccount.id)
                DaoManager.session.subjectDao.insertOrReplace(localSub)
            }
            return localSub
        }
    }

    fun syncSubjects(remoteSubjects: List<SubjectResp>, accountId: Long): List<Mailbox> {
        val localCreated = arrayListOf<Mailbox>()
        val localUpdated = arrayListOf<Mailbox>()
        val localRemoved = arrayListOf<Mailbox>()

        // Detaching clears the session's cached entities, so listSubjects returns fresh objects
        // for the callback to change.
        DaoManager.session.subjectDao.detachAll()

        // Inbox and status-6 rows are included so that they match their remote keys and are not
        // reported as inserted.
        val localSubjects = listSubjects(accountId, withoutInbox = false, excludeDeleted = false)

        val callback = SubjectDiffCallback(localCreated, accountId, localUpdated, localRemoved)

        ListDiffer.diff(localSubjects, remoteSubjects, callback)

        val dao = DaoManager.session.subjectDao
        if (localCreated.isNotEmpty()) {
            // Local rows whose summary equals a new subject's name are renamed: cut to 38
            // characters, then "_C" is added, so "Groceries" becomes "Groceries_C" and names never
            // pass 40 characters. The renames are written before the inserts.
            val newSubNames = localCreated.mapTo(LinkedHashSet()) {
                it.summary
            }
            val updatedSubs = arrayListOf<Mailbox>()
            localSubjects.forEach {
                if (it.summary in newSubNames) {
                    var bakSubName = it.summary
                    if (bakSubName.length > 38) {
                        bakSubName = bakSubName.substring(0, 38)
                    }
                    it.summary = bakSubName + "_C"
                    updatedSubs.add(it)
                }
            }
            // 备份本地同名的列表，因为要新建相同名称的列表了，要防止重名。
            dao.updateInTx(updatedSubs)
            dao.insertOrReplaceInTx(localCreated)
        }
        if (localUpdated.isNotEmpty()) {
            dao.updateInTx(localUpdated)
        }
        if (localRemoved.isNotEmpty()) {
            dao.deleteInTx(localRemoved)
        }

        // The table is queried again, so the caller gets the rows as stored after all writes.
        return listSubjects(accountId, withoutInbox = false, excludeDeleted = false)
    }

    fun removeSubject(subject: Mailbox) {
        DaoManager.session.subjectDao.delete(subject)
    }

    fun saveSubjects(subjects: List<Mailbox>) {
        if (subjects.isNotEmpty()) {
            DaoManager.session.subjectDao.updateInTx(subjects)
        }
    }

    /**
     * Only fills the three lists it is given and never writes to the database itself.
     */
    class SubjectDiffCallback(
        private val created: MutableList<Mailbox>,
        private val accountId: Long,
        private val updated: MutableList<Mailbox>,
        private val removed: MutableList<Mailbox>)
        : ListDiffer.DiffCallback<Mailbox, SubjectResp> {

        override fun keyOfLeft(left: Mailbox) = left.folder
        override fun keyOfRight(right: SubjectResp) = right.tagId

        /**
         * Rows with status 6 or 3 are never reported as changed, so onChanged does not overwrite
         * them. Other rows count as changed when summary differs from name or unread differs from
         * isPublic.
         */
        override fun isChanged(leftIndex: Int, left: Mailbox, rightIndex: Int, right: SubjectResp)
                = left.status != 6
                && left.status != 3
                && (left.summary != right.name
                || left.unread != right.isPublic)

        /**
         * Called for remote keys with no local row. Inbox gets a fresh inbox row; every other
         * subject is converted from the response.
         */
        override fun onInserted(index: Int, right: SubjectResp) {
            val newSubject = if (right.tagId == "inbox")
                Mailbox.createInbox(accountId)
            else SlistElementConverter.toSubjectModel(accountId, right)
            created.add(newSubject)
        }

        /**
         * Called for local keys missing from the server. The inbox and status-0 rows are kept. Any
         * other row, for example one with status 1, is queued for deletion.
         */
        override fun onRemoved(index: Int, left: Mailbox) {
            if (left.isInbox) {
                return
            }
            if (left.status != 0) {
                removed.add(left)
            }
        }

        /**
         * Inbox rows are skipped. Other rows take the remote fields, get status 1, and have
         * updateTime and lastTime set to the same timestamp.
         */
        override fun onChanged(leftIndex: Int, left: Mailbox, rightIndex: Int, right: SubjectResp) {
            if (left.isInbox) {
                return
            }
            left.updateFrom(right)
            left.status = 1
            val nowTime = System.currentTimeMillis()
            left.updateTime = nowTime
            left.lastTime = nowTime
            updated.add(left)
        }

    }
}
