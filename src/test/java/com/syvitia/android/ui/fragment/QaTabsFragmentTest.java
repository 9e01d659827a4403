/*
 * Checks the Q&A tabs fragment: the newest tab lists questions ten at a time, pulling up asks for
 * those below the last question shown, the mine tab lists only the teacher's own, and taps open
 * the detail and ask screens. Each tab is a child fragment found by its tag ("tag_new",
 * "tag_mine"), and its list lives in that fragment's view. setUp adds ten questions; with the
 * three the server already holds, ids run from 8113 down to 8101, so the newest tab shows 10 and
 * then 3. Only the first page is kept in the local database.
 */
package com.syvitia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.AskActivity;
import com.syvitia.android.ui.QaDetailActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Q&A page: the newest questions and the teacher's own, paged by the last question's id. */
@RunWith(RobolectricTestRunner.class)
public class QaTabsFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        for (int i = 1; i <= 10; i++) {
            server.state().addQuestion(1002, "问题" + i, "");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Question ids of the rows in display order, used to check paging by id.
     */
    private static List<Long> ids(PullToRefreshListView list) {
        List<Long> ids = new ArrayList<Long>();
        for (Object row : ParentingHost.rows(list)) {
            ids.add(((Qa) row).getQa_post_id());
        }
        return ids;
    }

    /**
     * The child fragment exists only once its tab has been added, so a tab that was just opened
     * needs executePendingTransactions first, or findFragmentByTag returns null.
     */
    private static PullToRefreshListView list(QaTabsFragment tabs, String tag) {
        return (PullToRefreshListView) tabs.getChildFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.jz_lv_qa_content);
    }

    @Test
    public void newestPagesBackAndMineShowsTheTeachersOwn() throws Exception {
        final QaTabsFragment tabs = new QaTabsFragment();
        FragmentActivity host = ParentingHost.show(tabs);
        TabWidget tabWidget = (TabWidget) tabs.getView().findViewById(android.R.id.tabs);
        TextView newestTitle = (TextView) tabWidget.getChildTabViewAt(0).findViewById(android.R.id.title);
        assertEquals("最新", newestTitle.getText().toString());
        // The selected tab's title takes the title bar colour.
        assertEquals(host.getResources().getColor(R.color.titlebar_background), newestTitle.getCurrentTextColor());

        final PullToRefreshListView newest = list(tabs, "tag_new");
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ids(newest).size() == 10;
            }
        });
        // Ids count down by one: 8113 for the first row, 8104 for the tenth.
        assertEquals(8113L, (long) ids(newest).get(0));
        assertEquals(8104L, (long) ids(newest).get(9));

        // the next page starts below the last question of the first one
        ParentingHost.pullUp(newest);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ids(newest).size() == 13;
            }
        });
        assertEquals("[8103, 8102, 8101]", ids(newest).subList(10, 13).toString());
        // After the pull the list shows 13 rows, but the database keeps only the first ten under
        // "type_newest".
        assertEquals(10, new QaDbUtils("type_newest").queryFirstPageQa().size());

        tabWidget.getChildTabViewAt(1).performClick();
        // The tab click only queues the child fragment transaction; running it now makes
        // "tag_mine" findable.
        tabs.getChildFragmentManager().executePendingTransactions();
        final PullToRefreshListView mine = list(tabs, "tag_mine");
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ids(mine).size() == 2;
            }
        });
        assertEquals("[8103, 8102]", ids(mine).toString());

        // a question opens its detail; the ask button opens the question form
        mine.getRefreshableView().performItemClick(null, 1, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(QaDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the question id as an int extra, not the Qa object.
        assertEquals(8103, detail.getIntExtra("qa_id", 0));
        tabs.getView().findViewById(R.id.iv_ask_qa).performClick();
        assertEquals(AskActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateKeepsThePagesAlreadyLoaded() throws Exception {
        // Twenty added plus the three the server holds make 23 newest questions; the update below
        // adds a 24th.
        for (int i = 11; i <= 20; i++) {
            server.state().addQuestion(1002, "问题" + i, "");
        }
        QaTabsFragment tabs = new QaTabsFragment();
        ParentingHost.show(tabs);
        // the tab comes back with a new question: it is added, and the next pull goes on below the 20th
        assertEquals(24, ParentingHost.rowsAfterAnUpdateAndAPull(list(tabs, "tag_new"), new Runnable() {
            public void run() {
                server.state().addQuestion(1002, "问题21", "");
            }
        }));
    }
}
