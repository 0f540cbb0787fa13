/*
 * Holds a summary row for one element list: its root uuid kept in folderName, a subject, version,
 * item count, times, a folder id, a sync status, a flag and an extra hash string. fillFrom and
 * updateFrom merge data from a server SlistResp or from another summary, create builds a new
 * summary from a list whose first element supplies the subject, and computeHash produces an MD5
 * string from the summary and its elements. The static helpers inspect a MailElement list by type:
 * 3 for checkable items, 6 for attachments, and containers as MailElement.isContainer decides.
 * getElements, findFirstUnread and findLatest read element lists from SlistStore by folderName.
 */
package com.sina.mail.list.model.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.lib.common.util.Md5Utils;
import com.sina.lib.common.util.TimeUtil;
import com.sina.mail.list.account.AccountService;
import com.sina.mail.list.model.server.pojo.SlistResp;
import com.sina.mail.list.model.slist.SlistStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱汇总
 */
public class ThreadSummary implements Cloneable{

    /**
     * Database row id. It is null until the summary is stored, and create always leaves it null.
     */
    private Long id = null;

    /**
     * Holds the list's root uuid. getUuid and setUuid use this same field.
     */
    @NonNull
    private String folderName = "";

    // author (account) id
    private long authorId = -1L;

    @NonNull
    private String subject = "";

    // 版本号
    private long version = -1L;

    //包含元素个数
    private int lv;

    /**
     * Also read as the create time and through both millisecond getters. setSendTimeMillis rounds
     * it down to whole seconds.
     */
    private long sendTime = 0L;

    //本地更新时间
    private long lastTime = 0L;

    /**
     * Also the sync time. fillFrom sets it from the server update time, and updateFrom copies it
     * from the other summary.
     */
    private long readTime = 0L;

    /**
     * Also the order value; create starts it at 0.
     */
    private long count = 0L;

    /**
     * Also the subject id. create sets it to "inbox" when no folder name is given.
     */
    @NonNull
    private String folder = "";

    /**
     * Sync status: 0 counts as empty, advanceStatus moves 1 to 3 and 2 to 4, and retreatStatus
     * moves 4 to 5.
     */
    private int status = 0;

    /**
     * Also read as the subject-bind success flag. updateFrom clears it when the folder changes.
     */
    private boolean starred = false;

    /**
     * Read back through getMd5; it stays null until setExtra is called.
     */
    private String extra = null;

    public ThreadSummary(Long id, @NonNull String folderName, long authorId,
            @NonNull String subject, long version, int lv, long sendTime, long lastTime,
            long readTime, long count, @NonNull String folder, int status, boolean starred,
            String extra) {
        this.id = id;
        this.folderName = folderName;
        this.authorId = authorId;
        this.subject = subject;
        this.version = version;
        this.lv = lv;
        this.sendTime = sendTime;
        this.lastTime = lastTime;
        this.readTime = readTime;
        this.count = count;
        this.folder = folder;
        this.status = status;
        this.starred = starred;
        this.extra = extra;
    }

