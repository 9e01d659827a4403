package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Media rows of the current class's albums (see AlbumDbUtils).
 */
public class MediaDbUtils {

    private MediaDao mMediaDao;
    private AlbumDao mAlbumDao;

    public MediaDbUtils() {
        CommonDaoSession session = AppContext.getInstance().mDbManager.getCommonDaoSession();
        mMediaDao = session.getMediaDao();
        mAlbumDao = session.getAlbumDao();
    }

    /** Deletes the stored media: by g_media_id once uploaded, otherwise by its row id. */
    public void deleateMedia(Media media) {
        if (media.getG_media_id() != null && media.getG_media_id() > 0) {
            mMediaDao.deleteInTx(mMediaDao.queryBuilder()
                    .where(MediaDao.Properties.G_media_id.eq(media.getG_media_id())).list());
        } else if (media.getId() != null) {
            mMediaDao.deleteByKey(media.getId());
        }
    }

    /** Media of the album made on this device with this client_album_id, oldest first. */
    public List<Media> queryMediaByAlbumClientId(int clientAlbumId) {
        List<Media> medias = new ArrayList<Media>();
        List<Album> albums = mAlbumDao.queryBuilder()
                .where(AlbumDao.Properties.Client_album_id.eq(clientAlbumId)).list();
        for (Album album : albums) {
            String gMediaIdColumn = MediaDao.Properties.G_media_id.columnName;
            medias.addAll(mMediaDao.queryBuilder().where(MediaDao.Properties.AlbumId.eq(album.getId()))
                    .orderRaw("(" + gMediaIdColumn + " IS NULL OR " + gMediaIdColumn + " <= 0)")
                    .orderAsc(MediaDao.Properties.G_media_id, MediaDao.Properties.Id).list());
        }
        return medias;
    }

    /** The media of the album with this g_album_id that has the most discussions, or null. */
    public Media getMaxCommentMedia(int gAlbumId) {
        List<Media> list = mMediaDao.queryBuilder()
                .where(MediaDao.Properties.G_album_id.eq(gAlbumId))
                .orderDesc(MediaDao.Properties.Total_discussions).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the media's columns over its stored row. */
    public void updateMedia(Media media) {
        mMediaDao.update(media);
    }
}
