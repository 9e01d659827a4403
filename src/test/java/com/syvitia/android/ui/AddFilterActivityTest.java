/*
 * Tests the filter-word screen against a StubServer, checking both what the list shows and what
 * the server keeps. setUp starts a logged-in backend and opens AddFilterActivity for group 401. It
 * then waits until the list holds the two seeded words, so every test starts from the same known
 * pair. shown() reads the words off the ListView and stored() reads them from the server state, so
 * each assertion can compare screen and server side by side. commit() drives the input field and
 * submit button, and awaitToast() waits for a given toast.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.bean.FilterKey;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The teacher's filter words, listed, added and deleted from the chat screen's filter page. */
@RunWith(RobolectricTestRunner.class)
public class AddFilterActivityTest {
    /**
     * Stopped in tearDown, so each test gets its own server and its own filter words.
     */
    private StubServer server;
    private AddFilterActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        // The test expects this group name as the screen title and passes 401 as the group id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFilterActivity.class)
                .putExtra("group_name", "小一班家长群").putExtra("group_id", 401);
        activity = Robolectric.buildActivity(AddFilterActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.filter_list);
        // The list fills after the screen has opened, so a check made straight after setup could
        // see zero rows.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Walks positions 0 to getCount()-1 and casts each item to FilterKey, so the names come back
     * in displayed order and toString() comparisons also check order.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FilterKey) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    private List<String> stored() {
        List<String> names = new ArrayList<String>();
        // Reads the words the server state keeps under 1001, in the order the state returns them.
        for (State.FilterWord w : server.state().filterWords(1001)) {
            names.add(w.name);
        }
        return names;
    }

    /**
     * Sets the text and then clicks, so an empty string exercises the screen's empty-input check.
     */
    private void commit(String word) throws Exception {
        ((EditText) activity.findViewById(R.id.et_filter)).setText(word);
        activity.findViewById(R.id.bt_commit_filter).performClick();
    }

    /**
     * Only the latest toast is compared, so a matching toast that a later one replaced would not
     * satisfy the wait.
     */
    private void awaitToast(final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void listsAddsAndDeletesWords() throws Exception {
        assertEquals("[代购, 广告]", shown().toString());
        assertEquals("小一班家长群", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertEquals("长按过滤词可以删除", ((TextView) activity.findViewById(R.id.filter_list_tips)).getText().toString());

        // Asserted at once, with no wait, so the test expects the empty-input refusal to appear
        // without any server round trip.
        commit("");
        assertEquals("请输入过滤词", ShadowToast.getTextOfLatestToast());

        commit("打架");
        awaitToast("添加成功");
        // The new word comes first on both the screen and the server.
        assertEquals("[打架, 代购, 广告]", shown().toString());
        assertEquals("[打架, 代购, 广告]", stored().toString());
        // After a successful add the field is cleared; compare the refused duplicate, which stays
        // in the field.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_filter)).getText().toString());

        // Calls the long-click listener directly with position and id 2, the third row, which
        // after the insert is the seeded word shown last; the row view is passed as null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除“广告”吗？", shadowOf(dialog).getMessage().toString());
        // Confirming with the positive button is what sends the delete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("删除成功");
        // The row disappears only after the server answers, so the count is awaited before the
        // names are read.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        assertEquals("[打架, 代购]", shown().toString());
        assertEquals("[打架, 代购]", stored().toString());
    }

    @Test
    public void aWordAlreadyThereIsRefused() throws Exception {
        // A word that is already stored is refused by the server, and neither list changes.
        commit("广告");
        awaitToast("该过滤词已存在");
        assertEquals("[代购, 广告]", shown().toString());
        assertEquals("[代购, 广告]", stored().toString());
        // On refusal the typed word stays in the field.
        assertEquals("广告", ((EditText) activity.findViewById(R.id.et_filter)).getText().toString());
    }
}
