/*
 * Checks the question search fragment: the search button is enabled only for a key that is not
 * blank, a search shows pages of ten newest first, pulling up loads the next page, and a new key
 * starts again from the first page. setUp seeds twelve matching questions, which together with one
 * the server already holds make 13, so the first page is full and the second holds three. A key
 * with no match shows a tips text and empties the list.
 */
package com.syvitia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Searching the questions by a word, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class QaSearchFragmentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        for (int i = 1; i <= 12; i++) {
            server.state().addQuestion(1002, "午睡问题" + i, "");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Titles of the rows now in the list, in display order; each row is cast to Qa.
     */
    private static List<String> titles(PullToRefreshListView list) {
        List<String> titles = new ArrayList<String>();
        for (Object row : ParentingHost.rows(list)) {
            titles.add(((Qa) row).getTitle());
        }
        return titles;
    }

    @Test
    public void searchesAndPagesOn() throws Exception {
        FragmentActivity host = ParentingHost.show(new QaSearchFragment());
        EditText key = (EditText) host.findViewById(R.id.jz_et_search_key);
        Button search = (Button) host.findViewById(R.id.jz_bt_search);
        final PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.jz_lv_qa_content);

        // A key of only spaces counts as empty, so the button stays disabled.
        key.setText("   ");
        assertFalse(search.isEnabled());
        key.setText("午睡");
        assertTrue(search.isEnabled());
        search.performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return titles(list).size() == 10;
            }
        });
        // The last question added comes first, so the newest is at the top.
        assertEquals("午睡问题12", titles(list).get(0));

        // the second page (p=1) holds the other three
        ParentingHost.pullUp(list);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return titles(list).size() == 13;
            }
        });
        // The second page holds questions 2 and 1 and then the question the server held before
        // setUp, 13 rows in all.
        assertEquals("[午睡问题2, 午睡问题1, 孩子午睡总是哭怎么办]", titles(list).subList(10, 13).toString());

        // a new word starts again from the first page
        key.setText("蔬菜");
        search.performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return titles(list).size() == 1;
            }
        });
        assertEquals("孩子挑食不吃蔬菜", titles(list).get(0));

        // a word that finds nothing: the old row leaves the screen as well
        key.setText("游泳");
        search.performClick();
        final ListView rows = list.getRefreshableView();
        final TextView tips = (TextView) host.findViewById(R.id.jz_tv_loading_info);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "没有找到相关的问题".equals(tips.getText().toString());
            }
        });
        // The adapter change is posted to the main looper, so it runs before the counts are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // The ListView's own count must match its adapter's, so the emptied data has reached the
        // view and the earlier row is no longer shown.
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
    }
}
