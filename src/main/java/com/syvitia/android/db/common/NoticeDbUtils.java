package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.List;

/**
 * Reads and writes the notices of the current class. Lists come newest first (largest
 * g_message_id first); pages hold PAGE_SIZE notices.
 */
public class NoticeDbUtils {

    private static final int PAGE_SIZE = 20;

    private NoticeDao mNoticeDao;

    public NoticeDbUtils() {
        mNoticeDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getNoticeDao();
    }

    /**
     * 第一页: the newest notices
     */
    public List<Notice> queryLatestNotice() {
        return mNoticeDao.queryBuilder()
                .orderDesc(NoticeDao.Properties.G_message_id)
                .limit(PAGE_SIZE)
                .list();
    }

    /**
     * 分页: the page of notices older than this id
     */
    public List<Notice> queryByIdLess(long g_message_id) {
        return mNoticeDao.queryBuilder()
                .where(NoticeDao.Properties.G_message_id.lt(g_message_id))
                .orderDesc(NoticeDao.Properties.G_message_id)
                .limit(PAGE_SIZE)
                .list();
    }

    /**
     * All notices newer than this id; 0 gives every stored notice.
     */
    public List<Notice> queryNoticesGtMessageId(long g_message_id) {
        return mNoticeDao.queryBuilder()
                .where(NoticeDao.Properties.G_message_id.gt(g_message_id))
                .orderDesc(NoticeDao.Properties.G_message_id)
                .list();
    }

    /**
     * @return the largest stored g_message_id, or 0 when no notice is stored
     */
    public long getMaxNoticeId() {
        List<Notice> newest = mNoticeDao.queryBuilder()
                .orderDesc(NoticeDao.Properties.G_message_id)
                .limit(1)
                .list();
        return newest.size() > 0 ? newest.get(0).getG_message_id().longValue() : 0;
    }

    /**
     * Stores the notices; a stored notice with the same g_message_id is replaced.
     */
    public void insertNotices(List<Notice> notices) {
        mNoticeDao.insertOrReplaceInTx(notices);
    }

    public void deleteNotice(Notice notice) {
        mNoticeDao.delete(notice);
    }

    public void deleteNoticeByMessageID(Long g_message_id) {
        mNoticeDao.deleteByKey(g_message_id);
    }

    /**
     * Copies the read and discussion counts of the refreshed notices onto the stored ones.
     * Notices that are not stored are skipped.
     */
    public void bulkRefresh(final List<Notice> refreshed) {
        if (refreshed == null) {
            return;
        }
        mNoticeDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (Notice fresh : refreshed) {
                    Notice stored = mNoticeDao.load(fresh.getG_message_id());
                    if (stored != null) {
                        stored.setReads(fresh.getReads());
                        stored.setDiscusses(fresh.getDiscusses());
                        mNoticeDao.update(stored);
                    }
                }
            }
        });
    }
}
