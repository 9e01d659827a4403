/*
 * Holds the schema of the common database. createAllTables and dropAllTables run the table
 * statements of nine DAOs, and DevOpenHelper calls them from SQLiteOpenHelper's create and upgrade
 * callbacks. The constructor registers the same nine DAO classes, so newSession can build
 * CommonDaoSession objects from their configs.
 */
package com.syvitia.android.db.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1) for a class's common database: knows all DAOs.
*/
public class CommonDaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file. Raising
     * it sends existing databases through onUpgrade, which deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Every DAO registered in the constructor needs its table created here too, or queries
        // through that DAO fail with no such table.
        AlbumDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
        GroupsChatDao.createTable(db, ifNotExists);
        IpncInfoDao.createTable(db, ifNotExists);
        KidDao.createTable(db, ifNotExists);
        ParentDao.createTable(db, ifNotExists);
        ContactsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AlbumDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        GroupsDao.dropTable(db, ifExists);
        GroupsChatDao.dropTable(db, ifExists);
        IpncInfoDao.dropTable(db, ifExists);
        KidDao.dropTable(db, ifExists);
        ParentDao.dropTable(db, ifExists);
        ContactsDao.dropTable(db, ifExists);
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a fresh database file, where the
            // tables cannot exist yet.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when a table was never created; onCreate then
            // rebuilds the empty schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public CommonDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registerDaoClass adds the class's DaoConfig to daoConfigMap, which both newSession
        // forms pass to CommonDaoSession. A class left out here has no config for the session to
        // look up.
        registerDaoClass(AlbumDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(GroupsDao.class);
        registerDaoClass(GroupsChatDao.class);
        registerDaoClass(IpncInfoDao.class);
        registerDaoClass(KidDao.class);
        registerDaoClass(ParentDao.class);
        registerDaoClass(ContactsDao.class);
    }
    
    public CommonDaoSession newSession() {
        // The default Session scope means that, within one session, loading the same key twice
        // returns the same cached entity object.
        return new CommonDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public CommonDaoSession newSession(IdentityScopeType type) {
        return new CommonDaoSession(db, type, daoConfigMap);
    }
    
}
