/*
 * Maps Media objects to and from the MEDIA table for greenDAO's AbstractDao. createTable and
 * dropTable run the DDL, bindValues writes an entity into an insert or update statement, and
 * readKey plus the two readEntity methods read a cursor row back. Everything is matched by
 * position, so the column order in Properties, in the CREATE TABLE text, in bindValues (index plus
 * one) and in readEntity (offset plus index) must stay the same. The key is the autoincrement _id,
 * which updateKeyAfterInsert copies back into the entity after an insert.
 */
package com.syvitia.android.db.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEDIA.
 * ALBUM_ID holds the _id of the owning ALBUM row.
*/
public class MediaDao extends AbstractDao<Media, Long> {

    public static final String TABLENAME = "MEDIA";

    /**
     * Properties of entity Media.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal and is used as the cursor offset in
         * readEntity. The fourth argument marks the primary key, and only Id sets it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AlbumId = new Property(1, Long.class, "albumId", false, "ALBUM_ID");
        public final static Property G_media_id = new Property(2, Integer.class, "g_media_id", false, "G_MEDIA_ID");
        public final static Property G_album_id = new Property(3, Integer.class, "g_album_id", false, "G_ALBUM_ID");
        public final static Property Client_media_id = new Property(4, Integer.class, "client_media_id", false, "CLIENT_MEDIA_ID");
        public final static Property Client_album_id = new Property(5, Integer.class, "client_album_id", false, "CLIENT_ALBUM_ID");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Cover_url = new Property(7, String.class, "cover_url", false, "COVER_URL");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property Localpath = new Property(9, String.class, "localpath", false, "LOCALPATH");
        /**
         * Declared as boolean.class to match the primitive field. It is stored as INTEGER 1 or 0.
         */
        public final static Property Pickable = new Property(10, boolean.class, "pickable", false, "PICKABLE");
        public final static Property Total_discussions = new Property(11, Integer.class, "total_discussions", false, "TOTAL_DISCUSSIONS");
    };


    public MediaDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Ties the DAO to a CommonDaoSession, which getSession() then returns for running work in a
     * transaction.
     */
    public MediaDao(DaoConfig config, CommonDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'MEDIA' (...).
        // Running it on a database that already has the table then does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row. Only PICKABLE is NOT
        // NULL; every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ALBUM_ID' INTEGER," + // 1: albumId
                "'G_MEDIA_ID' INTEGER," + // 2: g_media_id
                "'G_ALBUM_ID' INTEGER," + // 3: g_album_id
                "'CLIENT_MEDIA_ID' INTEGER," + // 4: client_media_id
                "'CLIENT_ALBUM_ID' INTEGER," + // 5: client_album_id
                "'URL' TEXT," + // 6: url
                "'COVER_URL' TEXT," + // 7: cover_url
                "'TYPE' TEXT," + // 8: type
                "'LOCALPATH' TEXT," + // 9: localpath
                "'PICKABLE' INTEGER NOT NULL," + // 10: pickable
                "'TOTAL_DISCUSSIONS' INTEGER);"); // 11: total_discussions
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails with an exception.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Media entity) {
        // Every parameter is reset to NULL here. A null field binds nothing, so without this it
        // would keep and write the value bound for the previous entity at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so an insert lets SQLite choose the next _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(2, albumId);
        }
 
        Integer g_media_id = entity.getG_media_id();
        if (g_media_id != null) {
            // The Integer ids are widened to long, because bindLong is the only integer binder on
            // SQLiteStatement.
            stmt.bindLong(3, g_media_id);
        }
 
        Integer g_album_id = entity.getG_album_id();
        if (g_album_id != null) {
            stmt.bindLong(4, g_album_id);
        }
 
        Integer client_media_id = entity.getClient_media_id();
        if (client_media_id != null) {
            stmt.bindLong(5, client_media_id);
        }
 
        Integer client_album_id = entity.getClient_album_id();
        if (client_album_id != null) {
            stmt.bindLong(6, client_album_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(8, cover_url);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(10, localpath);
        }
 
        // Always bound, as 1 for true and 0 for false, to match the NOT NULL column.
        stmt.bindLong(11, entity.getPickable() ? 1l: 0l);
 
        Integer total_discussions = entity.getTotal_discussions();
        if (total_discussions != null) {
            stmt.bindLong(12, total_discussions);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column within the cursor row, and the key is
        // the column at that index.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Media readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, so a NULL comes back as null rather
        // than whatever getLong, getInt or getString gives for NULL.
        Media entity = new Media( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // albumId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // g_media_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // g_album_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // client_media_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // client_album_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cover_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // localpath
            cursor.getShort(offset + 10) != 0, // pickable
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // total_discussions
        );
        // The returned object keeps no link to the cursor, so it stays usable after the cursor is
        // closed.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Media entity, int offset) {
        // Overwrites every field of the given object, id included, from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setG_media_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setG_album_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setClient_media_id(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setClient_album_id(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCover_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalpath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getShort(...) != 0 turns the stored 1 or 0 back into true or false. No isNull check is
        // needed because the column is NOT NULL.
        entity.setPickable(cursor.getShort(offset + 10) != 0);
        entity.setTotal_discussions(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Media entity, long rowId) {
        // rowId is the value SQLite returned for the insert and equals the new _id. For example,
        // it is 42 when the largest _id ever used in MEDIA was 41.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Media entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells the base class it may write into Media objects, for example setting the new
        // id after an insert.
        return true;
    }
    
}
