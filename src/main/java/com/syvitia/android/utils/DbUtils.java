package com.syvitia.android.utils;

import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.CommonDaoMaster;
import com.syvitia.android.db.common.CommonDaoSession;
import com.syvitia.android.db.jz.JZ_DaoMaster;
import com.syvitia.android.db.jz.JZ_DaoSession;
import com.syvitia.android.manager.DBManager;

/**
 * Database jobs that span several tables.
 */
public class DbUtils {

    /**
     * 清空缓存: empties every table of the current class's common database and of the jz
     * database. The account database is kept. Callers broadcast cache_clear afterwards.
     */
    public static void clearCache() {
        DBManager dbManager = AppContext.getInstance().mDbManager;

        CommonDaoSession commonSession = dbManager.getCommonDaoSession();
        SQLiteDatabase commonDb = commonSession.getDatabase();
        commonDb.beginTransaction();
        try {
            CommonDaoMaster.dropAllTables(commonDb, true);
            CommonDaoMaster.createAllTables(commonDb, false);
            commonDb.setTransactionSuccessful();
        } finally {
            commonDb.endTransaction();
        }
        commonSession.clear();

        JZ_DaoSession jzSession = dbManager.getJzDaoSession();
        SQLiteDatabase jzDb = jzSession.getDatabase();
        jzDb.beginTransaction();
        try {
            JZ_DaoMaster.dropAllTables(jzDb, true);
            JZ_DaoMaster.createAllTables(jzDb, false);
            jzDb.setTransactionSuccessful();
        } finally {
            jzDb.endTransaction();
        }
        jzSession.clear();
    }
}
