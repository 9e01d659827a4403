package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Albums of the current class, each stored with its media rows (MEDIA.ALBUM_ID = ALBUM._id).
 * Lists come back newest first (descending g_album_id), each album's data oldest first.
 * An album "uploading" is one made on this device that is not published yet:
 * client_album_id > 0 and status 0.
 */
public class AlbumDbUtils {

    private static final int PAGE_SIZE = 10;

    private CommonDaoSession mDaoSession;
    private AlbumDao mAlbumDao;
    private MediaDao mMediaDao;
    private MediaDbUtils mMediaDbUtils;

    public AlbumDbUtils() {
        mDaoSession = AppContext.getInstance().mDbManager.getCommonDaoSession();
        mAlbumDao = mDaoSession.getAlbumDao();
        mMediaDao = mDaoSession.getMediaDao();
        mMediaDbUtils = new MediaDbUtils();
    }

    public MediaDbUtils getMediaUtils() {
        return mMediaDbUtils;
    }

    /**
     * Stores one album and its media.
     * @param isLocal true for an album made on this device: its row id becomes its client_album_id
     *                and the client_album_id of its media
     */
    public void insertAlbum(final Album album, final boolean isLocal) {
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                mAlbumDao.insert(album);
                if (isLocal) {
                    album.setClient_album_id(album.getId().intValue());
                    mAlbumDao.update(album);
                    if (album.data != null) {
                        for (Media media : album.data) {
                            media.setClient_album_id(album.getClient_album_id());
                        }
                    }
                }
                insertMedias(album);
            }
        });
    }

    /** Stores albums from the server; a stored album with the same g_album_id is replaced. */
    public void batchInertAlbum(final List<Album> albums) {
        if (albums == null) {
            return;
        }
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Album album : albums) {
                    if (album.getG_album_id() != null && album.getG_album_id() > 0) {
                        deleteRows(mAlbumDao.queryBuilder()
                                .where(AlbumDao.Properties.G_album_id.eq(album.getG_album_id())).list());
                    }
                    mAlbumDao.insertOrReplace(album);
                    insertMedias(album);
                }
            }
        });
    }

    /**
     * Writes the album's columns over its stored row and replaces the row's media with album.data
     * (left as stored when data is null).
     */
    public void updateAlbumt(final Album album) {
        final List<Album> rows = queryStored(album);
        if (rows.isEmpty()) {
            return;
        }
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                album.setId(rows.get(0).getId());
                mAlbumDao.update(album);
                if (album.data != null) {
                    mMediaDao.deleteInTx(queryMediaRows(album.getId()));
                    insertMedias(album);
                }
            }
        });
    }

    /** Deletes the stored album (matched by g_album_id, or client_album_id) and its media. */
    public void deleteAlbum(Album album) {
        final List<Album> rows = queryStored(album);
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                deleteRows(rows);
            }
        });
    }

    /**
     * Deletes every album except the uploading ones, so the wall reloads them from the server.
     */
    public void deleteUnUploadingAlbum() {
        final List<Album> rows = mAlbumDao.queryBuilder().whereOr(
                AlbumDao.Properties.Client_album_id.le(0),
                AlbumDao.Properties.Client_album_id.isNull(),
                AlbumDao.Properties.Status.notEq(0)).list();
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                deleteRows(rows);
            }
        });
    }

    /** Largest stored g_album_id, 0 when none. */
    public int getMaxGlobalId() {
        return getMaxGlobalId(false);
    }

    /**
     * Largest stored g_album_id, 0 when none.
     * @param onlyServer true to leave out albums published from this device
     */
    public int getMaxGlobalId(boolean onlyServer) {
        QueryBuilder<Album> qb = mAlbumDao.queryBuilder().where(AlbumDao.Properties.G_album_id.gt(0));
        if (onlyServer) {
            qb.whereOr(AlbumDao.Properties.Client_album_id.eq(0), AlbumDao.Properties.Client_album_id.isNull());
        }
        List<Album> list = qb.orderDesc(AlbumDao.Properties.G_album_id).limit(1).list();
        return list.isEmpty() ? 0 : list.get(0).getG_album_id();
    }

    /** All albums with a g_album_id greater than globalId. */
    public List<Album> getAllDataGtGlobalId(Integer globalId) {
        List<Album> list = mAlbumDao.queryBuilder()
                .where(AlbumDao.Properties.G_album_id.gt(globalId))
                .orderDesc(AlbumDao.Properties.G_album_id).list();
        return withMedias(list);
    }

    /** The uploading albums (newest first) followed by the newest page of the others. */
    public List<Album> getFirstPageAlbums() {
        List<Album> list = new ArrayList<Album>(mAlbumDao.queryBuilder()
                .where(AlbumDao.Properties.Client_album_id.gt(0), AlbumDao.Properties.Status.eq(0))
                .orderDesc(AlbumDao.Properties.Created_at).list());
        list.addAll(notUploading().orderDesc(AlbumDao.Properties.G_album_id).limit(PAGE_SIZE).list());
        return withMedias(list);
    }

    /**
     * One page of albums next to globalId, newest first.
     * @param isNew true for albums newer than globalId, false for older ones
     * @param withUploading false to leave out uploading albums
     */
    public List<Album> getNextPageAlbmsByGlobalId(int globalId, boolean isNew, boolean withUploading) {
        QueryBuilder<Album> qb = withUploading ? mAlbumDao.queryBuilder() : notUploading();
        List<Album> list;
        if (isNew) {
            list = new ArrayList<Album>(qb.where(AlbumDao.Properties.G_album_id.gt(globalId))
                    .orderAsc(AlbumDao.Properties.G_album_id).limit(PAGE_SIZE).list());
            Collections.reverse(list);
        } else {
            list = qb.where(AlbumDao.Properties.G_album_id.lt(globalId))
                    .orderDesc(AlbumDao.Properties.G_album_id).limit(PAGE_SIZE).list();
        }
        return withMedias(list);
    }

    private QueryBuilder<Album> notUploading() {
        QueryBuilder<Album> qb = mAlbumDao.queryBuilder();
        qb.whereOr(AlbumDao.Properties.Client_album_id.le(0),
                AlbumDao.Properties.Client_album_id.isNull(),
                AlbumDao.Properties.Status.notEq(0));
        return qb;
    }

    /** Stored rows of this album: same g_album_id, or same client_album_id for one made here. */
    private List<Album> queryStored(Album album) {
        Integer gId = album.getG_album_id();
        Integer clientId = album.getClient_album_id();
        QueryBuilder<Album> qb = mAlbumDao.queryBuilder();
        if (clientId != null && clientId > 0 && gId != null && gId > 0) {
            qb.whereOr(AlbumDao.Properties.Client_album_id.eq(clientId), AlbumDao.Properties.G_album_id.eq(gId));
        } else if (clientId != null && clientId > 0) {
            qb.where(AlbumDao.Properties.Client_album_id.eq(clientId));
        } else if (gId != null && gId > 0) {
            qb.where(AlbumDao.Properties.G_album_id.eq(gId));
        } else {
            return new ArrayList<Album>();
        }
        return qb.list();
    }

    private void insertMedias(Album album) {
        if (album.data == null) {
            return;
        }
        for (Media media : album.data) {
            media.setAlbumId(album.getId());
            mMediaDao.insertOrReplace(media);
        }
    }

    private void deleteRows(List<Album> albums) {
        for (Album album : albums) {
            mMediaDao.deleteInTx(queryMediaRows(album.getId()));
        }
        mAlbumDao.deleteInTx(albums);
    }

    private List<Media> queryMediaRows(Long albumRowId) {
        return mMediaDao.queryBuilder().where(MediaDao.Properties.AlbumId.eq(albumRowId))
                .orderAsc(MediaDao.Properties.G_media_id, MediaDao.Properties.Id).list();
    }

    private List<Album> withMedias(List<Album> albums) {
        for (Album album : albums) {
            album.data = new ArrayList<Media>(queryMediaRows(album.getId()));
        }
        return albums;
    }
}
