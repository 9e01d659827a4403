/*
 * Maps IpncInfo objects to table IPNC_INFO for greenDAO, with an _id key and eight text columns.
 * bindValues reads each field through IpncInfo's getters and binds it at the column's Properties
 * ordinal plus one. Both readEntity methods read the same ordinals back, through the constructor
 * or through the setters. The accessor names differ from the column names (getCameraID for
 * CAMERA_ID, getsessionid for SESSIONID, getPlayURL for PLAY_URL), so a renamed accessor must also
 * be changed here by hand.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syvitia.android.jboxipnc.IpncInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "IPNC_INFO".
*/
public class IpncInfoDao extends AbstractDao<IpncInfo, Long> {

    public static final String TABLENAME = "IPNC_INFO";

    /**
     * Properties of entity IpncInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Key column named _id; ordinal 0 makes it the first cursor column and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Camera_id = new Property(1, String.class, "camera_id", false, "CAMERA_ID");
        public final static Property Teacher = new Property(2, String.class, "teacher", false, "TEACHER");
        public final static Property Classid = new Property(3, String.class, "classid", false, "CLASSID");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Sessionid = new Property(5, String.class, "sessionid", false, "SESSIONID");
        public final static Property Play_url = new Property(6, String.class, "play_url", false, "PLAY_URL");
        /**
         * Every column after the key is TEXT and is read with getString, so values such as ONLINE
         * and TYPE come back as strings, never numbers.
         */
        public final static Property Online = new Property(7, String.class, "online", false, "ONLINE");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
    };


    public IpncInfoDao(DaoConfig config) {
        super(config);
    }
    
    public IpncInfoDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY and so is the rowid; inserting an object with a null id lets
        // SQLite choose it.
        db.execSQL("CREATE TABLE " + constraint + "'IPNC_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CAMERA_ID' TEXT," + // 1: camera_id
                "'TEACHER' TEXT," + // 2: teacher
                "'CLASSID' TEXT," + // 3: classid
                "'DESC' TEXT," + // 4: desc
                "'SESSIONID' TEXT," + // 5: sessionid
                "'PLAY_URL' TEXT," + // 6: play_url
                "'ONLINE' TEXT," + // 7: online
                "'TYPE' TEXT);"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IPNC_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, IpncInfo entity) {
        // Resets all nine parameters to NULL, so any field skipped below for being null is stored
        // as NULL and not as an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The CAMERA_ID column is filled from getCameraID; bind index 2 is Camera_id's ordinal 1
        // plus one.
        String camera_id = entity.getCameraID();
        if (camera_id != null) {
            stmt.bindString(2, camera_id);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(3, teacher);
        }
 
        String classid = entity.getClassID();
        if (classid != null) {
            stmt.bindString(4, classid);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
 
        // SESSIONID is read with getsessionid and restored with setsessionid; a null value stays
        // NULL in the row.
        String sessionid = entity.getsessionid();
        if (sessionid != null) {
            stmt.bindString(6, sessionid);
        }
 
        String play_url = entity.getPlayURL();
        if (play_url != null) {
            stmt.bindString(7, play_url);
        }
 
        String online = entity.getOnline();
        if (online != null) {
            stmt.bindString(8, online);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IpncInfo readEntity(Cursor cursor, int offset) {
        // Arguments go to the nine-argument constructor in Properties order: id, camera_id,
        // teacher, classid, desc, sessionid, play_url, online, type. All but the first are
        // Strings, so the compiler would not catch a swapped argument.
        IpncInfo entity = new IpncInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // camera_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // teacher
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // classid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sessionid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // play_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // online
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IpncInfo entity, int offset) {
        // Overwrites every field of the given object, setting null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCameraID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTeacher(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setClassID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setsessionid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlayURL(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOnline(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(IpncInfo entity, long rowId) {
        // Inserting an object whose id is null gives it the rowid SQLite assigned, such as 3,
        // which is also its _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IpncInfo entity) {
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
        return true;
    }
    
}
