/*
 * Maps MediaAlbumTrack entities to rows of the SQLite table MEDIA_ALBUM_TRACK for the AbstractDao
 * base class, which calls the overridden hooks here. createTable and dropTable manage the schema.
 * bindValues writes an entity into an insert or update statement, and readKey and both readEntity
 * methods read a row back from a cursor. The Properties ordinals, the column order in CREATE
 * TABLE, the cursor offsets (ordinal) and the bind positions (ordinal plus one) must stay aligned;
 * changing one without the others shifts every later field. The key column CP_MEDIA_TRACK_ID is an
 * INTEGER PRIMARY KEY, so SQLite supplies a row id when it is inserted as NULL, and
 * updateKeyAfterInsert copies that id back into the entity.
 */
package com.syvitia.android.db.jz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MEDIA_ALBUM_TRACK".
*/
public class MediaAlbumTrackDao extends AbstractDao<MediaAlbumTrack, Long> {

    /**
     * Unquoted table name; the SQL below writes it in single quotes.
     */
    public static final String TABLENAME = "MEDIA_ALBUM_TRACK";

    /**
     * Properties of entity MediaAlbumTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; each ordinal is the cursor offset used in
         * readEntity and one less than the bind position used in bindValues.
         */
        public final static Property Cp_media_track_id = new Property(0, Long.class, "cp_media_track_id", true, "CP_MEDIA_TRACK_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Duration = new Property(2, Integer.class, "duration", false, "DURATION");
        public final static Property Audio_url = new Property(3, String.class, "audio_url", false, "AUDIO_URL");
        public final static Property Play_times = new Property(4, Integer.class, "play_times", false, "PLAY_TIMES");
        public final static Property Updated_at = new Property(5, Integer.class, "updated_at", false, "UPDATED_AT");
        public final static Property Cp_media_album_id = new Property(6, Long.class, "cp_media_album_id", false, "CP_MEDIA_ALBUM_ID");
        public final static Property Media_type = new Property(7, String.class, "media_type", false, "MEDIA_TYPE");
        public final static Property Video_url = new Property(8, String.class, "video_url", false, "VIDEO_URL");
    };


    public MediaAlbumTrackDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class as well as the config.
     */
    public MediaAlbumTrackDao(DaoConfig config, JZ_DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: ifNotExists true yields "CREATE TABLE IF NOT EXISTS 'MEDIA_ALBUM_TRACK' (...",
        // so calling it again on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_ALBUM_TRACK' (" + //
                "'CP_MEDIA_TRACK_ID' INTEGER PRIMARY KEY ," + // 0: cp_media_track_id
                "'TITLE' TEXT," + // 1: title
                "'DURATION' INTEGER," + // 2: duration
                "'AUDIO_URL' TEXT," + // 3: audio_url
                "'PLAY_TIMES' INTEGER," + // 4: play_times
                "'UPDATED_AT' INTEGER," + // 5: updated_at
                "'CP_MEDIA_ALBUM_ID' INTEGER," + // 6: cp_media_album_id
                "'MEDIA_TYPE' TEXT," + // 7: media_type
                "'VIDEO_URL' TEXT);"); // 8: video_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Example: ifExists true yields "DROP TABLE IF EXISTS 'MEDIA_ALBUM_TRACK'"; with false,
        // dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_ALBUM_TRACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaAlbumTrack entity) {
        // The statement is reused across entities and a null field skips its bind, so clearing is
        // what turns a skipped position into NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long cp_media_track_id = entity.getCp_media_track_id();
        if (cp_media_track_id != null) {
            // With a null id, position 1 stays NULL and SQLite assigns the next row id on insert.
            stmt.bindLong(1, cp_media_track_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            // The Integer is widened to long because SQLiteStatement binds only long integers.
            stmt.bindLong(3, duration);
        }
 
        String audio_url = entity.getAudio_url();
        if (audio_url != null) {
            stmt.bindString(4, audio_url);
        }
 
        Integer play_times = entity.getPlay_times();
        if (play_times != null) {
            stmt.bindLong(5, play_times);
        }
 
        Integer updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindLong(6, updated_at);
        }
 
        Long cp_media_album_id = entity.getCp_media_album_id();
        if (cp_media_album_id != null) {
            stmt.bindLong(7, cp_media_album_id);
        }
 
        String media_type = entity.getMedia_type();
        if (media_type != null) {
            stmt.bindString(8, media_type);
        }
 
        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(9, video_url);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0, giving null for a NULL column rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaAlbumTrack readEntity(Cursor cursor, int offset) {
        // Offset lets this entity's columns begin partway into a row: with offset 3, title is read
        // from column 4 and video_url from column 11.
        MediaAlbumTrack entity = new MediaAlbumTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cp_media_track_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // duration
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // audio_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // play_times
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // updated_at
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // cp_media_album_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // media_type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // video_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaAlbumTrack entity, int offset) {
        // Overwrites every field of an existing object, so NULL columns clear values it held
        // before.
        entity.setCp_media_track_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAudio_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlay_times(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUpdated_at(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCp_media_album_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMedia_type(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideo_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaAlbumTrack entity, long rowId) {
        // Because the key column aliases SQLite's row id, the row id is the primary key; storing
        // it on the entity lets later updates and deletes find the row.
        entity.setCp_media_track_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaAlbumTrack entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getCp_media_track_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to the base class that entities of this type may be updated.
        return true;
    }
    
}
