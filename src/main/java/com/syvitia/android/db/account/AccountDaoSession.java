/*
 * Gives each session its own AccountDao and ClassesDao, each built on a private copy of the
 * master's config with the chosen identity scope. It registers both DAOs by entity class so the
 * session's generic methods, such as runInTx, can reach them.
 */
package com.syvitia.android.db.account;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class AccountDaoSession extends AbstractDaoSession {

    private final DaoConfig accountDaoConfig;
    private final DaoConfig classesDaoConfig;

    private final AccountDao accountDao;
    private final ClassesDao classesDao;

    public AccountDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means initIdentityScope changes only this session's copy. A DAO class missing
        // from daoConfigMap makes get return null, and this line then throws.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        classesDaoConfig = daoConfigMap.get(ClassesDao.class).clone();
        classesDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accountDaoConfig, this);
        classesDao = new ClassesDao(classesDaoConfig, this);

        registerDao(Account.class, accountDao);
        registerDao(Classes.class, classesDao);
    }
    
    public AccountDao getAccountDao() {
        return accountDao;
    }

    public ClassesDao getClassesDao() {
        return classesDao;
    }

}
