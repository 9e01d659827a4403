/*
 * Maps Groups objects to table GROUPS for greenDAO, keyed by the server's g_cgroup_id. bindValues
 * writes all six fields in the order of Properties, and both readEntity methods read them back by
 * the same ordinals. A new column therefore needs the same position in Properties, createTable,
 * bindValues and both readers. GroupDbUtils relies on the key for insertOrReplace, which replaces
 * a stored group with the same id, and on Local_unread for its unread query.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROUPS".
*/
public class GroupsDao extends AbstractDao<Groups, Long> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property G_cgroup_id = new Property(0, Long.class, "g_cgroup_id", true, "G_CGROUP_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Unread = new Property(3, Integer.class, "unread", false, "UNREAD");
        /**
         * GroupDbUtils.queryHasUnreadChatGroups selects rows where this column is greater than 0;
         * a NULL here does not match gt(0).
         */
        public final static Property Local_unread = new Property(4, Integer.class, "local_unread", false, "LOCAL_UNREAD");
        public final static Property P2p = new Property(5, Integer.class, "p2p", false, "P2P");
    };


    public GroupsDao(DaoConfig config) {
        super(config);
    }
    
    public GroupsDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key column is INTEGER PRIMARY KEY, so it is the rowid. The other columns have no NOT
        // NULL rule and accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
                "'G_CGROUP_ID' INTEGER PRIMARY KEY ," + // 0: g_cgroup_id
                "'TITLE' TEXT," + // 1: title
                "'AVATAR' TEXT," + // 2: avatar
                "'UNREAD' INTEGER," + // 3: unread
                "'LOCAL_UNREAD' INTEGER," + // 4: local_unread
                "'P2P' INTEGER);"); // 5: p2p
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // Clears earlier bindings first. Each bind is guarded by a null check, so a null unread or
        // local_unread is written as NULL, not as the 0 the Groups fields start with.
        stmt.clearBindings();
 
        Long g_cgroup_id = entity.getG_cgroup_id();
        if (g_cgroup_id != null) {
            stmt.bindLong(1, g_cgroup_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        Integer unread = entity.getUnread();
        if (unread != null) {
            stmt.bindLong(4, unread);
        }
 
        Integer local_unread = entity.getLocal_unread();
        if (local_unread != null) {
            stmt.bindLong(5, local_unread);
        }
 
        Integer p2p = entity.getP2p();
        if (p2p != null) {
            stmt.bindLong(6, p2p);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // Every argument goes to the six-argument constructor, so a NULL UNREAD or LOCAL_UNREAD
        // column comes back as null and replaces the field's 0 default. Callers that unbox these
        // counts need non-null stored values.
        Groups entity = new Groups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // g_cgroup_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // unread
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // local_unread
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // p2p
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        // Fills an existing object in place; every field is overwritten, with null for NULL
        // columns.
        entity.setG_cgroup_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnread(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocal_unread(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setP2p(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Groups entity, long rowId) {
        // With an INTEGER PRIMARY KEY the rowid is the key value. A group stored with g_cgroup_id
        // 8 gets rowId 8 back, and one stored with a null id takes the rowid SQLite assigns.
        entity.setG_cgroup_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Groups entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getG_cgroup_id();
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
