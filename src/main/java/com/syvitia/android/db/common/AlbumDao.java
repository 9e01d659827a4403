/*
 * Maps Album entities to the ALBUM table through greenDAO. createTable and dropTable manage the
 * schema, and the AbstractDao overrides convert between an Album and a SQLite row. Each of the
 * sixteen columns has one fixed position, and four places must agree on it: the Property ordinal,
 * the CREATE TABLE order, the statement bind index (ordinal plus one) and the cursor column
 * (offset plus ordinal). Writes go through bindValues, reads go through readKey and the two
 * readEntity forms, and updateKeyAfterInsert hands the new row id back to the entity.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ALBUM.
*/
public class AlbumDao extends AbstractDao<Album, Long> {

    /**
     * TABLENAME must equal the quoted name in createTable and dropTable, so renaming one means
     * renaming the others.
     */
    public static final String TABLENAME = "ALBUM";

    /**
     * Properties of entity Album.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is the only primary-key property (fourth argument true), and its column is _id
         * rather than ID. Its ordinal 0 is the position readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals run from 0 to 15 without gaps, and each must match the column's place in
         * createTable and in readEntity. For example, G_album_id is ordinal 1, is bound at index 2
         * and is read at offset + 1.
         */
        public final static Property G_album_id = new Property(1, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_album_id = new Property(2, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Teacher_id = new Property(7, Integer.class, "teacher_id", false, "TEACHER_ID");
        public final static Property Teacher_name = new Property(8, String.class, "teacher_name", false, "TEACHER_NAME");
        public final static Property Teacher_avatar = new Property(9, String.class, "teacher_avatar", false, "TEACHER_AVATAR");
        public final static Property School_name = new Property(10, String.class, "school_name", false, "SCHOOL_NAME");
        /**
         * Created_at is a Long in an INTEGER column and is read with getLong, so values above
         * Integer.MAX_VALUE are kept intact, unlike the Integer columns, which are read with
         * getInt.
         */
        public final static Property Created_at = new Property(11, Long.class, "created_at", false, "CREATED_AT");
        public final static Property Total_discussions = new Property(12, Integer.class, "total_discussions", false, "TOTAL_DISCUSSIONS");
        public final static Property Numbers = new Property(13, Integer.class, "numbers", false, "NUMBERS");
        public final static Property Scope = new Property(14, String.class, "scope", false, "SCOPE");
        public final static Property Clase_id = new Property(15, Integer.class, "clase_id", false, "CLASE_ID");
    };


    /**
     * This constructor passes no session to AbstractDao; CommonDaoSession uses the two-argument
     * form instead.
     */
    public AlbumDao(DaoConfig config) {
        super(config);
    }
    
    public AlbumDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'ALBUM' (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert that leaves it NULL gets a
        // new row id from SQLite that is not reused after deletes. No other column is NOT NULL, so
        // every field may be stored as null.
        db.execSQL("CREATE TABLE " + constraint + "'ALBUM' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'G_ALBUM_ID' INTEGER," + // 1: g_album_id
                "'CLIENT_ALBUM_ID' INTEGER," + // 2: client_album_id
                "'STATUS' INTEGER," + // 3: status
                "'TITLE' TEXT," + // 4: title
                "'TEXT' TEXT," + // 5: text
                "'TYPE' TEXT," + // 6: type
                "'TEACHER_ID' INTEGER," + // 7: teacher_id
                "'TEACHER_NAME' TEXT," + // 8: teacher_name
                "'TEACHER_AVATAR' TEXT," + // 9: teacher_avatar
                "'SCHOOL_NAME' TEXT," + // 10: school_name
                "'CREATED_AT' INTEGER," + // 11: created_at
                "'TOTAL_DISCUSSIONS' INTEGER," + // 12: total_discussions
                "'NUMBERS' INTEGER," + // 13: numbers
                "'SCOPE' TEXT," + // 14: scope
                "'CLASE_ID' INTEGER);"); // 15: clase_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw a
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Album entity) {
        // The statement is reused between entities, and a null field is skipped rather than bound.
        // Without this clear, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, which makes SQLite assign the next row id on
            // insert.
            stmt.bindLong(1, id);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            // Integer values are widened to long for bindLong. They read back unchanged with
            // getInt because they fit in 32 bits.
            stmt.bindLong(2, g_album_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(3, client_album_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        Integer teacher_id = entity.getTeacher_id();
        if (teacher_id != null) {
            stmt.bindLong(8, teacher_id);
        }
 
        String teacher_name = entity.getTeacher_name();
        if (teacher_name != null) {
            stmt.bindString(9, teacher_name);
        }
 
        String teacher_avatar = entity.getTeacher_avatar();
        if (teacher_avatar != null) {
            stmt.bindString(10, teacher_avatar);
        }
 
        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(11, school_name);
        }
 
        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(12, created_at);
        }
 
        Integer total_discussions = entity.getTotal_discussions();
        if (total_discussions != null) {
            stmt.bindLong(13, total_discussions);
        }
 
        Integer numbers = entity.getNumbers();
        if (numbers != null) {
            stmt.bindLong(14, numbers);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(15, scope);
        }
 
        Integer clase_id = entity.getClase_id();
        if (clase_id != null) {
            // clase_id is the sixteenth column, so its bind index 16 matches its ordinal 15.
            stmt.bindLong(16, clase_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, at the given offset. The offset lets this row's columns start
        // partway into a cursor, for example after another table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Album readEntity(Cursor cursor, int offset) {
        // Builds a new Album from sixteen consecutive columns starting at offset. Each isNull
        // check turns SQL NULL into a Java null, because getInt and getLong return primitives and
        // cannot yield null.
        Album entity = new Album( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // g_album_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // client_album_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // teacher_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // teacher_name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // teacher_avatar
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // school_name
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // created_at
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // total_discussions
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // numbers
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // scope
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // clase_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset) {
        // Refreshes an existing Album in place from the same column positions. Every field is
        // overwritten, and a field is set back to null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setG_album_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setClient_album_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeacher_id(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTeacher_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeacher_avatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSchool_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreated_at(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setTotal_discussions(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setNumbers(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setScope(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setClase_id(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Album entity, long rowId) {
        // Copies the row id SQLite assigned onto the entity, so after insert the caller's Album
        // carries its key. For example, an insert that gets row 42 leaves getId() returning 42.
        // The returned value is the key used for the identity scope.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Album entity) {
        // A null entity yields a null key instead of a NullPointerException, and an Album not yet
        // inserted also returns null here.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // This returns true because Album has a setter for every column, which readEntity(Cursor,
        // Album, int) needs to refresh entities in place.
        return true;
    }
    
}
