/*
 * Maps MediaAlbum objects to the MEDIA_ALBUM table for greenDAO. Only the six scalar fields are
 * columns; the track list and playing track are left untouched on load and save. bindValues,
 * readEntity, readKey and the Properties ordinals all use the same column order, key first, so a
 * column change must be made in every one of them and in the MediaAlbum constructor.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_ALBUM".
 * The server's cp_media_album_id is the key; the album's tracks are in MEDIA_ALBUM_TRACK.
*/
public class MediaAlbumDao extends AbstractDao<MediaAlbum, Long> {

    public static final String TABLENAME = "MEDIA_ALBUM";

    /**
     * Properties of entity MediaAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is the server's album id and maps to CP_MEDIA_ALBUM_ID rather than _id.
         */
        public final static Property Cp_media_album_id = new Property(0, Long.class, "cp_media_album_id", true, "CP_MEDIA_ALBUM_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(2, String.class, "author", false, "AUTHOR");
        public final static Property Cover_url = new Property(3, String.class, "cover_url", false, "COVER_URL");
        public final static Property Media_type = new Property(4, String.class, "media_type", false, "MEDIA_TYPE");
        public final static Property Updated_at = new Property(5, Integer.class, "updated_at", false, "UPDATED_AT");
    };


    public MediaAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public MediaAlbumDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY without AUTOINCREMENT, CP_MEDIA_ALBUM_ID is the rowid alias.
        // Inserting an album whose id is already stored conflicts with that row unless the insert
        // replaces it.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_ALBUM' (" + //
                "'CP_MEDIA_ALBUM_ID' INTEGER PRIMARY KEY ," + // 0: cp_media_album_id
                "'TITLE' TEXT," + // 1: title
                "'AUTHOR' TEXT," + // 2: author
                "'COVER_URL' TEXT," + // 3: cover_url
                "'MEDIA_TYPE' TEXT," + // 4: media_type
                "'UPDATED_AT' INTEGER);"); // 5: updated_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbum entity) {
        // Cleared first so that each field skipped below for being null is stored as NULL, rather
        // than carrying over a value bound for the previous album.
        stmt.clearBindings();
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            // Index 1 is ordinal 0 plus one; title binds at 2, and updated_at, widened from
            // Integer to long, binds at 6.
            stmt.bindLong(1, cp_media_album_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(3, author);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(4, cover_url);
        }
 
        String media_type = entity.getMedia_type();
        if (media_type != null) {
            stmt.bindString(5, media_type);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(6, updated_at);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key column at the start of this entity's columns, giving null when the stored
        // id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbum readEntity(Cursor cursor, int offset) {
        // isNull guards every column, so a NULL comes back as null rather than as whatever number
        // getInt or getLong returns for it.
        MediaAlbum entity = new MediaAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_album_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // author
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // media_type
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // updated_at
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbum entity, int offset) {
        // Overwrites every column field of an existing album but leaves data and
        // currentPlayingTrack as they were.
        entity.setCp_media_album_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMedia_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbum entity, long rowId) {
        // With the key as the rowid alias, the returned rowid equals the bound album id. A new id
        // is only assigned when the album was inserted with a null id.
        entity.setCp_media_album_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbum entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getCp_media_album_id();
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
