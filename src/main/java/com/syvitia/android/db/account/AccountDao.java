/*
 * Maps Account objects to rows of the ACCOUNT table and back for greenDAO's AbstractDao, keyed by
 * the Long _id column. Four things follow one shared column order: the Properties ordinals, the
 * CREATE TABLE column order, the 1-based bind indexes in bindValues and the cursor offsets in both
 * readEntity methods. A column that is added or moved must therefore be changed in all four places
 * together. AccountDaoMaster calls the static createTable and dropTable when it builds or rebuilds
 * the schema.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; ClassesDbUtils also builds a
     * subselect on ACCOUNT from this constant.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A Property's first argument is its column position. Id is the only one marked as primary
         * key (true) and maps to _id; the others map to the upper-case column names used in query
         * conditions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar_url = new Property(5, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Setting = new Property(6, Integer.class, "setting", false, "SETTING");
        /**
         * AccountDbUtils queries Islogin.eq(1) to find the logged-in account and writes 0 on
         * logout.
         */
        public final static Property Islogin = new Property(7, Integer.class, "islogin", false, "ISLOGIN");
    };


    /**
     * Builds the DAO without a session; AccountDaoSession uses the two-argument form below.
     */
    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS 'ACCOUNT', so it
        // does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so an insert with no id
        // bound lets SQLite pick the key. The other columns have no constraints and accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'TOKEN' TEXT," + // 2: token
                "'MOBILE' TEXT," + // 3: mobile
                "'NAME' TEXT," + // 4: name
                "'AVATAR_URL' TEXT," + // 5: avatar_url
                "'SETTING' INTEGER," + // 6: setting
                "'ISLOGIN' INTEGER);"); // 7: islogin
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACCOUNT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // The statement is reused between entities and null fields below are skipped. Clearing
        // first makes a skipped field bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal; for example token (ordinal
            // 2) binds at 3. A null id leaves _id unbound so SQLite assigns it.
            stmt.bindLong(1, id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(6, avatar_url);
        }
 
        Integer setting = entity.getSetting();
        if (setting != null) {
            stmt.bindLong(7, setting);
        }
 
        Integer islogin = entity.getIslogin();
        if (islogin != null) {
            stmt.bindLong(8, islogin);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, with _id at offset + 0.
        // Checking isNull first turns a NULL column into a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Passes the columns to the constructor in ordinal order, testing each with isNull so a
        // NULL stays null in the boxed field. For example, a row whose TOKEN is NULL gives
        // getToken() null.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // token
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar_url
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // setting
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // islogin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Overwrites every field of an existing Account with the row's values, so a NULL column
        // clears the matching field instead of keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSetting(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setIslogin(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // Writes the SQLite row id back after an insert, so an Account saved without an id then
        // carries its new _id and can be updated by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true; the DAO writes into Account objects, as updateKeyAfterInsert does through
        // setId.
        return true;
    }
    
}
