/*
 * Maps Notice objects to the NOTICE table for greenDAO's AbstractDao, using the same
 * statement-binding and cursor-reading pattern as MediaDao and ParentDao. The key here is the
 * server's g_message_id itself, stored as G_MESSAGE_ID INTEGER PRIMARY KEY without AUTOINCREMENT.
 * That lets NoticeDbUtils load, replace and delete a notice by that id, and sort by it to list the
 * newest first.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTICE".
*/
public class NoticeDao extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This property is both the primary key and the server id. NoticeDbUtils pages through
         * notices by comparing it with lt and gt.
         */
        public final static Property G_message_id = new Property(0, Long.class, "g_message_id", true, "G_MESSAGE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Reads = new Property(3, Integer.class, "reads", false, "READS");
        public final static Property Discusses = new Property(4, Integer.class, "discusses", false, "DISCUSSES");
    };


    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, an insert whose G_MESSAGE_ID is NULL gets one more than the
        // largest key stored. For example, it gets 101 when the largest is 100.
        db.execSQL("CREATE TABLE " + constraint + "'NOTICE' (" + //
                "'G_MESSAGE_ID' INTEGER PRIMARY KEY ," + // 0: g_message_id
                "'TITLE' TEXT," + // 1: title
                "'URL' TEXT," + // 2: url
                "'READS' INTEGER," + // 3: reads
                "'DISCUSSES' INTEGER);"); // 4: discusses
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // Resets all five parameters to NULL. A field left null is then stored as NULL, not as the
        // value bound for the previous notice.
        stmt.clearBindings();
 
        Long g_message_id = entity.getG_message_id();
        if (g_message_id != null) {
            // Binding the key is what lets insertOrReplaceInTx in NoticeDbUtils replace the row
            // with the same G_MESSAGE_ID instead of adding a second one.
            stmt.bindLong(1, g_message_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Integer reads = entity.getReads();
        if (reads != null) {
            // NoticeDbUtils.bulkRefresh copies reads and discusses in from the server. A null
            // count is stored as NULL.
            stmt.bindLong(4, reads);
        }
 
        Integer discusses = entity.getDiscusses();
        if (discusses != null) {
            stmt.bindLong(5, discusses);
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
    public Notice readEntity(Cursor cursor, int offset) {
        // The isNull guards keep a NULL title, url or count as null instead of the value the
        // cursor getters return for NULL.
        Notice entity = new Notice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_message_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // reads
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // discusses
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Overwrites the key as well, so the object ends up carrying the row's g_message_id.
        entity.setG_message_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReads(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDiscusses(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        // G_MESSAGE_ID is the table's rowid, so the rowId returned by the insert is the notice's
        // g_message_id. Copying it back only changes a notice that was inserted with a null id.
        entity.setG_message_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notice entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getG_message_id();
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
