/*
 * Shows ParentingInfoFragment through ParentingHost and checks the issue list, the article cards,
 * opening an article, and paging before and after update broadcasts. Rows are counted through
 * ParentingHost.rows, which reads the wrapped adapter and so skips header rows; getView on the
 * list's own adapter does count the header, which is why the second issue is at position 2. The
 * broadcasts are the same ones the page receives on resume and after a cache clear.
 */
package com.syvitia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.Article;
import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.db.jz.IssueDbUtils;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ArticleDetailActivity;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** The parenting news (育儿资讯): issues newest first, each with its article cards. */
@RunWith(RobolectricTestRunner.class)
public class ParentingInfoFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheIssuesAndOpensAnArticle() throws Exception {
        FragmentActivity host = ParentingHost.show(new ParentingInfoFragment());
        final PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.jz_lv_information);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ParentingHost.rows(list).size() == 2;
            }
        });
        List<Issue> issues = ParentingHost.rows(list);
        // Issues come newest first, so 9002 comes before the stub's other issue.
        assertEquals(9002L, (long) issues.get(0).cp_issue_id);
        // The issues are also stored in the local cache; the second issue holds two articles.
        assertEquals(2, new IssueDbUtils().queryFirstPageIssues().get(1).data.size());

        // the older issue: its first article as the cover card, the next as a row
        ListView listView = list.getRefreshableView();
        // Position 2 is the second issue, because one header row comes first.
        View row = listView.getAdapter().getView(2, null, listView);
        ViewGroup cards = (ViewGroup) row.findViewById(R.id.jz_information_content);
        assertEquals(2, cards.getChildCount());
        View cover = cards.getChildAt(0).findViewById(R.id.jz_fl_hot_article);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("秋季幼儿防感冒",
                ((TextView) cards.getChildAt(0).findViewById(R.id.jz_tv_hot_article_title)).getText().toString());
        assertEquals("如何和孩子聊幼儿园的一天",
                ((TextView) cards.getChildAt(1).findViewById(R.id.jz_tv_article_title)).getText().toString());
        // The second card is the last in this issue, and its divider is hidden.
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.jz_article_line).getVisibility());

        cover.performClick();
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article URL is built from the stub's base URL and the article's file path.
        assertEquals(server.baseUrl() + "/files/cp/9101.html",
                ((Article) article.getSerializableExtra("article_content_url")).getUrl());

        // nothing older: the issues stay and the page says so
        ParentingHost.pullUp(list);
        // Waits for the pull to end; since there is nothing older, the two issues stay.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
        assertEquals(2, ParentingHost.rows(list).size());
    }

    @Test
    public void anUpdateKeepsThePagesAlreadyLoaded() throws Exception {
        // Adds issues 9003 to 9022, so the stub holds 22.
        for (int id = 9003; id <= 9022; id++) {
            server.state().issues.add(issue(id));
        }
        PullToRefreshListView list = (PullToRefreshListView) ParentingHost.show(new ParentingInfoFragment())
                .findViewById(R.id.jz_lv_information);
        // the page comes back with a new issue: it is added, and the next pull goes on below the 20th
        assertEquals(23, ParentingHost.rowsAfterAnUpdateAndAPull(list, new Runnable() {
            public void run() {
                server.state().issues.add(issue(9023));
            }
        }));
        // once the cache is cleared, paging starts again below the newest page
        AppContext.getInstance().getBroadcast().sendBroadcast("cache_clear", 1048581);
        AppContext.getInstance().getBroadcast().sendBroadcast("update_jz_data", 1048581);
        ParentingHost.awaitRows(list, 10);
        ParentingHost.pullUpAndWait(list);
        assertEquals(20, ParentingHost.rows(list).size());
    }

    /**
     * Only the id is set; the stub supplies nothing else for these issues.
     */
    private static State.Issue issue(int id) {
        State.Issue issue = new State.Issue();
        issue.cp_issue_id = id;
        return issue;
    }
}
