/*
 * Maps ElementGroup objects to rows of the "cover" table, keyed by a text UUID column that holds
 * the group's name. Each of the group's two element lists is serialized by an ElementListConverter
 * into a TEXT column on write and parsed back on read. A null list is stored as NULL and read back
 * as null. Because the key is text, it comes from the entity rather than from SQLite's row id.
 */
package com.sina.mail.list.model.dao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sina.mail.list.model.entity.ElementGroup;
import com.sina.mail.list.model.entity.ElementListConverter;
import com.sina.mail.list.model.entity.MailElement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GDSlistImgTextCoverDao extends AbstractDao<ElementGroup, String> {

    public static final String TABLENAME = "cover";

    /**
     * Separate converter instances serve the two list columns: TEXT_COVERS holds getElements and
     * IMG_COVERS holds getSubElements.
     */
    private final ElementListConverter textCoversConverter = new ElementListConverter();
    private final ElementListConverter imgCoversConverter = new ElementListConverter();


    public static class Properties {
        /**
         * Ordinal 0 is also the cursor offset that readKey and readEntity use; the true flag makes
         * UUID the key greenDAO uses for load, update and delete.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property TextCovers = new Property(1, String.class, "textCovers", false, "TEXT_COVERS");
        public final static Property ImgCovers = new Property(2, String.class, "imgCovers", false, "IMG_COVERS");
    }

    public GDSlistImgTextCoverDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);

    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"cover\" (" + //
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"TEXT_COVERS\" TEXT," + // 1: textCovers
                "\"IMG_COVERS\" TEXT);"); // 2: imgCovers
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cover\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ElementGroup entity) {
        // Clearing first matters because a null list skips its bind; without it, a reused
        // statement could keep the list text bound for a previous entity.
        stmt.clearBindings();

        // Statement parameters are 1-based, so parameter n fills the column at cursor offset n-1:
        // name goes to UUID, elements to TEXT_COVERS and sub-elements to IMG_COVERS.
        stmt.bindString(1, entity.getName());

        List<MailElement> textCovers = entity.getElements();
        if (textCovers != null) {
            stmt.bindString(2, textCoversConverter.serialize(textCovers));
        }

        List<MailElement> threadElements = entity.getSubElements();
        if (threadElements != null) {
            stmt.bindString(3, imgCoversConverter.serialize(threadElements));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ElementGroup entity) {
        // Binds exactly as the DatabaseStatement overload does, for a plain SQLiteStatement; the
        // two overloads must stay in step.
        stmt.clearBindings();

        stmt.bindString(1, entity.getName());

        List<MailElement> textCovers = entity.getElements();
        if (textCovers != null) {
            stmt.bindString(2, textCoversConverter.serialize(textCovers));
        }

        List<MailElement> threadElements = entity.getSubElements();
        if (threadElements != null) {
            stmt.bindString(3, imgCoversConverter.serialize(threadElements));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ElementGroup readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so columns are read at
        // offset+0, +1 and +2; UUID is read without a null check because the column is NOT NULL.
        return new ElementGroup( //
                cursor.getString(offset + 0), // uuid
                cursor.isNull(offset + 1) ? null : textCoversConverter.parse(cursor.getString(offset + 1)), // textCovers
                cursor.isNull(offset + 2) ? null : imgCoversConverter.parse(cursor.getString(offset + 2)) // imgCovers
        );
    }

    @Override
    public void readEntity(Cursor cursor, ElementGroup entity, int offset) {
        // Fills an existing object using the same column mapping as the constructor path above.
        entity.setName(cursor.getString(offset + 0));
        entity.setElements(cursor.isNull(offset + 1) ? null : textCoversConverter.parse(cursor.getString(offset + 1)));
        entity.setSubElements(cursor.isNull(offset + 2) ? null : imgCoversConverter.parse(cursor.getString(offset + 2)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(ElementGroup entity, long rowId) {
        // The row id SQLite returns is ignored, because the key is the text name already on the
        // entity.
        return entity.getName();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(ElementGroup entity) {
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ElementGroup entity) {
        // An entity with a null name counts as having no key.
        return entity.getName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
