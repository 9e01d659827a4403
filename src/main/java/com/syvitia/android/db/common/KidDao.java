/*
 * Maps Kid objects to table KID for greenDAO, keyed by _id, the kid's server id. bindValues writes
 * nine fields in Properties order, and both readEntity methods read them back by the same
 * ordinals. The constructor argument order, the column list and the bind indexes must therefore
 * stay in step. family_info and confirmed are not columns, so their values on a Kid are never
 * written to or read from this table.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "KID". The key is the kid's server id.
*/
public class KidDao extends AbstractDao<Kid, Long> {

    public static final String TABLENAME = "KID";

    /**
     * Properties of entity Kid.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Key column _id holds the server id; ordinal 0 is cursor offset 0 and bind index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(2, String.class, "nick", false, "NICK");
        public final static Property Birth = new Property(3, String.class, "birth", false, "BIRTH");
        public final static Property Ethnic = new Property(4, String.class, "ethnic", false, "ETHNIC");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property Health = new Property(6, String.class, "health", false, "HEALTH");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        /**
         * The only integer column besides the key. It holds the chat group of the kid's family, is
         * bound with bindLong and is read with getInt.
         */
        public final static Property Cgroup_id = new Property(8, Integer.class, "cgroup_id", false, "CGROUP_ID");
    };


    public KidDao(DaoConfig config) {
        super(config);
    }
    
    public KidDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the server id the rowid. A plain insert of a kid whose
        // id is already stored fails on the key constraint; replacing the row takes greenDAO's
        // insertOrReplace.
        db.execSQL("CREATE TABLE " + constraint + "'KID' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'NICK' TEXT," + // 2: nick
                "'BIRTH' TEXT," + // 3: birth
                "'ETHNIC' TEXT," + // 4: ethnic
                "'ADDRESS' TEXT," + // 5: address
                "'HEALTH' TEXT," + // 6: health
                "'AVATAR' TEXT," + // 7: avatar
                "'CGROUP_ID' INTEGER);"); // 8: cgroup_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'KID'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Kid entity) {
        // Resets every parameter to NULL, so a field left unbound below because it is null becomes
        // NULL, not a value from an earlier kid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(3, nick);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(4, birth);
        }
 
        String ethnic = entity.getEthnic();
        if (ethnic != null) {
            stmt.bindString(5, ethnic);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String health = entity.getHealth();
        if (health != null) {
            stmt.bindString(7, health);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
 
        // The Integer cgroup_id widens to long for bindLong. A null leaves CGROUP_ID NULL, which
        // reads back as null, not 0.
        Integer cgroup_id = entity.getCgroup_id();
        if (cgroup_id != null) {
            stmt.bindLong(9, cgroup_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Kid readEntity(Cursor cursor, int offset) {
        // Builds the kid through the nine-argument constructor, which leaves family_info null and
        // confirmed at its true default. The parents are kept in table PARENT, not here.
        Kid entity = new Kid( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // birth
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ethnic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // health
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatar
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // cgroup_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Kid entity, int offset) {
        // Updates an existing Kid in place. family_info and confirmed keep whatever they held,
        // since only the nine columns are set.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNick(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBirth(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEthnic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHealth(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCgroup_id(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Kid entity, long rowId) {
        // The rowid returned by SQLite equals _id. A kid inserted with id 42 gets 42 back, and one
        // with a null id gets the rowid SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Kid entity) {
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
