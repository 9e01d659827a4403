package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The cached questions of one Q&A tab: type "type_newest" or "type_my" (Qa.TYPE_*), newest first
 * (largest qa_post_id first), PAGE_SIZE to a page.
 */
public class QaDbUtils {

    private static final int PAGE_SIZE = 10;

    private JZ_DaoSession mDaoSession;
    private QaDao mQaDao;
    private String mType;

    /** For storing only: insertQa keeps a question in the "mine" tab's cache. */
    public QaDbUtils() {
        this(null);
    }

    public QaDbUtils(String type) {
        mType = type;
        mDaoSession = AppContext.getInstance().mDbManager.getJzDaoSession();
        mQaDao = mDaoSession.getQaDao();
    }

    /**
     * 第一页: the newest questions of this tab
     */
    public List<Qa> queryFirstPageQa() {
        return ofType().orderDesc(QaDao.Properties.Qa_post_id).limit(PAGE_SIZE).list();
    }

    /**
     * 分页: a page of this tab's questions next to qaPostId
     * @param isNew true for questions newer than qaPostId, false for older ones
     */
    public List<Qa> queryQasId(long qaPostId, boolean isNew) {
        QueryBuilder<Qa> qb = ofType();
        if (isNew) {
            qb.where(QaDao.Properties.Qa_post_id.gt(qaPostId));
            List<Qa> page = qb.orderAsc(QaDao.Properties.Qa_post_id).limit(PAGE_SIZE).list();
            Collections.reverse(page);
            return page;
        } else {
            qb.where(QaDao.Properties.Qa_post_id.lt(qaPostId));
        }
        return qb.orderDesc(QaDao.Properties.Qa_post_id).limit(PAGE_SIZE).list();
    }

    /**
     * Stores questions under the type each carries; a stored row of the same question and type is
     * replaced.
     */
    public void bulkInsert(final List<Qa> qas) {
        if (qas == null) {
            return;
        }
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Qa qa : qas) {
                    insert(qa);
                }
            }
        });
    }

    /**
     * Stores a question the teacher has just asked; one without a type goes to the "mine" tab.
     */
    public void insertQa(Qa qa) {
        if (qa.getType() == null) {
            qa.setType(Qa.TYPE_MY);
        }
        insert(qa);
    }

    private void insert(Qa qa) {
        QueryBuilder<Qa> qb = mQaDao.queryBuilder().where(QaDao.Properties.Qa_post_id.eq(qa.getQa_post_id()));
        if (qa.getType() == null) {
            qb.where(QaDao.Properties.Type.isNull());
        } else {
            qb.where(QaDao.Properties.Type.eq(qa.getType()));
        }
        mQaDao.deleteInTx(qb.list());
        qa.setId(null);
        mQaDao.insert(qa);
    }

    private QueryBuilder<Qa> ofType() {
        QueryBuilder<Qa> qb = mQaDao.queryBuilder();
        if (mType == null) {
            qb.where(QaDao.Properties.Type.isNull());
        } else {
            qb.where(QaDao.Properties.Type.eq(mType));
        }
        return qb;
    }
}
