/*
 * Models one node of an element tree that is grouped under a root uuid. Each element has its own
 * uuid and points to its parent through parentUuid, and it carries a type, a level, plain and html
 * text, times, a checked flag and attachment fields. It implements TreeItem with the uuid as the
 * tree id and the no field as the position, so tree code can relink and reorder elements through
 * setParent, setNextSibling, setLevel and setPosition. The factory methods create elements with
 * fresh ids from IdGenerator, copyFrom merges content from another copy of the same element, and
 * equals, hashCode and computeHash compare content. Several accessors are extra names for one
 * field; for example attPath is also the ext and the name.
 */
package com.sina.mail.list.model.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sina.lib.common.util.Md5Utils;
import com.sina.mail.list.tree.TreeItem;
import com.sina.mail.list.utils.AttachmentFiles;
import com.sina.mail.list.utils.IdGenerator;

import java.util.Arrays;

/**
 * 邮箱详情
 */
public class MailElement implements TreeItem, Cloneable {

    /**
     * id
     */
    private Long id = null;

    /**
     * uuid
     */
    @NonNull
    private String uuid = "";

    /**
     * slist文件夹id
     */
    @NonNull
    private String rootUuid = "";

    /**
     * 父节点id
     */
    @NonNull
    private String parentUuid = "";

    /**
     * 间接关联uuid
     */
    @NonNull
    private String linkedTo = "";

    /**
     * 模块类型
     */
    private int type = 0;

    /**
     * 层级
     */
    private int level = 0;

    /**
     * 是否有子节点
     */
    private boolean haveSubNodes = false;

    /**
     * 是否折叠
     */
    private boolean folded = false;

    /**
     * 文本
     */
    @NonNull
    private String plain = "";

    /**
     * html文本
     */
    @NonNull
    private String html = "";

    /**
     * 创建时间
     */
    private long createTime = 0L;

    /**
     * 数据字段
     */
    private long data = -1L;

    /**
     * 起始时间
     */
    private long start = -1L;

    /**
     * 终止时间
     */
    private long end = -1L;

    /**
     * 标题等级
     */
    private int headerLevel = 0;

    /**
     * 是否勾选
     */
    private boolean checked = false;

    /**
     * 附件uuid
     */
    @NonNull
    private String attUuid = "";

    /**
     * 附件文件名（不包括uuid）
     */
    @NonNull
    private String attName = "";

    /**
     * 附件扩展名 (ATT_EXT; also reached as attPath/ext/name)
     */
    @NonNull
    private String attPath = "";

    /**
     * 附件
     */
    @Nullable
    private Attachment attachment = null;

    /**
     * True by default. setUploaded writes this same flag, and copyFrom replaces it only together
     * with the other attachment fields.
     */
    private boolean visible = true;

    /**
     * 序号
     */
    private int no = -1;

    /**
     * Marks the element as deleted without removing it. isHidden and isDeleted report this flag,
     * and ThreadSummary.isSingleElement leaves such elements out of its count.
     */
    private boolean deletedFlag = false;

    /**
     * Assigns every field as given, with no checks. The attExt argument is stored in attPath. A
     * null uuid or other null string field passed here makes equals throw NullPointerException
     * when it is called on this element.
     */
    public MailElement(Long id, @NonNull String uuid, @NonNull String rootUuid, @NonNull String parentUuid,
                       int type, int level, boolean haveSubNodes, boolean folded, @NonNull String plain, @NonNull String html,
                       long createTime, long data, long start, long end, int headerLevel, boolean checked, @NonNull String linkedTo,
                       @NonNull String attUuid, @NonNull String attExt, @NonNull String attName, Attachment attachment, boolean visible,
                       int no, boolean deletedFlag) {
        this.id = id;
        this.uuid = uuid;
        this.rootUuid = rootUuid;
        this.parentUuid = parentUuid;
        this.type = type;
        this.level = level;
        this.haveSubNodes = haveSubNodes;
        this.folded = folded;
        this.plain = plain;
        this.html = html;
        this.createTime = createTime;
        this.data = data;
        this.start = start;
        this.end = end;
        this.headerLevel = headerLevel;
        this.checked = checked;
        this.linkedTo = linkedTo;
        this.attUuid = attUuid;
        this.attName = attName;
        this.attPath = attExt;
        this.attachment = attachment;
        this.visible = visible;
        this.no = no;
        this.deletedFlag = deletedFlag;
    }

    /**
     * Keeps the field defaults: a null row id, empty strings, data, start, end and no at -1, and
     * visible set to true.
     */
    public MailElement() {
    }

    // Names used by GDSlistElementDao and by callers for the fields below.

