/*
 * Holds one instance of each of the five DAOs for a database, built from per-session copies of the
 * configs that DaoMaster registered. The constructor clones each config, sets up its identity
 * scope of the given type, builds the DAO on it, and registers the DAO against its entity class.
 * That registration lets the base session's generic insert, load and delete calls find the right
 * DAO. clear empties those scopes.
 */
package com.sina.mail.list.model.dao.gen;

import com.sina.mail.list.model.entity.ElementGroup;
import com.sina.mail.list.model.entity.Folder;
import com.sina.mail.list.model.entity.Mailbox;
import com.sina.mail.list.model.entity.MailElement;
import com.sina.mail.list.model.entity.ThreadSummary;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig elementDaoConfig;
    private final DaoConfig listDaoConfig;

    private final DaoConfig subjectDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig imgTextCoverDaoConfig;


    private final GDSlistElementDao elementDao;
    private final GDSlistDao listDao;

    private final GDSubjectDao subjectDao;
    private final GDAccountDao accountDao;
    private final GDSlistImgTextCoverDao imgTextCoverDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so cached entities are not shared
        // with other sessions from the same master; all five DAO classes must be present in the
        // map, as DaoMaster's constructor puts them there.
        elementDaoConfig = daoConfigMap.get(GDSlistElementDao.class).clone();
        elementDaoConfig.initIdentityScope(type);

        listDaoConfig = daoConfigMap.get(GDSlistDao.class).clone();
        listDaoConfig.initIdentityScope(type);

        imgTextCoverDaoConfig = daoConfigMap.get(GDSlistImgTextCoverDao.class).clone();
        imgTextCoverDaoConfig.initIdentityScope(type);

        subjectDaoConfig = daoConfigMap.get(GDSubjectDao.class).clone();
        subjectDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(GDAccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        elementDao = new GDSlistElementDao(elementDaoConfig, this);
        listDao = new GDSlistDao(listDaoConfig, this);

        imgTextCoverDao = new GDSlistImgTextCoverDao(imgTextCoverDaoConfig, this);

        subjectDao = new GDSubjectDao(subjectDaoConfig, this);
        accountDao = new GDAccountDao(accountDaoConfig, this);


        // Maps each entity type to its DAO for the base session's generic methods; for example,
        // inserting a Mailbox goes through GDSubjectDao and inserting a Folder goes through
        // GDAccountDao.
        registerDao(MailElement.class, elementDao);
        registerDao(ThreadSummary.class, listDao);
        registerDao(ElementGroup.class, imgTextCoverDao);
        registerDao(Mailbox.class, subjectDao);
        registerDao(Folder.class, accountDao);
    }


    /**
     * Returns the same instance as getSlistElementDao.
     */
    public GDSlistElementDao getElementDao() {
        return elementDao;
    }

    /**
     * Returns the same instance as getSlistDao.
     */
    public GDSlistDao getListDao() {
        return listDao;
    }

    /**
     * Empties the identity scopes, so later loads read fresh entities from the db.
     */
    public void clear() {
        // Only the in-memory caches are emptied; rows in the database are untouched.
        elementDaoConfig.clearIdentityScope();
        listDaoConfig.clearIdentityScope();
        imgTextCoverDaoConfig.clearIdentityScope();
        subjectDaoConfig.clearIdentityScope();
        accountDaoConfig.clearIdentityScope();
    }

    public GDSlistDao getSlistDao() {
        return listDao;
    }

    public GDSlistElementDao getSlistElementDao() {
        return elementDao;
    }

    public GDSubjectDao getSubjectDao() {
        return subjectDao;
    }

    public GDAccountDao getAccountDao() {
        return accountDao;
    }

}
