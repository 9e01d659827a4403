package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached parenting-news issues, each stored with its articles (ARTICLE.CP_ISSUE_ID). Lists
 * come newest first (largest cp_issue_id first), PAGE_SIZE to a page.
 */
public class IssueDbUtils {

    private static final int PAGE_SIZE = 10;

    private JZ_DaoSession mDaoSession;
    private IssueDao mIssueDao;
    private ArticleDao mArticleDao;

    public IssueDbUtils() {
        mDaoSession = AppContext.getInstance().mDbManager.getJzDaoSession();
        mIssueDao = mDaoSession.getIssueDao();
        mArticleDao = mDaoSession.getArticleDao();
    }

    /**
     * 第一页: the newest issues
     */
    public List<Issue> queryFirstPageIssues() {
        return withArticles(mIssueDao.queryBuilder()
                .orderDesc(IssueDao.Properties.Cp_issue_id)
                .limit(PAGE_SIZE)
                .list());
    }

    /**
     * 分页: the page of issues older than this id
     */
    public List<Issue> queryNextPageIssuesById(long cp_issue_id) {
        return withArticles(mIssueDao.queryBuilder()
                .where(IssueDao.Properties.Cp_issue_id.lt(cp_issue_id))
                .orderDesc(IssueDao.Properties.Cp_issue_id)
                .limit(PAGE_SIZE)
                .list());
    }

    /** Stores issues from the server; a stored issue with the same id is replaced, articles too. */
    public void batchInsertIssue(final List<Issue> issues) {
        if (issues == null) {
            return;
        }
        mDaoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (Issue issue : issues) {
                    mIssueDao.insertOrReplace(issue);
                    mArticleDao.deleteInTx(queryArticles(issue.getCp_issue_id()));
                    if (issue.data != null) {
                        for (Article article : issue.data) {
                            article.setId(null);
                            article.setCp_issue_id(issue.getCp_issue_id());
                            mArticleDao.insert(article);
                        }
                    }
                }
            }
        });
    }

    private List<Article> queryArticles(Long cp_issue_id) {
        return mArticleDao.queryBuilder()
                .where(ArticleDao.Properties.Cp_issue_id.eq(cp_issue_id))
                .orderAsc(ArticleDao.Properties.Id)
                .list();
    }

    private List<Issue> withArticles(List<Issue> issues) {
        for (Issue issue : issues) {
            issue.data = new ArrayList<Article>(queryArticles(issue.getCp_issue_id()));
        }
        return issues;
    }
}