    public static MailElement generate(@NonNull String plainText) {
        return createPlain(plainText);
    }

    /**
     * The generate and fillUp methods are alternate names; they delegate unchanged to createPlain,
     * create and copyFrom.
     */
    public static MailElement generate(String plain, String html) {
        return create(plain, html);
    }

    public static MailElement generate(String plain, String html, int type) {
        return create(plain, html, type);
    }

    public MailElement fillUp(MailElement other) {
        return copyFrom(other);
    }

    @NonNull
    public String getPUuid() {
        return parentUuid;
    }

    public void setPUuid(@NonNull String pUuid) {
        this.parentUuid = pUuid;
    }

    /**
     * Position and no are one field, and setPosition writes it.
     */
    public int getPosition() {
        return no;
    }

    public boolean isHaveSubNodes() {
        return haveSubNodes;
    }

    public boolean getHaveSubNodes() {
        return haveSubNodes;
    }

    /**
     * The fold-control flag is the haveSubNodes flag, so it is true exactly when the element is
     * marked as having children.
     */
    public boolean getHasFoldControl() {
        return haveSubNodes;
    }

    public boolean getFolded() {
        return folded;
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean getDeletedFlag() {
        return deletedFlag;
    }

    public void setDeletedFlag(boolean deletedFlag) {
        this.deletedFlag = deletedFlag;
    }

    /**
     * getDate and setDate read and write the data field, whose default of -1 is what isEmptyData
     * treats as empty.
     */
    public long getDate() {
        return data;
    }

    public void setDate(long date) {
        this.data = date;
    }

    @NonNull
    public String getText() {
        return plain;
    }

    /**
     * Indentation depth: children of the root (level 1) are not indented.
     */
    public int getIndent() {
        // Level 3 gives an indent of 2, and levels 0 and 1 both give 0.
        return Math.max(0, level - 1);
    }

    /**
     * True only when the html string is non-empty. Plain text alone does not count.
     */
    public boolean isHtml() {
        return !TextUtils.isEmpty(html);
    }

    @NonNull
    public String getAttExt() {
        return attPath;
    }

    @NonNull
    public String getExt() {
        return attPath;
    }

    public void setExt(@NonNull String ext) {
        this.attPath = ext;
    }

    /**
     * getName, setName, getExt and getAttExt all use attPath, so setting a name also replaces the
     * extension that getAttFullName appends.
     */
    @NonNull
    public String getName() {
        return attPath;
    }

    public void setName(@NonNull String name) {
        this.attPath = name;
    }

    @NonNull
    public String getAttFilename() {
        return attName;
    }

    /**
     * Asks AttachmentFiles for the local file path built for this element.
     */
    public String getLocalPath() {
        return AttachmentFiles.INSTANCE.getElementPath(this);
    }

    /**
     * The uploaded state is kept in the visible field, so setUploaded(false) also makes isVisible
     * return false.
     */
    public void setUploaded(boolean uploaded) {
        this.visible = uploaded;
    }

    /**
     * The TreeItem id is the uuid, not the database row id, which getRowId returns.
     */
    @Override
    @NonNull
    public String getId() {
        return uuid;
    }

    @Override
    @NonNull
    public String getParentId() {
        return parentUuid;
    }

    /**
     * The TreeItem expanded state is the folded field, so setExpanded(true) sets folded to true.
     */
    @Override
    public boolean isExpanded() {
        return folded;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setHasChildren(boolean hasChildren) {
        haveSubNodes = hasChildren;
    }

    @Override
    public void setExpanded(boolean expanded) {
        folded = expanded;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Writes no, the same field that getPosition and getNo read.
     */
    @Override
    public void setPosition(int position) {
        this.no = position;
    }

    /**
     * Only -1, the default, counts as empty. A data value of 0 does not.
     */
    public boolean isEmptyData() {
        return data == -1;
    }

    /**
     * Takes its type from the next sibling when that sibling is a MailElement. Other TreeItem
     * kinds leave this element unchanged.
     */
    @Override
    public void setNextSibling(@NonNull TreeItem next) {
        if (next instanceof MailElement) {
            MailElement e = (MailElement) next;
            type = e.getType();
        }
    }

    /**
     * Relinks this element under a MailElement parent by copying the parent's uuid into parentUuid
     * and the parent's rootUuid, so a moved element joins the parent's root. The level is not
     * changed here.
     */
    @Override
    public void setParent(@NonNull TreeItem parent) {
        if (parent instanceof MailElement) {
            MailElement e = (MailElement) parent;
            parentUuid = e.uuid;
            rootUuid = e.rootUuid;
        }
    }

    /**
     * 查看内容差异
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        final MailElement that = (MailElement) other;
        // Compares every content field except the row id, attName and attachment. Two elements
        // with different row ids but the same content are therefore equal.
        return type == that.type
                && level == that.level
                && haveSubNodes == that.haveSubNodes
                && folded == that.folded
                && createTime == that.createTime
                && data == that.data
                && start == that.start
                && end == that.end
                && headerLevel == that.headerLevel
                && checked == that.checked
                && no == that.no
                && deletedFlag == that.deletedFlag
                && uuid.equals(that.uuid)
                && rootUuid.equals(that.rootUuid)
                && parentUuid.equals(that.parentUuid)
                && linkedTo.equals(that.linkedTo)
                && plain.equals(that.plain)
                && html.equals(that.html)
                && attUuid.equals(that.attUuid)
                && attPath.equals(that.attPath)
                && visible == that.visible;
    }

    /**
     * Hashes the same fields that equals compares, so equal elements get equal hashes. The
     * primitive fields are boxed into the array.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{uuid, rootUuid, parentUuid,
                linkedTo, type, level, haveSubNodes, folded, plain, html, createTime,
                data, start, end, headerLevel, checked,
                attUuid, attPath, visible, no, deletedFlag});
    }

    /**
     * 计算元素Hash
     */
    public String computeHash() {
        // Covers fewer fields than equals: haveSubNodes, data, no, deletedFlag, attName, attPath
        // and visible are left out. Changing no from 2 to 5 keeps the hash, but setting checked to
        // true changes it. The parts are joined with no separators.
        String hash = uuid + rootUuid + parentUuid + linkedTo + type + level + folded
                + plain + html + createTime + start + end + headerLevel + checked
                + attUuid;
        return Md5Utils.md5(hash);
    }

    /**
     * Copies content from another element into this one and returns this element. The uuid,
     * rootUuid and row id keep their current values.
     */
    public MailElement copyFrom(MailElement other) {
        type = other.type;
        level = other.level;
        haveSubNodes = other.haveSubNodes;
        folded = other.folded;
        createTime = other.createTime;
        data = other.data;
        start = other.start;
        end = other.end;
        headerLevel = other.headerLevel;
        checked = other.checked;
        no = other.no;

        parentUuid = other.parentUuid;
        linkedTo = other.linkedTo;
        plain = other.plain;
        html = other.html;
        // The attachment fields are copied together, and only when the attachment uuid differs.
        // With the same attUuid, this element keeps its own attName, attPath, visible flag and
        // attachment object.
        if (!attUuid.equals(other.attUuid)) {
            attUuid = other.attUuid;
            attName = other.attName;
            attPath = other.attPath;
            visible = other.visible;
            attachment = other.attachment;
        }

        return this;
    }

    /**
     * Builds a root element: rootUuid is its own new uuid, type is 1, which isContainer rejects,
     * level is 0 and createTime is the current time.
     */
    public static MailElement createPlain(@NonNull String plainText) {
        MailElement e = new MailElement();
        e.uuid = IdGenerator.newId();
        e.rootUuid = e.uuid;
        e.plain = plainText;
        e.type = 1;
        e.level = 0;
        e.createTime = System.currentTimeMillis();
        return e;
    }

    public static MailElement create(String plain, String html) {
        return create(plain, html, 0);
    }

    /**
     * Builds an element with empty parent and root uuids. It goes through the checked
     * five-argument form below.
     */
    public static MailElement create(String plain, String html, int type) {
        return create("", "", plain, html, type);
    }

    /**
     * Throws IllegalArgumentException for any null string or any type outside 0 to 6. Unlike
     * createPlain, createTime and level stay at 0.
     */
    public static MailElement create(String parentUuid, String rootUuid, String plain, String html, int type) {
        if (parentUuid == null || rootUuid == null || plain == null || html == null) {
            throw new IllegalArgumentException("plain or html must not null");
        }

        if(type < 0 || type > 6){
            throw new IllegalArgumentException("Wrong arg type");
        }

        MailElement e = new MailElement();
        e.uuid = IdGenerator.newId();
        e.parentUuid = parentUuid;
        e.rootUuid = rootUuid;
        e.type = type;
        e.plain = plain;
        e.html = html;
        return e;
    }

    /**
     * 是否是容器
     */
    public boolean isContainer() {
        // Types 0, 2, 3, 4 and 5 are containers. Types 1 and 6 are not, and neither is any other
        // value written through setType, which has no range check.
        return type == 0 || type == 2
                || type == 3 || type == 4
                || type == 5;
    }

    /**
     * 是否空内容
     */
    public boolean isBlank() {
        return TextUtils.isEmpty(plain) && TextUtils.isEmpty(html);
    }

    /**
     * Only containers can be incomplete. A type-0 element with plain "a" and empty html is
     * incomplete, while a type-1 element with both texts empty is not.
     */
    public boolean isIncomplete() {
        return isContainer() && (TextUtils.isEmpty(plain) || TextUtils.isEmpty(html));
    }

    @Override
    public boolean isHidden() {
        return deletedFlag;
    }

    @Override
    public MailElement clone() {
        // Makes a shallow copy through Object.clone, so the copy shares the attachment object. The
        // class implements Cloneable, so the catch only wraps an exception that Object.clone does
        // not raise here.
        try {
            return (MailElement) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // attName, attPath, visible and attachment are not printed.
        final StringBuilder sb = new StringBuilder("GDSlistElement{");
        sb.append("plain='").append(plain).append('\'');
        sb.append(", uuid='").append(uuid).append('\'');
        sb.append(", pUuid='").append(parentUuid).append('\'');
        sb.append(", rootUuid='").append(rootUuid).append('\'');
        sb.append(", linkedTo='").append(linkedTo).append('\'');
        sb.append(", type=").append(type);
        sb.append(", lv=").append(level);
        sb.append(", haveSubNodes=").append(haveSubNodes);
        sb.append(", folded=").append(folded);
        sb.append(", html='").append(html).append('\'');
        sb.append(", createTime=").append(createTime);
        sb.append(", data=").append(data);
        sb.append(", start=").append(start);
        sb.append(", end=").append(end);
        sb.append(", headerLv=").append(headerLevel);
        sb.append(", checked=").append(checked);
        sb.append(", attUuid='").append(attUuid).append('\'');
        sb.append(", no=").append(no);
        sb.append(", deletedFlag=").append(deletedFlag);
        sb.append('}');
        return sb.toString();
    }

    /**
     * This is the database row id, null until it is assigned. It is separate from the tree id that
     * getId returns.
     */
    public Long getRowId() {
        return id;
    }

    public void setRowId(Long id) {
        this.id = id;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    @NonNull
    public String getRootUuid() {
        return rootUuid;
    }

    public void setRootUuid(@NonNull String rootUuid) {
        this.rootUuid = rootUuid;
    }

    @NonNull
    public String getParentUuid() {
        return parentUuid;
    }

    public void setParentUuid(@NonNull String parentUuid) {
        this.parentUuid = parentUuid;
    }

    @NonNull
    public String getLinkedTo() {
        return linkedTo;
    }

    public void setLinkedTo(@NonNull String linkedTo) {
        this.linkedTo = linkedTo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads the same level field as getLevel.
     */
    public int getLevelValue() {
        return level;
    }

    public void setLevelValue(int lv) {
        this.level = lv;
    }

    public boolean hasSubNodes() {
        return haveSubNodes;
    }

    public void setHaveSubNodes(boolean haveSubNodes) {
        this.haveSubNodes = haveSubNodes;
    }

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    @NonNull
    public String getPlain() {
        return plain;
    }

    public void setPlain(@NonNull String plain) {
        this.plain = plain;
    }

    @NonNull
    public String getHtml() {
        return html;
    }

    public void setHtml(@NonNull String html) {
        this.html = html;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getHeaderLevel() {
        return headerLevel;
    }

    public void setHeaderLevel(int headerLv) {
        this.headerLevel = headerLv;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @NonNull
    public String getAttUuid() {
        return attUuid;
    }

    public void setAttUuid(@NonNull String attUuid) {
        this.attUuid = attUuid;
    }

    @NonNull
    public String getAttName() {
        return attName;
    }

    public void setAttName(@NonNull String attName) {
        this.attName = attName;
    }

    /**
     * The full (on-disk) name is "uuid.ext" only when both parts are set; otherwise it is the attUuid
     * alone, which may be empty.
     */
    public String getAttFullName() {
        if (attUuid.isEmpty() || attPath.isEmpty()) {
            return attUuid;
        }
        // For attUuid "a1" and attPath "png", the result is "a1.png".
        return attUuid + "." + attPath;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    /**
     * Reads the same deletedFlag that isHidden reports.
     */
    public boolean isDeleted() {
        return deletedFlag;
    }

    @NonNull
    public String getAttPath() {
        return attPath;
    }

    public void setAttPath(@NonNull String attPath) {
        this.attPath = attPath;
    }

    @Nullable
    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * Setting the attachment object leaves attUuid, attName and attPath unchanged.
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
