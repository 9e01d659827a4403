/*
 * Maps Qa entities to the QA table for greenDAO. It creates and drops the table, binds an entity's
 * twelve fields into an insert or update statement, and rebuilds entities from cursor rows. Column
 * position is the contract that ties these together: each Property ordinal, the column order in
 * createTable, the bind index (ordinal plus one) and the cursor offset in readEntity must all line
 * up. The _id column is a local autoincrement key, separate from the server's QA_POST_ID, which
 * lets the same question be stored in more than one row.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "QA".
 * TYPE tells the tab a cached row belongs to ("type_newest" or "type_my"); one question may be
 * stored once per tab.
*/
public class QaDao extends AbstractDao<Qa, Long> {

    public static final String TABLENAME = "QA";

    /**
     * Properties of entity Qa.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make id the entity key; its column is _id rather than
         * ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Qa_post_id = new Property(1, Long.class, "qa_post_id", false, "QA_POST_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property Updated_at = new Property(4, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Post_by = new Property(5, String.class, "post_by", false, "POST_BY");
        public final static Property Avatar_url = new Property(6, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Birth = new Property(7, String.class, "birth", false, "BIRTH");
        public final static Property Gender = new Property(8, String.class, "gender", false, "GENDER");
        public final static Property Counter = new Property(9, String.class, "counter", false, "COUNTER");
        /**
         * Type is the column QaDbUtils filters on to keep each tab's cached rows apart.
         */
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property Post_by_id = new Property(11, Integer.class, "post_by_id", false, "POST_BY_ID");
    };


    public QaDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning session to the base DAO as well as the config.
     */
    public QaDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the indexes used by bindValues and readEntity; a new column
        // must be appended here and matched there and in Properties.
        db.execSQL("CREATE TABLE " + constraint + "'QA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'QA_POST_ID' INTEGER," + // 1: qa_post_id
                "'TITLE' TEXT," + // 2: title
                "'TEXT' TEXT," + // 3: text
                "'UPDATED_AT' INTEGER," + // 4: updated_at
                "'POST_BY' TEXT," + // 5: post_by
                "'AVATAR_URL' TEXT," + // 6: avatar_url
                "'BIRTH' TEXT," + // 7: birth
                "'GENDER' TEXT," + // 8: gender
                "'COUNTER' TEXT," + // 9: counter
                "'TYPE' TEXT," + // 10: type
                "'POST_BY_ID' INTEGER);"); // 11: post_by_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Qa entity) {
        // The statement is reused across entities, so clearing it first makes each null field
        // skipped below bind as NULL rather than keep a value left from an earlier row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so the row gets a NULL key and SQLite assigns the next
            // rowid on insert; QaDbUtils.insert nulls the id before inserting for this reason.
            stmt.bindLong(1, id);
        }
 
        Long qa_post_id = entity.getQa_post_id();
        if (qa_post_id != null) {
            stmt.bindLong(2, qa_post_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            // Integer columns are bound with bindLong; the Integer widens to long without loss.
            stmt.bindLong(5, updated_at);
        }
 
        String post_by = entity.getPost_by();
        if (post_by != null) {
            stmt.bindString(6, post_by);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(7, avatar_url);
        }
 
        String birth = entity.getBirth();
        if (birth != null) {
            stmt.bindString(8, birth);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(9, gender);
        }
 
        String counter = entity.getCounter();
        if (counter != null) {
            stmt.bindString(10, counter);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }
 
        Integer post_by_id = entity.getPost_by_id();
        if (post_by_id != null) {
            stmt.bindLong(12, post_by_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Qa readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL stays null in the entity rather than
        // being read as a number or string; the arguments follow column order.
        Qa entity = new Qa( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // qa_post_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // updated_at
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // post_by
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birth
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gender
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // counter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // post_by_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Qa entity, int offset) {
        // Refills an existing instance from the same offsets and overwrites every field, id
        // included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQa_post_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated_at(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPost_by(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirth(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGender(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCounter(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPost_by_id(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Qa entity, long rowId) {
        // Copies the rowid SQLite gave the new row into the entity, so after an insert the
        // caller's object carries its _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Qa entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows greenDAO to update entities of this table.
        return true;
    }
    
}
