/*
 * Maps Classes objects to rows of the CLASSES table and back for greenDAO's AbstractDao, keyed by
 * the Long _id column; USER_ID ties each row to an account's user_id. The Properties ordinals, the
 * CREATE TABLE order, the bind indexes in bindValues and the cursor offsets in both readEntity
 * methods all follow one order of seven columns. Any column change must be made in all four places
 * together. AccountDaoMaster calls the static createTable and dropTable.
 */
package com.syvitia.android.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CLASSES".
*/
public class ClassesDao extends AbstractDao<Classes, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "CLASSES";

    /**
     * Properties of entity Classes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position. Id (0) is the only primary key, and User_id (1)
         * and Isselected (6) are the columns ClassesDbUtils filters on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Integer.class, "user_id", false, "USER_ID");
        public final static Property Clase_id = new Property(2, Integer.class, "clase_id", false, "CLASE_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property School_id = new Property(4, Integer.class, "school_id", false, "SCHOOL_ID");
        public final static Property School_name = new Property(5, String.class, "school_name", false, "SCHOOL_NAME");
        public final static Property Isselected = new Property(6, Integer.class, "isselected", false, "ISSELECTED");
    };


    public ClassesDao(DaoConfig config) {
        super(config);
    }
    
    public ClassesDao(DaoConfig config, AccountDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS 'CLASSES', which leaves an existing
        // table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No unique or foreign key constraint is declared, so the same USER_ID and CLASE_ID pair
        // may occur in several rows. _id as INTEGER PRIMARY KEY is SQLite's rowid.
        db.execSQL("CREATE TABLE " + constraint + "'CLASSES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'CLASE_ID' INTEGER," + // 2: clase_id
                "'NAME' TEXT," + // 3: name
                "'SCHOOL_ID' INTEGER," + // 4: school_id
                "'SCHOOL_NAME' TEXT," + // 5: school_name
                "'ISSELECTED' INTEGER);"); // 6: isselected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists the DROP throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLASSES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Classes entity) {
        // Null fields below are skipped, so clearing first makes them bind as NULL rather than the
        // previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        Integer clase_id = entity.getClase_id();
        if (clase_id != null) {
            // The index is ordinal plus one: clase_id is ordinal 2 and binds at 3. Classes starts
            // clase_id and isselected at 0, so a new object stores 0 here, not NULL, unless a
            // caller set null.
            stmt.bindLong(3, clase_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer school_id = entity.getSchool_id();
        if (school_id != null) {
            stmt.bindLong(5, school_id);
        }
 
        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(6, school_name);
        }
 
        Integer isselected = entity.getIsselected();
        if (isselected != null) {
            stmt.bindLong(7, isselected);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column; isNull turns a NULL id into a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Classes readEntity(Cursor cursor, int offset) {
        // Passes the columns to the seven-argument constructor in ordinal order. A NULL CLASE_ID
        // or ISSELECTED arrives as null, replacing the field default of 0.
        Classes entity = new Classes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // clase_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // school_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // school_name
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // isselected
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Classes entity, int offset) {
        // Refills an existing object; a NULL column sets its field to null rather than keeping the
        // old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setClase_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSchool_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSchool_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsselected(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Classes entity, long rowId) {
        // Writes the SQLite row id back after an insert, so a class saved without an id then holds
        // its new _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Classes entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true; updateKeyAfterInsert above writes into the entity through setId.
        return true;
    }
    
}
