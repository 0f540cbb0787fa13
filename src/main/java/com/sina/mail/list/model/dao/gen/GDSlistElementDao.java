/*
 * Maps MailElement objects to the element table for greenDAO, using the entity's rowId as the key.
 * The static methods create and drop the table, with a unique index on UUID plus ROOT_UUID and an
 * index on P_UUID. The two bindValues methods write 24 columns into a reused statement, and the
 * readEntity pair rebuilds or refreshes an object from a cursor row. THUMBNAIL is the one column
 * holding converted data: an Attachment turned into text by the shared AttachmentConverter and
 * parsed back on read.
 */
package com.sina.mail.list.model.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sina.mail.list.model.entity.Attachment;
import com.sina.mail.list.model.entity.AttachmentConverter;
import com.sina.mail.list.model.entity.MailElement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "element".
 */
public class GDSlistElementDao extends AbstractDao<MailElement, Long> {

    public static final String TABLENAME = "element";

    /** 
     * Properties of the entity, for referencing column names.
    */
    public static class Properties{
        /**
         * Ordinals 0..23 are the cursor offsets used by both readers; statement parameters are
         * ordinal + 1, so DeletedFlag (23) is parameter 24.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property RootUuid = new Property(2, String.class, "rootUuid", false, "ROOT_UUID");
        public final static Property PUuid = new Property(3, String.class, "pUuid", false, "P_UUID");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Lv = new Property(5, int.class, "lv", false, "LV");
        public final static Property HaveSubNodes = new Property(6, boolean.class, "haveSubNodes", false, "HAVE_SUB_NODES");
        public final static Property Folded = new Property(7, boolean.class, "folded", false, "FOLDED");
        public final static Property Plain = new Property(8, String.class, "plain", false, "PLAIN");
        public final static Property Html = new Property(9, String.class, "html", false, "HTML");
        public final static Property CreateTime = new Property(10, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Date = new Property(11, long.class, "date", false, "DATE");
        public final static Property Start = new Property(12, long.class, "start", false, "START");
        public final static Property End = new Property(13, long.class, "end", false, "END");
        public final static Property HeaderLv = new Property(14, int.class, "headerLv", false, "HEADER_LV");
        public final static Property Checked = new Property(15, boolean.class, "checked", false, "CHECKED");
        public final static Property LinkedTo = new Property(16, String.class, "linkedTo", false, "LINKED_TO");
        public final static Property AttUuid = new Property(17, String.class, "attUuid", false, "ATT_UUID");
        public final static Property AttExt = new Property(18, String.class, "attExt", false, "ATT_EXT");
        public final static Property AttName = new Property(19, String.class, "attName", false, "ATT_NAME");
        public final static Property Thumbnail = new Property(20, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property AttSynced = new Property(21, boolean.class, "attSynced", false, "ATT_SYNCED");
        public final static Property No = new Property(22, int.class, "no", false, "NO");
        public final static Property DeletedFlag = new Property(23, boolean.class, "deletedFlag", false, "DELETED_FLAG");
    }

    /**
     * One converter per DAO instance, used by both binders to serialize and by both readers to
     * parse the THUMBNAIL text.
     */
    private final AttachmentConverter converter = new AttachmentConverter();

