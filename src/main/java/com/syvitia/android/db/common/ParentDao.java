/*
 * Maps Parent objects to the PARENT table for greenDAO's AbstractDao, one row per family member,
 * with KID_ID naming the kid the row belongs to. Each row is keyed by its own autoincrement _id.
 * KidRecordDbUtils clears id before each insert so every parent gets a fresh _id, and it deletes a
 * kid's parents by matching Kid_id.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PARENT".
*/
public class ParentDao extends AbstractDao<Parent, Long> {

    public static final String TABLENAME = "PARENT";

    /**
     * Properties of entity Parent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is the primary key. Kid_id is a plain column, so a deleted kid's parent rows
         * stay until something removes them by Kid_id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kid_id = new Property(1, Long.class, "kid_id", false, "KID_ID");
        public final static Property Role = new Property(2, String.class, "role", false, "ROLE");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
    };


    public ParentDao(DaoConfig config) {
        super(config);
    }
    
    public ParentDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No constraint ties KID_ID to a KID row, so a PARENT row may name a kid that is not
        // stored.
        db.execSQL("CREATE TABLE " + constraint + "'PARENT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'KID_ID' INTEGER," + // 1: kid_id
                "'ROLE' TEXT," + // 2: role
                "'MOBILE' TEXT);"); // 3: mobile
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Parent entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // KidRecordDbUtils sets id to null before inserting, so parameter 1 stays NULL and SQLite
        // picks a new _id. An id that is already stored would make a plain insert fail on the
        // primary key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long kid_id = entity.getKid_id();
        if (kid_id != null) {
            // A null kid_id is stored as NULL, and such a row matches no Kid_id.eq query.
            stmt.bindLong(2, kid_id);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(3, role);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from this entity's first column and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Parent readEntity(Cursor cursor, int offset) {
        // The arguments follow the Parent constructor's order (id, kid_id, role, mobile), which is
        // also the column order.
        Parent entity = new Parent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // kid_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // role
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // mobile
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Parent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKid_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRole(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Parent entity, long rowId) {
        // With AUTOINCREMENT the new _id is one above the largest ever used, even after rows are
        // deleted. For example, after deleteAll removes rows 1 to 7, the next parent gets 8.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Parent entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells the base class it may write into Parent objects, for example setting the new
        // id after an insert.
        return true;
    }
    
}
