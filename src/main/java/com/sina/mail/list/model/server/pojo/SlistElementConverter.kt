/*
 * Converts between the server's Gson pojos and the local entity models in both directions. On the
 * way in, missing element fields become empty strings, 0 or false, and a flat server list becomes
 * a two-level tree. On the way out, the tree fields are dropped, and the list and account metadata
 * are bundled into one SlistItemsResp. Subject conversions connect Mailbox and SubjectResp.
 */
package com.sina.mail.list.model.server.pojo

import com.sina.lib.common.util.ByteFormatter
import com.sina.lib.common.util.TimeUtil
import com.sina.mail.list.model.entity.Attachment
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.entity.MailElement
import com.sina.mail.list.model.entity.Mailbox
import com.sina.mail.list.model.entity.ThreadSummary

object SlistElementConverter {
    /**
     * 将 [SlistElementResp] 转换为本地对象 [MailElement]
     */
    @JvmStatic
    fun toSlistElement(pojo: SlistElementResp): MailElement {
        return MailElement().also {
            it.uuid = pojo.uuid ?: ""
            it.type = pojo.type
            it.plain = pojo.plain ?: ""
            it.createTime = pojo.createTime
            it.date = pojo.date
            it.checked = pojo.checked
            it.attUuid = pojo.attUuid ?: ""
            it.attName = pojo.attName ?: ""
            // Takes the extension from the already defaulted attName, so it is never null:
            // "report.pdf" gives "pdf", and a name with no dot gives "".
            it.attPath = it.attName.substringAfterLast(".", "")
            // A local attachment exists only when the server sent a thumbnail; otherwise it stays
            // null.
            it.attachment = pojo.thumbnail?.let { tb -> Attachment(tb.url, tb.width, tb.height) }
            it.rootUuid = pojo.rootUuid ?: ""
            it.pUuid = pojo.pUuid ?: ""
            it.html = pojo.html ?: ""
            it.start = pojo.start
            it.end = pojo.end
            // Absent level and flag fields default to 0 or false rather than null.
            it.levelValue = pojo.lv ?: 0
            it.folded = pojo.folded ?: false
            it.haveSubNodes = pojo.haveSubNodes ?: false
            it.headerLevel = pojo.headerLv ?: 0
            it.linkedTo = pojo.linkedTo ?: ""
        }
    }

    @JvmStatic
    fun toSlistElementResp(gdSlistElement: MailElement): SlistElementResp {
        // Only the plain element data is sent. authorName, html and every tree field (root,
        // parent, level, fold state, sub-node flag, header level, link) are always null here.
        return SlistElementResp(
            gdSlistElement.uuid,
            gdSlistElement.type,
            gdSlistElement.plain,
            gdSlistElement.createTime,
            gdSlistElement.checked,
            ByteFormatter.nullIfEmpty(gdSlistElement.attUuid),
            ByteFormatter.nullIfEmpty(gdSlistElement.attName),
            gdSlistElement.attachment?.let { Thumbnail(it.url, it.width, it.height) },
            null,       //authorName
            gdSlistElement.date,
            gdSlistElement.start,
            gdSlistElement.end,
            null,       //rootUuid
            null,       //pUuid
            null,       //html
            null,       //lv
            null,       //folded
            null,       //haveSubNodes
            null,       //headerLv
            null        //linkedTo
        )
    }

    /**
     * 转换 [SlistItemsResp.items] 到 数据库本地对象 [MailElement]
     */
    @JvmStatic
    fun toSlistElements(rootUuid: String, pojos: List<SlistElementResp>): List<MailElement> {
        val result = mutableListOf<MailElement>()
        // An empty input yields an empty list, with no root element.
        if (pojos.isNotEmpty()) {
            //first item is the root node of the list
            val subjectElement = toSlistElement(pojos[0]).apply {
                this.rootUuid = rootUuid
                this.position = 0
                this.levelValue = 0
                this.pUuid = ""
                this.haveSubNodes = true
            }
            result.add(subjectElement)
            //the rest are children of the root node
            for (i in 1 until pojos.size) {
                // Every later item becomes a direct child whose position is its input index. Any
                // lv or pUuid from the server is overwritten. For example, with three pojos the
                // children sit at positions 1 and 2 with level 1.
                val slistElement = toSlistElement(pojos[i]).apply {
                    this.rootUuid = rootUuid
                    this.position = i
                    // The parent is the rootUuid argument, not pojos[0].uuid.
                    this.pUuid = rootUuid
                    this.levelValue = 1
                }
                result.add(slistElement)
            }
        }
        return result
    }

    /**
     * Convert [MailElement]s to "pojo",which convenience to embed to [SlistItemsResp]
     * Folded elements are skipped unless [includeFolded] is true
     */
    @JvmStatic
    fun toPojoList(elements: List<MailElement>, includeFolded: Boolean = false): List<SlistElementResp> {
        val list = ArrayList<SlistElementResp>()
        elements.forEach{ element ->
            if(!element.folded || includeFolded){
                list.add(toSlistElementResp(element))
            }
        }
        return list
    }


    /**
     * Convert a [SubjectResp] object to DB model [Mailbox]
     */
    @JvmStatic
    fun toSubjectModel(accountId: Long, pojo: SubjectResp): Mailbox {
        // One clock reading is passed in all three time positions, so those values are identical.
        val time = System.currentTimeMillis()
        return Mailbox(null, pojo.tagId, accountId, pojo.name, pojo.isPublic, time, time, time, 1)
    }


    /**
     * Convert a [Mailbox] object to pojo [SubjectResp]
     */
    @JvmStatic
    fun toSubjectResp(subject: Mailbox): SubjectResp {
        return SubjectResp(subject.sid, subject.displayName, subject.isUnread)
    }

    /**
     * Convert a [ThreadSummary], its list of [MailElement] and the account [Folder] to a [SlistItemsResp] pojo
     */
    @JvmStatic
    fun toSlistModel(slist: ThreadSummary, elements: List<MailElement>, account: Folder): SlistItemsResp {
        // Uses the default includeFolded = false, so items omits folded elements.
        val item = toPojoList(elements)
        val slistResp = SlistItemsResp()
        slistResp.uuid = slist.uuid
        slistResp.title = slist.title
        slistResp.version = slist.version
        slistResp.itemCount = elements.size
        // Timestamps are sent as strings formatted by TimeUtil.
        slistResp.createTime = TimeUtil.format(slist.createTime)
        slistResp.updateTime = TimeUtil.format(slist.updateTime)
        slistResp.tagId = slist.subjectId
        // Author fields come from the Folder passed in, not from the ThreadSummary.
        slistResp.authorId = account.id
        slistResp.authorName = account.displayName
        slistResp.items = item

        return slistResp
    }
}
