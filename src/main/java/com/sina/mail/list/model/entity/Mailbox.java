/*
 * Holds one mailbox entry keyed by its folder string, with send, create, update and local times, a
 * summary text, an unread flag and an integer status. The folder and unread fields are also read
 * under subject-table names. A folder equal to "inbox" marks the inbox entry, which createInbox
 * builds and whose display summary is always the default subject name. The status moves in small
 * numeric steps: createInbox starts it at 1, and markRead moves 1 to 3.
 */
package com.sina.mail.list.model.entity;

import android.support.annotation.NonNull;

import com.sina.mail.list.model.server.pojo.SubjectResp;
import com.sina.mail.list.utils.IdGenerator;

/**
 * 邮箱
 */
public class Mailbox {

    private Long id;

    /**
     * 所属文件夹
     */
    private String folder = "";

    /**
     * 原始邮件时间
     */
    private long sendTime = -1;

    /**
     * 摘要
     */
    @NonNull
    private String summary = "";

    /**
     * 是否未读
     */
    private boolean unread = true;

    /**
     * 创建时间
     */
    private long createTime = 0L;

    /**
     * 更新时间
     */
    private long updateTime = 0L;

    /**
     * 本地更新时间
     */
    private long lastTime = 0L;

    /**
     * 线程状态
     */
    private int status = 0;


    /**
     * Assigns the fields as given. A null folder makes isInbox, and therefore the summary methods,
     * throw NullPointerException.
     */
    public Mailbox(Long id, String folder, long sendTime, @NonNull String summary, boolean unread,
                   long createTime, long updateTime, long lastTime, int status) {
        this.id = id;
        this.folder = folder;
        this.sendTime = sendTime;
        this.summary = summary;
        this.unread = unread;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.lastTime = lastTime;
        this.status = status;
    }

    public Mailbox() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFolder() {
        return folder;
    }

    // Column names of the subject table (GDSubjectDao) used by callers.

    public String getSid() {
        return folder;
    }

    public void setSid(String sid) {
        this.folder = sid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @NonNull
    public String getName() {
        return summary;
    }

    public String getDisplayName() {
        return getShortSummary();
    }

    /**
     * The PUB column: true means the subject is public.
     */
    public boolean getUnread() {
        return unread;
    }

    @NonNull
    public String getSummary() {
        return summary;
    }

    public void setSummary(@NonNull String summary) {
        if (!this.summary.equals(summary)) {
            this.summary = summary;
        }
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        if (this.unread != unread) {
            this.unread = unread;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Uses the given id as the folder, or a fresh IdGenerator id when the given id is null.
     * createTime and updateTime share one current time, lastTime is -1, status is 0 and the row id
     * stays null.
     */
    @NonNull
    public static Mailbox create(String id, @NonNull String summary, boolean read, long sendAt) {
        long current = System.currentTimeMillis();
        return new Mailbox(null, (id == null) ? IdGenerator.newId() : id, sendAt, summary, read, current, current, -1, 0);
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Builds the inbox entry with an empty summary, zero create and update times, lastTime -1 and
     * status 1.
     */
    public static Mailbox createInbox(long sendAt) {
        return new Mailbox(null, "inbox", sendAt, "", false, 0, 0, -1L, 1);
    }

    public boolean isInbox(){
        return folder.equals("inbox");
    }

    public String getShortSummary(){
        // With Integer.MAX_VALUE no summary is ever cut, so this returns the full summary or, for
        // the inbox, the default name.
        return truncatedSummary(Integer.MAX_VALUE);
    }

    /**
     * Inbox entries skip truncation. Otherwise a summary longer than maxLen is cut and "..." is
     * appended, so "abcdef" with maxLen 3 gives "abc...". A negative maxLen makes substring throw
     * StringIndexOutOfBoundsException for any summary.
     */
    public String truncatedSummary(int maxLen){
        if(isInbox()){
            return MailConstants.defaultSubjectName;
        }

        if(summary.length() > maxLen) {
            return summary.substring(0, maxLen) + "...";
        }

        return summary;
    }

    /**
     * 0 is the status that create gives.
     */
    public boolean isEmptyStatus() {
        return status == 0;
    }

    /**
     * Copies the subject's name into summary and its public flag into unread. Status, times and
     * folder stay unchanged.
     */
    public void updateFrom(SubjectResp subject) {
        summary = subject.getName();
        unread = subject.isPublic();
    }

    /**
     * Only status 1 moves, to 3. Every other status, including 0, is left as it is.
     */
    public void markRead() {
        if (status == 1) {
            status = 3;
        }
    }

}
