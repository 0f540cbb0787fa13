/*
 * Sets up a greenDAO database of five tables at schema version 3. The static helpers create or
 * drop every table. The constructor registers the five DAO classes so the base class builds one
 * config per DAO, and newSession passes those configs to a DaoSession that builds the DAO
 * instances. DevOpenHelper creates the tables when a database is first made.
 */
package com.sina.mail.list.model.dao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the base class; the helper compares it with the
     * version stored in the database file.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        GDSlistElementDao.createTable(db, ifNotExists);
        GDSlistDao.createTable(db, ifNotExists);
        GDSlistImgTextCoverDao.createTable(db, ifNotExists);
        GDSubjectDao.createTable(db, ifNotExists);
        GDAccountDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GDSlistElementDao.dropTable(db, ifExists);
        GDSlistDao.dropTable(db, ifExists);
        GDSlistImgTextCoverDao.dropTable(db, ifExists);
        GDSubjectDao.dropTable(db, ifExists);
        GDAccountDao.dropTable(db, ifExists);
    }
    
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false makes each CREATE TABLE fail if its table already exists, which suits
            // onCreate because it runs only on a newly created database.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig to daoConfigMap; DaoSession looks up all five by
        // class, so a DAO left out here would make session construction fail.
        registerDaoClass(GDSlistElementDao.class);
        registerDaoClass(GDSlistDao.class);
        registerDaoClass(GDSlistImgTextCoverDao.class);
        registerDaoClass(GDSubjectDao.class);
        registerDaoClass(GDAccountDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means that entities loaded by key within one session come back as the same
        // cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
