/*
 * Maps ThreadSummary objects to the slist table for greenDAO, with static schema methods, paired
 * statement binders, cursor readers and key accessors that all share one column order, 0 to 13.
 * The key is optional: a row bound without an id gets one from SQLite, and updateKeyAfterInsert
 * copies it back onto the entity. A unique index on UUID plus AUTHOR_ID rejects a second row for
 * the same pair, and SUBJECT_ID has its own index.
 */
package com.sina.mail.list.model.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sina.mail.list.model.entity.ThreadSummary;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "slist".
*/
public class GDSlistDao extends AbstractDao<ThreadSummary, Long> {

    public static final String TABLENAME = "slist";

    /** 
     * Properties of the entity, for referencing column names.
    */
    public static class Properties {
        /**
         * The Java property name here is _id; its ordinal 0 must still line up with createTable,
         * the binders and the readers like every other property.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property AuthorId = new Property(2, long.class, "authorId", false, "AUTHOR_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Version = new Property(4, long.class, "version", false, "VERSION");
        public final static Property ItemCount = new Property(5, int.class, "itemCount", false, "ITEM_COUNT");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property SyncTime = new Property(8, long.class, "syncTime", false, "SYNC_TIME");
        /**
         * ORDER is an SQL keyword; the quoting around column names in createTable is what lets it
         * serve as a column.
         */
        public final static Property Order = new Property(9, long.class, "order", false, "ORDER");
        public final static Property SubjectId = new Property(10, String.class, "subjectId", false, "SUBJECT_ID");
        public final static Property SyncStatus = new Property(11, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property SubjectBindSuccess = new Property(12, boolean.class, "subjectBindSuccess", false, "SUBJECT_BIND_SUCCESS");
        public final static Property Md5 = new Property(13, String.class, "md5", false, "MD5");
    };


    public GDSlistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from handing out the id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"slist\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT NOT NULL ," + // 1: uuid
                "\"AUTHOR_ID\" INTEGER NOT NULL ," + // 2: authorId
                "\"TITLE\" TEXT NOT NULL ," + // 3: title
                "\"VERSION\" INTEGER NOT NULL ," + // 4: version
                "\"ITEM_COUNT\" INTEGER NOT NULL ," + // 5: itemCount
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"SYNC_TIME\" INTEGER NOT NULL ," + // 8: syncTime
                "\"ORDER\" INTEGER NOT NULL ," + // 9: order
                "\"SUBJECT_ID\" TEXT NOT NULL ," + // 10: subjectId
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 11: syncStatus
                "\"SUBJECT_BIND_SUCCESS\" INTEGER NOT NULL ," + // 12: subjectBindSuccess
                "\"MD5\" TEXT);"); // 13: md5
        // UNIQUE makes an insert fail with a constraint error when its UUID and AUTHOR_ID both
        // equal those of an existing row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_slist_UUID_AUTHOR_ID" +
                " ON \"slist\" (\"UUID\" ASC,\"AUTHOR_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_slist_SUBJECT_ID" +
                " ON \"slist\" (\"SUBJECT_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"slist\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThreadSummary entity) {
        // Cleared first because the statement is reused; a parameter left unbound below, such as a
        // null id or md5, is then NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the next id for the
        // AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // uuid, title and subjectId are bound without null checks, matching their NOT NULL
        // columns.
        stmt.bindString(2, entity.getUuid());
        stmt.bindLong(3, entity.getAuthorId());
        stmt.bindString(4, entity.getTitle());
        stmt.bindLong(5, entity.getVersion());
        stmt.bindLong(6, entity.getItemCount());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getSyncTime());
        stmt.bindLong(10, entity.getOrder());
        stmt.bindString(11, entity.getSubjectId());
        stmt.bindLong(12, entity.getSyncStatus());
        // Booleans are stored as 1 or 0; both readers turn any non-zero value back into true.
        stmt.bindLong(13, entity.isSubjectBindSuccess() ? 1L: 0L);
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThreadSummary entity) {
        // Mirror of the DatabaseStatement binder above for SQLiteStatement; both must stay in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUuid());
        stmt.bindLong(3, entity.getAuthorId());
        stmt.bindString(4, entity.getTitle());
        stmt.bindLong(5, entity.getVersion());
        stmt.bindLong(6, entity.getItemCount());
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getSyncTime());
        stmt.bindLong(10, entity.getOrder());
        stmt.bindString(11, entity.getSubjectId());
        stmt.bindLong(12, entity.getSyncStatus());
        stmt.bindLong(13, entity.isSubjectBindSuccess() ? 1L: 0L);
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Mirrors the nullable Long key: a NULL id column yields null, not a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ThreadSummary readEntity(Cursor c, int offset) {
        // Arguments follow column order 0..13; for example subjectBindSuccess at offset 12 is read
        // as a short and compared with 0.
        ThreadSummary entity = new ThreadSummary(
            c.isNull(offset + 0) ? null : c.getLong(offset + 0), // id
            c.getString(offset + 1), // uuid
            c.getLong(offset + 2), // authorId
            c.getString(offset + 3), // title
            c.getLong(offset + 4), // version
            c.getInt(offset + 5), // itemCount
            c.getLong(offset + 6), // createTime
            c.getLong(offset + 7), // updateTime
            c.getLong(offset + 8), // syncTime
            c.getLong(offset + 9), // order
            c.getString(offset + 10), // subjectId
            c.getInt(offset + 11), // syncStatus
            c.getShort(offset + 12) != 0, // subjectBindSuccess
            c.isNull(offset + 13) ? null : c.getString(offset + 13) // md5
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor c, ThreadSummary entity, int offset) {
        // Refreshes an existing ThreadSummary in place; TITLE goes through setSubject, SYNC_STATUS
        // through setStatus, SUBJECT_BIND_SUCCESS through setStarred and MD5 through setExtra.
        entity.setId(c.isNull(offset + 0) ? null : c.getLong(offset + 0));
        entity.setUuid(c.getString(offset + 1));
        entity.setAuthorId(c.getLong(offset + 2));
        entity.setSubject(c.getString(offset + 3));
        entity.setVersion(c.getLong(offset + 4));
        entity.setItemCount(c.getInt(offset + 5));
        entity.setCreateTime(c.getLong(offset + 6));
        entity.setUpdateTime(c.getLong(offset + 7));
        entity.setSyncTime(c.getLong(offset + 8));
        entity.setOrder(c.getLong(offset + 9));
        entity.setSubjectId(c.getString(offset + 10));
        entity.setStatus(c.getInt(offset + 11));
        entity.setStarred(c.getShort(offset + 12) != 0);
        entity.setExtra(c.isNull(offset + 13) ? null : c.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(ThreadSummary entity, long rowId) {
        // Copies the id SQLite assigned on insert onto the entity, so hasKey then returns true and
        // key-based updates address this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ThreadSummary entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThreadSummary entity) {
        // False while the id is null, as for an entity built before its first insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
