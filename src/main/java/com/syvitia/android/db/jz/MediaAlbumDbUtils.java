package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The cached expert albums, each stored with its tracks (MEDIA_ALBUM_TRACK.CP_MEDIA_ALBUM_ID).
 * Lists come newest first (largest cp_media_album_id first), PAGE_SIZE to a page; an album's
 * tracks in the order of their ids.
 */
public class MediaAlbumDbUtils {

    private static final int PAGE_SIZE = 10;

    private JZ_DaoSession mDaoSession;
    private MediaAlbumDao mMediaAlbumDao;
    private MediaAlbumTrackDao mTrackDao;

    public MediaAlbumDbUtils() {
        mDaoSession = AppContext.getInstance().mDbManager.getJzDaoSession();
        mMediaAlbumDao = mDaoSession.getMediaAlbumDao();
        mTrackDao = mDaoSession.getMediaAlbumTrackDao();
    }

    /**
     * 第一页: the newest albums with their tracks
     */
    public List<MediaAlbum> queryFirstPageMediaAlbum() {
        return withTracks(mMediaAlbumDao.queryBuilder()
                .orderDesc(MediaAlbumDao.Properties.Cp_media_album_id)
                .limit(PAGE_SIZE)
                .list());
    }

    /**
     * 分页: a page of albums next to cp_media_album_id
     * @param isNew true for albums newer than the id, false for older ones
     * @param withTracks true to fill each album's data with its tracks
     */
    public List<MediaAlbum> queryMediaAlbumByMediaAlbumId(long cp_media_album_id, boolean isNew, boolean withTracks) {
        QueryBuilder<MediaAlbum> qb = mMediaAlbumDao.queryBuilder();
        if (isNew) {
            qb.where(MediaAlbumDao.Properties.Cp_media_album_id.gt(cp_media_album_id));
        } else {
            qb.where(MediaAlbumDao.Properties.Cp_media_album_id.lt(cp_media_album_id));
        }
        List<MediaAlbum> list = (isNew ? qb.orderAsc(MediaAlbumDao.Properties.Cp_media_album_id)
                : qb.orderDesc(MediaAlbumDao.Properties.Cp_media_album_id)).limit(PAGE_SIZE).list();
        if (isNew) {
            Collections.reverse(list);
        }
        return withTracks ? withTracks(list) : list;
    }

    /** Stores albums from the server with their tracks; stored ones with the same ids are replaced. */
    public void bulkInsert(final List<MediaAlbum> albums) {
        if (albums == null) {
            return;
        }
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (MediaAlbum album : albums) {
                    mMediaAlbumDao.insertOrReplace(album);
                    mTrackDao.deleteInTx(queryTracks(album.getCp_media_album_id()));
                    if (album.data != null) {
                        for (MediaAlbumTrack track : album.data) {
                            track.setCp_media_album_id(album.getCp_media_album_id());
                            mTrackDao.insertOrReplace(track);
                        }
                    }
                }
            }
        });
    }

    private List<MediaAlbumTrack> queryTracks(Long cp_media_album_id) {
        return mTrackDao.queryBuilder()
                .where(MediaAlbumTrackDao.Properties.Cp_media_album_id.eq(cp_media_album_id))
                .orderAsc(MediaAlbumTrackDao.Properties.Cp_media_track_id)
                .list();
    }

    private List<MediaAlbum> withTracks(List<MediaAlbum> albums) {
        for (MediaAlbum album : albums) {
            album.data = new ArrayList<MediaAlbumTrack>(queryTracks(album.getCp_media_album_id()));
        }
        return albums;
    }
}
