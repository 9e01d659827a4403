/*
 * Maps GroupsChat objects to rows of table GROUPS_CHAT for greenDAO. bindValues writes the three
 * stored fields into an insert or update statement, and readEntity builds them back from a cursor.
 * The Properties columns give queries such as GroupsChatDbUtils.queryMaxGroupsChat their filter
 * and sort columns. Only g_chat_id, cgroup_id and text are kept, so image and the sender fields
 * are null or zero on a loaded chat.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS_CHAT".
*/
public class GroupsChatDao extends AbstractDao<GroupsChat, Long> {

    public static final String TABLENAME = "GROUPS_CHAT";

    /**
     * Properties of entity GroupsChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key. Its ordinal 0 is also its cursor offset, and ordinal plus one is its bind
         * index below. queryMaxGroupsChat sorts descending on it to find a group's newest chat.
         */
        public final static Property G_chat_id = new Property(0, Long.class, "g_chat_id", true, "G_CHAT_ID");
        /**
         * queryMaxGroupsChat filters on this column; it holds a group's g_cgroup_id as an int.
         */
        public final static Property Cgroup_id = new Property(1, Integer.class, "cgroup_id", false, "CGROUP_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
    };


    public GroupsChatDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsChatDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // G_CHAT_ID is declared INTEGER PRIMARY KEY, so SQLite uses it as the rowid and fills it
        // in when a row is inserted with it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS_CHAT' (" + //
                "'G_CHAT_ID' INTEGER PRIMARY KEY ," + // 0: g_chat_id
                "'CGROUP_ID' INTEGER," + // 1: cgroup_id
                "'TEXT' TEXT);"); // 2: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS_CHAT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupsChat entity) {
        // Resets every parameter to NULL first, so a null field below leaves its column NULL
        // rather than a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long g_chat_id = entity.getG_chat_id();
        if (g_chat_id != null) {
            stmt.bindLong(1, g_chat_id);
        }
 
        Integer cgroup_id = entity.getCgroup_id();
        if (cgroup_id != null) {
            stmt.bindLong(2, cgroup_id);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupsChat readEntity(Cursor cursor, int offset) {
        GroupsChat entity = new GroupsChat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_chat_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cgroup_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupsChat entity, int offset) {
        entity.setG_chat_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCgroup_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupsChat entity, long rowId) {
        // The key is the rowid. A chat inserted with g_chat_id null gets the rowid SQLite picks,
        // say 12, as its key; a chat sent with key 57 gets rowId 57 back.
        entity.setG_chat_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupsChat entity) {
        if(entity != null) {
            return entity.getG_chat_id();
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