    public ThreadSummary() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @NonNull
    public String getFolderName() {
        return folderName;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    @NonNull
    public String getSubject() {
        return subject;
    }

    public void setSubject(@NonNull String subject) {
        this.subject = subject;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getLv() {
        return lv;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
        }
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @NonNull
    public String getFolder() {
        return folder;
    }

    public void setFolder(@NonNull String folder) {
        this.folder = folder;
    }

    public void setSendTimeMillis(long sendMs){
        // Values above 1000 lose their millisecond part, so 1234567 becomes 1234000. Values of
        // 1000 or less, such as -1 or 0, are stored unchanged.
        if(sendMs > 1000){
            sendTime = sendMs / 1000 * 1000;
        }else{
            sendTime = sendMs;
        }
    }

    public long getReadTime() {
        return readTime;
    }

    public ThreadSummary copy(){
        try {
            // Makes a shallow copy through Object.clone. Every field is a String, a boxed Long or
            // a primitive, so the copy shares only immutable values.
            return (ThreadSummary) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ThreadSummary clone(){
        // Delegates to copy, so both give the same shallow copy.
        return copy();
    }

    // Column names of the slist table (GDSlistDao) for the fields above.

    @NonNull
    public String getUuid() {
        return folderName;
    }

    public void setUuid(@NonNull String uuid) {
        this.folderName = uuid;
    }

    @NonNull
    public String getTitle() {
        return subject;
    }

    public int getItemCount() {
        return lv;
    }

    public void setItemCount(int itemCount) {
        this.lv = itemCount;
    }

    /**
     * getCreateTime, getSendTimeMillis and getTimeMillis all read sendTime. setCreateTime writes
     * it without the rounding that setSendTimeMillis applies.
     */
    public long getCreateTime() {
        return sendTime;
    }

    public void setCreateTime(long createTime) {
        this.sendTime = createTime;
    }

    public long getUpdateTime() {
        return lastTime;
    }

    public void setUpdateTime(long updateTime) {
        this.lastTime = updateTime;
    }

    public long getSyncTime() {
        return readTime;
    }

    public void setSyncTime(long syncTime) {
        this.readTime = syncTime;
    }

    public long getOrder() {
        return count;
    }

    public void setOrder(long order) {
        this.count = order;
    }

    @NonNull
    public String getSubjectId() {
        return folder;
    }

    public void setSubjectId(@NonNull String subjectId) {
        this.folder = subjectId;
    }

    public int getSyncStatus() {
        return status;
    }

    public boolean isSubjectBindSuccess() {
        return starred;
    }

    public boolean getStarred() {
        return starred;
    }

    public String getMd5() {
        return extra;
    }

    public long getSendTimeMillis() {
        return sendTime;
    }

    public long getTimeMillis() {
        return sendTime;
    }

    public ThreadSummary fillUp(SlistResp slistResp) {
        return fillFrom(slistResp);
    }

    public ThreadSummary copyFrom(ThreadSummary thread) {
        return updateFrom(thread);
    }

    public static ThreadSummary generate(List<MailElement> elements, Folder targetFolder, String folderName) {
        return create(elements, targetFolder, folderName);
    }

    public static String buildExtra(ThreadSummary thread, List<MailElement> elements) {
        return computeHash(thread, elements);
    }

    public static String computeExtra(ThreadSummary thread, List<MailElement> elements) {
        return computeHash(thread, elements);
    }

    /**
     * isElementsEmpty, isEmpty(list) and hasOnlyTitle are the same list test. They differ from the
     * instance isEmpty(), which checks the status.
     */
    public static boolean isElementsEmpty(List<MailElement> elements) {
        return isSingleElement(elements);
    }

    public static boolean isEmpty(List<MailElement> elements) {
        return isSingleElement(elements);
    }

    /**
     * True when the elements hold nothing but the title.
     */
    public static boolean hasOnlyTitle(List<MailElement> elements) {
        return isSingleElement(elements);
    }

    public static Pair<Integer, Integer> countTodos(List<MailElement> elements) {
        return countCheckable(elements);
    }

    public static List<MailElement> parseImageList(List<MailElement> elements) {
        return filterAttachments(elements);
    }

    // Null-tolerant forms used by the list-row binding.

    public static boolean hasText(List<MailElement> elements) {
        // A null list gives false. Otherwise the result is true when at least one container
        // element exists.
        return elements != null && !filterContainers(elements).isEmpty();
    }

    public static boolean hasImages(List<MailElement> elements) {
        return elements != null && containsAttachment(elements);
    }

    /**
     * A null list gives a new empty list rather than null.
     */
    public static List<MailElement> imageElements(List<MailElement> elements) {
        return elements == null ? new ArrayList<MailElement>() : filterAttachments(elements);
    }

    public static List<MailElement> textElements(List<MailElement> elements) {
        return elements == null ? new ArrayList<MailElement>() : filterContainers(elements);
    }

    public static boolean hasFlag(List<MailElement> elements) {
        return elements != null && hasCheckable(elements);
    }

    /**
     * Elements must hold at least one item, because the first element supplies both the folderName
     * (its rootUuid) and the subject (its plain text). authorId carries the target folder id, or
     * -1 when there is no folder, and the folder defaults to "inbox".
     */
    public static ThreadSummary create(List<MailElement> elements, Folder targetFolder, String folderName) {
        MailElement e = elements.get(0);
        Long fId;
        if (targetFolder == null) {
            fId = -1L;
        } else {
            fId = targetFolder.getId();
        }
        long current = TimeUtil.now();
        // The item count is the raw list size, so hidden elements are included. sendTime and
        // lastTime share one TimeUtil.now() reading, readTime is -1, status is 0 and extra is
        // null.
        return new ThreadSummary(null, e.getRootUuid(), fId, e.getPlain(), -1L, elements.size(), current, current, -1L, 0L, (folderName == null)? "inbox":folderName, 0, false, null);
    }

    /**
     * authorId is overwritten with the default account id, and lastTime and readTime both take
     * the server update time. sendTime is kept unchanged when the server create time is empty.
     */
    public ThreadSummary fillFrom(SlistResp slistResp) {
        folderName = slistResp.getUuid();
        subject = slistResp.getTitle();
        version = slistResp.getVersion();
        lv = slistResp.getItemCount();

        {
            String s = slistResp.getCreateTime();
            // An empty create-time string keeps the current sendTime. getCreateTime must not
            // return null here, or the isEmpty call throws NullPointerException.
            if(!s.isEmpty()){
                sendTime = TimeUtil.parseTime(s);
            }
        }
        // A null or empty tag id keeps the current folder value.
        if (!TextUtils.isEmpty(slistResp.getTagId())) {
            folder = slistResp.getTagId();
        }
        // getDefaultAccount() must not return null here. The author id becomes that account's id,
        // not the folder id that create stores.
        authorId = AccountService.INSTANCE.getDefaultAccount().getId();
        {
            // Both values parse the same update-time string, so after a fill lastTime and readTime
            // are equal.
            lastTime = TimeUtil.parseTime(slistResp.getUpdateTime());
            readTime = TimeUtil.parseTime(slistResp.getUpdateTime());
        }
        return this;
    }

    /**
     * Copies the list uuid, subject, version, item count and readTime from the other summary and
     * stamps lastTime with the current clock. The id, authorId, sendTime, status and extra keep
     * their current values.
     */
    public ThreadSummary updateFrom(ThreadSummary thread) {
        folderName = thread.getFolderName();
        subject = thread.getSubject();
        version = thread.getVersion();
        lv = thread.getLv();
        lastTime = System.currentTimeMillis();
        // A folder change also clears starred. With the same folder, starred keeps its value.
        if (!folder.equals(thread.folder)) {
            folder = thread.folder;
            starred = false;
        }
        readTime = thread.readTime;
        return this;
    }

    public boolean isEmpty() {
        return status == 0;
    }

    public void advanceStatus() {
        // Only 1 and 2 advance, to 3 and 4. Any other status, including 3 and 4, stays as it is.
        switch (status) {
            case 1:
                status = 3;
                break;
            case 2:
                status = 4;
                break;
        }
    }

    public boolean retreatStatus() {
        // Only 4 moves, to 5, and the return value tells whether it moved.
        if (status == 4) {
            status = 5;
            return true;
        }
        return false;
    }

    /**
     * 获取包含元素
     */
    public List<MailElement> getElements() {
        // Reads the elements from SlistStore by folderName on every call; nothing is cached in
        // this object.
        return SlistStore.INSTANCE.listElements(folderName, false, true);
    }

    public MailElement findFirstUnread() {
        List<MailElement> elements = getElements();
        // Returns the first incomplete element in store order, meaning a container missing plain
        // or html text, or null when there is none.
        for (MailElement e : elements) {
            if (e.isIncomplete()) {
                return e;
            }
        }
        return null;
    }

    /**
     * 查找最新附件
     */
    public MailElement findLatest() {
        List<MailElement> elements = SlistStore.INSTANCE.listElementsWithAttachments(folderName);
        // An empty store result gives null. Otherwise the result is the first element in the order
        // SlistStore returns.
        if (elements.isEmpty()) return null;
        return elements.get(0);
    }

    /**
     * A null list counts as single. Hidden elements are dropped first. Zero or one visible element
     * gives true. Exactly two give true only when the second is not type 6 and has empty plain and
     * html, such as a title plus a blank element. Three or more give false.
     */
    public static boolean isSingleElement(List<MailElement> elements) {
        if (elements == null) {
            return true;
        }
        ArrayList<MailElement> list = new ArrayList<>();
        for (MailElement e : elements) {
            if (!e.isHidden()) {
                list.add(e);
            }
        }
        int size = list.size();
        if (size <= 1) {
            return true;
        }
        if (size == 2) {
            MailElement e = list.get(1);
            return e.getType() != 6 && TextUtils.isEmpty(e.getPlain()) && TextUtils.isEmpty(e.getHtml());
        }
        return false;
    }

    /**
     * Concatenates folderName, subject, sendTime and folder, then appends each element's own hash
     * in list order, and returns Md5Utils.md5 of the whole string. Reordering the elements changes
     * the result, and a null or empty list hashes the summary fields alone.
     */
    public static String computeHash(ThreadSummary thread, List<MailElement> elements) {
        StringBuilder builder = new StringBuilder();
        builder.append(thread.folderName);
        builder.append(thread.subject);
        builder.append(thread.sendTime);
        builder.append(thread.folder);
        if (elements != null && !elements.isEmpty()) {
            for (MailElement element : elements) {
                builder.append(element.computeHash());
            }
        }
        return Md5Utils.md5(builder.toString());
    }

    /**
     * A null list throws NullPointerException here; hasText and textElements check for null before
     * calling.
     */
    public static List<MailElement> filterContainers(List<MailElement> elements) {
        List<MailElement> result = new ArrayList<>();
        for (MailElement e : elements) {
            if (e.isContainer()) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Stops at the first type-6 element.
     */
    public static boolean containsAttachment(List<MailElement> elements) {
        for (MailElement e : elements) {
            if (e.getType() == 6) {
                return true;
            }
        }
        return false;
    }

    public static List<MailElement> filterAttachments(List<MailElement> elements) {
        List<MailElement> result = new ArrayList<>();
        for (MailElement e : elements) {
            if (e.getType() == 6) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Returns true at the first container that is missing plain or html text.
     */
    public static boolean hasIncomplete(List<MailElement> elements) {
        for (MailElement e : elements) {
            if (e.isIncomplete()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCheckable(List<MailElement> elements) {
        for (MailElement e : elements) {
            if (e.getType() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns (total, checked) over type-3 elements only. Three type-3 items with one checked give
     * (3, 1), and a checked element of any other type is not counted.
     */
    public static Pair<Integer, Integer> countCheckable(List<MailElement> elements) {
        int count = 0;
        int checkedCount = 0;
        for (MailElement e : elements) {
            if (e.getType() == 3) {
                count++;
                if (e.isChecked()) {
                    checkedCount++;
                }
            }
        }
        return new Pair<>(count, checkedCount);
    }


}
