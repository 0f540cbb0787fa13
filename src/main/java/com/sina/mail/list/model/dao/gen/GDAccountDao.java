/*
 * Maps Folder objects to rows of the account table for greenDAO. The static createTable and
 * dropTable build and remove the table and its MOBILE index. The bindValues pair writes an entity
 * into a statement, and readKey and the readEntity pair turn a cursor row back into an object. All
 * of them share one column order: property ordinal n is cursor offset + n and statement parameter
 * n + 1.
 */
package com.sina.mail.list.model.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sina.mail.list.model.entity.Folder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "account".
*/
public class GDAccountDao extends AbstractDao<Folder, Long> {

    public static final String TABLENAME = "account";

    /**
     * Properties of the entity, for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0..4 must match the column order in createTable and the offsets used by both
         * readers; reordering one without the others shifts every field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mobile = new Property(1, String.class, "mobile", false, "MOBILE");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property OriginProfile = new Property(3, String.class, "originProfile", false, "ORIGIN_PROFILE");
        public final static Property ThumbnailProfile = new Property(4, String.class, "thumbnailProfile", false, "THUMBNAIL_PROFILE");
    }


    public GDAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the index statement, so with
        // ifNotExists a call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"account\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MOBILE\" TEXT NOT NULL ," + // 1: mobile
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"ORIGIN_PROFILE\" TEXT," + // 3: originProfile
                "\"THUMBNAIL_PROFILE\" TEXT);"); // 4: thumbnailProfile
        db.execSQL("CREATE INDEX " + constraint + "IDX_account_MOBILE ON \"account\"" +
                " (\"MOBILE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"account\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Folder entity) {
        // Bindings persist on a reused statement, so they are cleared first; a nullable column
        // skipped below then stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // The id is unboxed for bindLong, so it must be non-null here; mobile is bound with no
        // null check, matching its NOT NULL column.
        stmt.bindLong(1, id);
        stmt.bindString(2, entity.getMobile());
 
        // Parameter indices are ordinal + 1: nickname has ordinal 2, so it is parameter 3.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String originProfile = entity.getOriginProfile();
        if (originProfile != null) {
            stmt.bindString(4, originProfile);
        }
 
        String thumbnailProfile = entity.getThumbnailProfile();
        if (thumbnailProfile != null) {
            stmt.bindString(5, thumbnailProfile);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Folder entity) {
        // Same bindings as the DatabaseStatement variant above, for the platform SQLiteStatement;
        // a change to one must be repeated in the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        stmt.bindLong(1, id);
        stmt.bindString(2, entity.getMobile());
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String originProfile = entity.getOriginProfile();
        if (originProfile != null) {
            stmt.bindString(4, originProfile);
        }
 
        String thumbnailProfile = entity.getThumbnailProfile();
        if (thumbnailProfile != null) {
            stmt.bindString(5, thumbnailProfile);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is made because _id is declared INTEGER PRIMARY KEY NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Folder readEntity(Cursor c, int offset) {
        // Arguments follow column order 0..4; only the three nullable text columns are tested with
        // isNull first.
        Folder entity = new Folder(
            c.getLong(offset + 0), // id
            c.getString(offset + 1), // mobile
            c.isNull(offset + 2) ? null : c.getString(offset + 2), // nickname
            c.isNull(offset + 3) ? null : c.getString(offset + 3), // originProfile
            c.isNull(offset + 4) ? null : c.getString(offset + 4) // thumbnailProfile
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor c, Folder entity, int offset) {
        // Refreshes an existing Folder in place; the MOBILE column is written through setName.
        entity.setId(c.getLong(offset + 0));
        entity.setName(c.getString(offset + 1));
        entity.setNickname(c.isNull(offset + 2) ? null : c.getString(offset + 2));
        entity.setOriginProfile(c.isNull(offset + 3) ? null : c.getString(offset + 3));
        entity.setThumbnailProfile(c.isNull(offset + 4) ? null : c.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Folder entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the SQLite row id is the key itself, so it is
        // copied straight onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Folder entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Folder entity) {
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
