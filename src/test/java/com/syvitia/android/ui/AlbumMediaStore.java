/*
 * Serves fixed picture and video rows under the media authority, so screens that query MediaStore
 * read them through an ordinary content resolver. install fills two static cursors and then
 * registers the provider. query picks a cursor by URI path alone and ignores projection,
 * selection, arguments and sort order. Inserts, updates, deletes and type lookups do nothing.
 */
package com.syvitia.android.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The device's media store (authority "media") holding the given pictures and videos, for the album pickers. */
public class AlbumMediaStore extends ContentProvider {
    /**
     * Static, so rows set by install reach the instance Robolectric creates. install must run
     * before any query, or the query returns null.
     */
    private static MatrixCursor images;
    private static MatrixCursor videos;

    /** Registers the store: pictures as rows of {DATA}, videos as rows of {_ID, TITLE, DATA, DURATION, SIZE}. */
    public static void install(Object[][] pictures, Object[][] movies) {
        // A picture row is a single file path.
        images = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        for (Object[] row : pictures) {
            images.addRow(row);
        }
        // Video rows carry id, title, path, duration and size, in that column order, and each row
        // passed in must match that order.
        videos = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
        for (Object[] row : movies) {
            videos.addRow(row);
        }
        // Registers the provider under MediaStore.AUTHORITY, so queries to media URIs land here.
        Robolectric.buildContentProvider(AlbumMediaStore.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any path containing "/video/" gets the video cursor and every other path gets the image
        // cursor. The same cursor object is handed out on each call.
        return uri.getPath().contains("/video/") ? videos : images;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
