/*
 * Builds one DAO per jz table on a shared database, each with its own copy of the master's
 * DaoConfig, and registers them by entity class so that the session can route generic calls. The
 * getters hand out those DAOs, and clear empties their caches.
 */
package com.syvitia.android.db.jz;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class JZ_DaoSession extends AbstractDaoSession {

    private final DaoConfig qaDaoConfig;
    private final DaoConfig issueDaoConfig;
    private final DaoConfig articleDaoConfig;
    private final DaoConfig mediaAlbumDaoConfig;
    private final DaoConfig mediaAlbumTrackDaoConfig;

    private final QaDao qaDao;
    private final IssueDao issueDao;
    private final ArticleDao articleDao;
    private final MediaAlbumDao mediaAlbumDao;
    private final MediaAlbumTrackDao mediaAlbumTrackDao;

    public JZ_DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from other sessions made from the
        // same master. If the master had not registered the class, get would return null and the
        // clone call would throw a NullPointerException.
        qaDaoConfig = daoConfigMap.get(QaDao.class).clone();
        // The scope type chosen in newSession applies to all five DAOs alike.
        qaDaoConfig.initIdentityScope(type);

        issueDaoConfig = daoConfigMap.get(IssueDao.class).clone();
        issueDaoConfig.initIdentityScope(type);

        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        mediaAlbumDaoConfig = daoConfigMap.get(MediaAlbumDao.class).clone();
        mediaAlbumDaoConfig.initIdentityScope(type);

        mediaAlbumTrackDaoConfig = daoConfigMap.get(MediaAlbumTrackDao.class).clone();
        mediaAlbumTrackDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO is
        // built from the config it is given.
        qaDao = new QaDao(qaDaoConfig, this);
        issueDao = new IssueDao(issueDaoConfig, this);
        articleDao = new ArticleDao(articleDaoConfig, this);
        mediaAlbumDao = new MediaAlbumDao(mediaAlbumDaoConfig, this);
        mediaAlbumTrackDao = new MediaAlbumTrackDao(mediaAlbumTrackDaoConfig, this);

        // Maps each entity class to its DAO so that the session's generic insert, update, delete
        // and load calls can find the right one.
        registerDao(Qa.class, qaDao);
        registerDao(Issue.class, issueDao);
        registerDao(Article.class, articleDao);
        registerDao(MediaAlbum.class, mediaAlbumDao);
        registerDao(MediaAlbumTrack.class, mediaAlbumTrackDao);
    }
    
    /** Empties the identity scopes, e.g. after the tables were emptied without the DAOs. */
    public void clear() {
        // Only the cached objects are dropped; no table rows change.
        qaDaoConfig.getIdentityScope().clear();
        issueDaoConfig.getIdentityScope().clear();
        articleDaoConfig.getIdentityScope().clear();
        mediaAlbumDaoConfig.getIdentityScope().clear();
        mediaAlbumTrackDaoConfig.getIdentityScope().clear();
    }

    public QaDao getQaDao() {
        return qaDao;
    }

    public IssueDao getIssueDao() {
        return issueDao;
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public MediaAlbumDao getMediaAlbumDao() {
        return mediaAlbumDao;
    }

    public MediaAlbumTrackDao getMediaAlbumTrackDao() {
        return mediaAlbumTrackDao;
    }

}