    public GDSlistElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except THUMBNAIL is NOT NULL, so the binders must give each a value on
        // every insert; only _id may be left unbound, because SQLite then assigns it.
        db.execSQL("CREATE TABLE " + constraint + "\"element\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT NOT NULL ," + // 1: uuid
                "\"ROOT_UUID\" TEXT NOT NULL ," + // 2: rootUuid
                "\"P_UUID\" TEXT NOT NULL ," + // 3: pUuid
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"LV\" INTEGER NOT NULL ," + // 5: lv
                "\"HAVE_SUB_NODES\" INTEGER NOT NULL ," + // 6: haveSubNodes
                "\"FOLDED\" INTEGER NOT NULL ," + // 7: folded
                "\"PLAIN\" TEXT NOT NULL ," + // 8: plain
                "\"HTML\" TEXT NOT NULL ," + // 9: html
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 10: createTime
                "\"DATE\" INTEGER NOT NULL ," + // 11: date
                "\"START\" INTEGER NOT NULL ," + // 12: start
                "\"END\" INTEGER NOT NULL ," + // 13: end
                "\"HEADER_LV\" INTEGER NOT NULL ," + // 14: headerLv
                "\"CHECKED\" INTEGER NOT NULL ," + // 15: checked
                "\"LINKED_TO\" TEXT NOT NULL ," + // 16: linkedTo
                "\"ATT_UUID\" TEXT NOT NULL ," + // 17: attUuid
                "\"ATT_EXT\" TEXT NOT NULL ," + // 18: attExt
                "\"ATT_NAME\" TEXT NOT NULL ," + // 19: attName
                "\"THUMBNAIL\" TEXT," + // 20: thumbnail
                "\"ATT_SYNCED\" INTEGER NOT NULL ," + // 21: attSynced
                "\"NO\" INTEGER NOT NULL ," + // 22: no
                "\"DELETED_FLAG\" INTEGER NOT NULL );"); // 23: deletedFlag
        // Unique over UUID and ROOT_UUID together: one UUID may appear under different ROOT_UUID
        // values, but a repeated pair fails to insert.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_element_UUID_ROOT_UUID" +
                " ON \"element\" (\"UUID\" ASC,\"ROOT_UUID\" ASC);");
        // Non-unique index on P_UUID; many rows may share one parent value.
        db.execSQL("CREATE INDEX " + constraint + "IDX_element_P_UUID" +
                " ON \"element\" (\"P_UUID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"element\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MailElement entity) {
        // Cleared first because the statement is reused; a null rowId or null attachment then
        // leaves its parameter NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        // With no rowId the key column is NULL and SQLite assigns the next id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The strings from here through attName are bound with no null check, matching their NOT
        // NULL columns.
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getRootUuid());
        stmt.bindString(4, entity.getParentUuid());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getLevel());
        // Booleans become 1 or 0; for example a folded element writes 1 to FOLDED, and the readers
        // turn it back with getShort != 0.
        stmt.bindLong(7, entity.isHaveSubNodes() ? 1L: 0L);
        stmt.bindLong(8, entity.isFolded() ? 1L: 0L);
        stmt.bindString(9, entity.getPlain());
        stmt.bindString(10, entity.getHtml());
        stmt.bindLong(11, entity.getCreateTime());
        stmt.bindLong(12, entity.getDate());
        stmt.bindLong(13, entity.getStart());
        stmt.bindLong(14, entity.getEnd());
        stmt.bindLong(15, entity.getHeaderLevel());
        stmt.bindLong(16, entity.isChecked() ? 1L: 0L);
        stmt.bindString(17, entity.getLinkedTo());
        stmt.bindString(18, entity.getAttUuid());
        stmt.bindString(19, entity.getAttExt());
        stmt.bindString(20, entity.getAttName());
 
        // The attachment is serialized only when present; a null one leaves THUMBNAIL NULL, which
        // the readers map back to null without calling the converter.
        Attachment thumbnailAttr = entity.getAttachment();
        if (thumbnailAttr != null) {
            stmt.bindString(21, converter.serializeAttachment(thumbnailAttr));
        }
        // ATT_SYNCED is filled from isVisible, and the three-argument reader sets it back through
        // setVisible.
        stmt.bindLong(22, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(23, entity.getNo());
        stmt.bindLong(24, entity.isDeleted() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MailElement entity) {
        // Same 24 bindings as the DatabaseStatement variant above, for SQLiteStatement; a change
        // to one must be repeated in the other.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUuid());
        stmt.bindString(3, entity.getRootUuid());
        stmt.bindString(4, entity.getParentUuid());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getLevel());
        stmt.bindLong(7, entity.isHaveSubNodes() ? 1L: 0L);
        stmt.bindLong(8, entity.isFolded() ? 1L: 0L);
        stmt.bindString(9, entity.getPlain());
        stmt.bindString(10, entity.getHtml());
        stmt.bindLong(11, entity.getCreateTime());
        stmt.bindLong(12, entity.getDate());
        stmt.bindLong(13, entity.getStart());
        stmt.bindLong(14, entity.getEnd());
        stmt.bindLong(15, entity.getHeaderLevel());
        stmt.bindLong(16, entity.isChecked() ? 1L: 0L);
        stmt.bindString(17, entity.getLinkedTo());
        stmt.bindString(18, entity.getAttUuid());
        stmt.bindString(19, entity.getAttExt());
        stmt.bindString(20, entity.getAttName());
 
        Attachment thumbnailAttr = entity.getAttachment();
        if (thumbnailAttr != null) {
            stmt.bindString(21, converter.serializeAttachment(thumbnailAttr));
        }
        stmt.bindLong(22, entity.isVisible() ? 1L: 0L);
        stmt.bindLong(23, entity.getNo());
        stmt.bindLong(24, entity.isDeleted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column yields a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MailElement readEntity(Cursor c, int offset) {
        // Constructor arguments follow column order 0..23; offset 20 is parsed into an Attachment
        // only when it is not NULL.
        MailElement entity = new MailElement(
            c.isNull(offset + 0) ? null : c.getLong(offset + 0), // id
            c.getString(offset + 1), // uuid
            c.getString(offset + 2), // rootUuid
            c.getString(offset + 3), // parentUuid
            c.getInt(offset + 4), // type
            c.getInt(offset + 5), // level
            c.getShort(offset + 6) != 0, // haveSubNodes
            c.getShort(offset + 7) != 0, // folded
            c.getString(offset + 8), // plain
            c.getString(offset + 9), // html
            c.getLong(offset + 10), // createTime
            c.getLong(offset + 11), // date
            c.getLong(offset + 12), // start
            c.getLong(offset + 13), // end
            c.getInt(offset + 14), // headerLevel
            c.getShort(offset + 15) != 0, // checked
            c.getString(offset + 16), // linkedTo
            c.getString(offset + 17), // attUuid
            c.getString(offset + 18), // attExt
            c.getString(offset + 19), // attName
            c.isNull(offset + 20) ? null : converter.parseAttachment(c.getString(offset + 20)), // thumbnail
            c.getShort(offset + 21) != 0, // attSynced
            c.getInt(offset + 22), // no
            c.getShort(offset + 23) != 0 // deletedFlag
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor c, MailElement entity, int offset) {
        // Refreshes an existing MailElement in place; some columns go through setters with other
        // names, such as LV through setLevelValue, ATT_EXT through setExt and ATT_SYNCED through
        // setVisible.
        entity.setRowId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        entity.setUuid(c.getString(offset + 1));
        entity.setRootUuid(c.getString(offset + 2));
        entity.setParentUuid(c.getString(offset + 3));
        entity.setType(c.getInt(offset + 4));
        entity.setLevelValue(c.getInt(offset + 5));
        entity.setHaveSubNodes(c.getShort(offset + 6) != 0);
        entity.setFolded(c.getShort(offset + 7) != 0);
        entity.setPlain(c.getString(offset + 8));
        entity.setHtml(c.getString(offset + 9));
        entity.setCreateTime(c.getLong(offset + 10));
        entity.setDate(c.getLong(offset + 11));
        entity.setStart(c.getLong(offset + 12));
        entity.setEnd(c.getLong(offset + 13));
        entity.setHeaderLevel(c.getInt(offset + 14));
        entity.setChecked(c.getShort(offset + 15) != 0);
        entity.setLinkedTo(c.getString(offset + 16));
        entity.setAttUuid(c.getString(offset + 17));
        entity.setExt(c.getString(offset + 18));
        entity.setAttName(c.getString(offset + 19));
        // Parses the THUMBNAIL text with the same converter that serialized it, so any change to
        // the serialized form must keep both directions in step.
        entity.setAttachment(c.isNull(offset + 20) ? null : converter.parseAttachment(c.getString(offset + 20)));
        entity.setVisible(c.getShort(offset + 21) != 0);
        entity.setNo(c.getInt(offset + 22));
        entity.setDeletedFlag(c.getShort(offset + 23) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MailElement entity, long rowId) {
        // Stores the SQLite-assigned id as the rowId, which getKey and hasKey read, so later
        // key-based updates and deletes address this row.
        entity.setRowId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MailElement entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MailElement entity) {
        // False until a rowId is set, for example on an element built before its first insert.
        return entity.getRowId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
