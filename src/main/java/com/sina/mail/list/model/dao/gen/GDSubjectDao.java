/*
 * Maps Mailbox objects to rows of the "subject" table, whose integer _id is SQLite's autoincrement
 * row id. On insert the id is bound only when set, and afterwards the new row id is written back
 * to the entity. Entity getters are stored under column names that differ from their own, e.g.
 * getFolder into SID and getSummary into NAME, and the two readEntity methods reverse that
 * mapping. Two unique indexes limit duplicate rows that share an AUTHOR_ID.
 */
package com.sina.mail.list.model.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sina.mail.list.model.entity.Mailbox;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "subject".
*/
public class GDSubjectDao extends AbstractDao<Mailbox, Long> {

    public static final String TABLENAME = "subject";
    /**
     * Properties of entity Mailbox.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties{
        /**
         * Property ordinals match the column order in createTable and the cursor offsets read
         * back; a query on AuthorId filters on the value bound from getSendTime.
         */
        public final static Property Id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Sid = new Property(1, String.class, "sid", false, "SID");
        public final static Property AuthorId = new Property(2, long.class, "authorId", false, "AUTHOR_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Pub = new Property(4, boolean.class, "pub", false, "PUB");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property SyncTime = new Property(7, long.class, "syncTime", false, "SYNC_TIME");
        public final static Property SyncStatus = new Property(8, int.class, "syncStatus", false, "SYNC_STATUS");
    }


    public GDSubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"subject\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SID\" TEXT NOT NULL ," + // 1: sid
                "\"AUTHOR_ID\" INTEGER NOT NULL ," + // 2: authorId
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"PUB\" INTEGER NOT NULL ," + // 4: pub
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 5: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 6: updateTime
                "\"SYNC_TIME\" INTEGER NOT NULL ," + // 7: syncTime
                "\"SYNC_STATUS\" INTEGER NOT NULL );"); // 8: syncStatus
        // With these unique indexes an insert fails if another row has the same SID and AUTHOR_ID,
        // or the same AUTHOR_ID and NAME; for example, two rows with AUTHOR_ID 5 cannot both have
        // NAME "a". The index statements take the same IF NOT EXISTS prefix as the table.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_subject_SID_AUTHOR_ID ON \"subject\"" +
                " (\"SID\" ASC,\"AUTHOR_ID\" ASC);");
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_subject_AUTHOR_ID_NAME ON \"subject\"" +
                " (\"AUTHOR_ID\" ASC,\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"subject\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Mailbox entity) {
        // Clearing first leaves _id as NULL when getId is null, so SQLite assigns the next row id
        // instead of reusing an id bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameters are 1-based against 0-based cursor offsets: folder goes to SID, sendTime to
        // AUTHOR_ID, summary to NAME, unread to PUB, createTime to CREATE_TIME, lastTime to
        // UPDATE_TIME, updateTime to SYNC_TIME and status to SYNC_STATUS.
        stmt.bindString(2, entity.getFolder());
        stmt.bindLong(3, entity.getSendTime());
        stmt.bindString(4, entity.getSummary());
        // The boolean is stored as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(5, entity.isUnread() ? 1L: 0L);
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getLastTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Mailbox entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // As in the overload above, folder and summary must not be null, matching the NOT NULL SID
        // and NAME columns.
        stmt.bindString(2, entity.getFolder());
        stmt.bindLong(3, entity.getSendTime());
        stmt.bindString(4, entity.getSummary());
        stmt.bindLong(5, entity.isUnread() ? 1L: 0L);
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getLastTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than 0, which getLong alone would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Mailbox readEntity(Cursor cursor, int offset) {
        // Arguments follow the Mailbox constructor's order, so SYNC_TIME at offset 7 is passed
        // before UPDATE_TIME at offset 6; each trailing comment names the entity field that value
        // fills.
        Mailbox entity = new Mailbox( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // sid
            cursor.getLong(offset + 2), // authorId
            cursor.getString(offset + 3), // name
            cursor.getShort(offset + 4) != 0, // pub
            cursor.getLong(offset + 5), // createTime
            cursor.getLong(offset + 7), // syncTime (Mailbox.updateTime, bound from getUpdateTime)
            cursor.getLong(offset + 6), // updateTime (Mailbox.lastTime, bound from getLastTime)
            cursor.getInt(offset + 8) // syncStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Mailbox entity, int offset) {
        // Each column goes back through the setter paired with the getter it was bound from, so
        // UPDATE_TIME goes to setLastTime and SYNC_TIME goes to setUpdateTime.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSid(cursor.getString(offset + 1));
        entity.setSendTime(cursor.getLong(offset + 2));
        entity.setSummary(cursor.getString(offset + 3));
        entity.setUnread(cursor.getShort(offset + 4) != 0);
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setLastTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Mailbox entity, long rowId) {
        // rowId is the _id of the inserted row, whether SQLite assigned it or it was bound;
        // writing it back lets later updates and deletes by key find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Mailbox entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Mailbox entity) {
        // A Mailbox whose id is null is treated as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
