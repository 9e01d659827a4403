/*
 * Ties the five jz DAOs together: the static methods create or drop every table, the constructor
 * registers each DAO class so that its DaoConfig is built, and newSession hands those configs to a
 * JZ_DaoSession.
 */
package com.syvitia.android.db.jz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1) for the jz database of a user and class: knows all DAOs.
*/
public class JZ_DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade, which here
     * drops every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        QaDao.createTable(db, ifNotExists);
        IssueDao.createTable(db, ifNotExists);
        ArticleDao.createTable(db, ifNotExists);
        MediaAlbumDao.createTable(db, ifNotExists);
        MediaAlbumTrackDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        QaDao.dropTable(db, ifExists);
        IssueDao.dropTable(db, ifExists);
        ArticleDao.dropTable(db, ifExists);
        MediaAlbumDao.dropTable(db, ifExists);
        MediaAlbumTrackDao.dropTable(db, ifExists);
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means CREATE TABLE without IF NOT EXISTS. That works because SQLiteOpenHelper
            // calls onCreate only for a database that has no version yet, or here right after
            // every table was dropped.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every cached row is lost, including issues, articles and albums; onCreate then
            // rebuilds the tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public JZ_DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig in daoConfigMap. JZ_DaoSession looks up all five,
        // so a DAO added to the schema must be registered here too.
        registerDaoClass(QaDao.class);
        registerDaoClass(IssueDao.class);
        registerDaoClass(ArticleDao.class);
        registerDaoClass(MediaAlbumDao.class);
        registerDaoClass(MediaAlbumTrackDao.class);
    }
    
    public JZ_DaoSession newSession() {
        // The default session uses a session-wide identity scope, so loading the same key twice
        // through it yields the same object.
        return new JZ_DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public JZ_DaoSession newSession(IdentityScopeType type) {
        return new JZ_DaoSession(db, type, daoConfigMap);
    }
    
}
