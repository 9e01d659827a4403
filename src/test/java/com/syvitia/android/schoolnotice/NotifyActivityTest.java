/*
 * Opens NotifyActivity for the logged-in teacher's class against the stub, whose seed has notices
 * 101 and 102. It compares three views of the notices: the adapter's rows, the notice database
 * through NoticeDbUtils, and the stub's State. Rows run newest first. Helpers drive the
 * pull-to-refresh list with synthetic touch events and find a row's view by message id. The tests
 * cover first load, paging from the database and then the server, pruning of stored notices the
 * server no longer has, confirmed deletes, and counters that RefreshMessageService refreshes on
 * resume.
 */
package com.syvitia.android.schoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.NotifyAdapter;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The class's notice list: loading, older pages, pruning, deleting and the read counters. */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
    private StubServer server;
    private ActivityController<NotifyActivity> controller;
    private NotifyAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private NotifyActivity open() {
        // visible() attaches the window so rows are laid out and touches reach the list; the pull
        // list adds headers and footers, so the NotifyAdapter is unwrapped from a
        // HeaderViewListAdapter.
        controller = Robolectric.buildActivity(NotifyActivity.class).setup().visible();
        ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.lv_notify)).getRefreshableView();
        adapter = (NotifyAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return controller.get();
    }

    private void awaitRows(final int count) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, so a load that adds too many rows times out.
                return adapter.getCount() == count;
            }
        });
    }

    private List<Long> rowIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Notice n : adapter.notices) {
            ids.add(n.getG_message_id());
        }
        return ids;
    }

    private List<Long> storedIds() {
        List<Long> ids = new ArrayList<Long>();
        // This reads every stored notice with an id above 0, in the order the query returns.
        for (Notice n : new NoticeDbUtils().queryNoticesGtMessageId(0)) {
            ids.add(n.getG_message_id());
        }
        return ids;
    }

    private static List<Long> ids(long... values) {
        List<Long> out = new ArrayList<Long>();
        for (long v : values) {
            out.add(v);
        }
        return out;
    }

    private State.Notice stubNotice(int id, String title) {
        // The stub notice belongs to class 11 and teacher 1001, the logged-in account's first
        // class and user id; its content repeats the title.
        State.Notice n = new State.Notice();
        n.g_message_id = id;
        n.clase_id = 11;
        n.teacher_id = 1001;
        n.title = title;
        n.content = title;
        return n;
    }

    private static Notice stored(long id, String title) {
        // Only the id and the title are set; the other three fields are null.
        return new Notice(id, title, null, null, null);
    }

    /** Pulls the list up from its end, as a finger does. */
    private void pullUp(NotifyActivity activity) throws Exception {
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.lv_notify);
        ListView list = view.getRefreshableView();
        // This selects the last data row, skipping footers, and lets the main looper lay out the
        // list at its end before the drag starts.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at y 400 and moves up in 50 px steps to 100, a 300 px upward drag
        // from the end of the list.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        for (int y = 350; y >= 100; y -= 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    private View row(NotifyActivity activity, long messageId) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_notify)).getRefreshableView();
        // getChildAt counts only on-screen views, so the adapter index plus the header count is
        // shifted by the first visible position; an off-screen row gives null.
        int position = rowIds().indexOf(messageId) + list.getHeaderViewsCount();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void showsTheClassNoticesFromTheServerAndStoresThem() throws Exception {
        NotifyActivity activity = open();
        awaitRows(2);
        // Both the rows and the database hold 102 then 101; notice 101 has been read by two
        // people.
        assertEquals(ids(102, 101), rowIds());
        assertEquals(ids(102, 101), storedIds());
        assertEquals("体检通知", ((TextView) row(activity, 102).findViewById(R.id.tv_notify_item_title)).getText().toString());
        assertEquals("已读 2", ((TextView) row(activity, 101).findViewById(R.id.tv_hasread)).getText().toString());
    }

    /** Pulling up shows the stored page below the last row; when none is stored the server's older page follows. */
    @Test
    public void olderPagesComeFromTheDatabaseThenFromTheServer() throws Exception {
        List<Notice> local = new ArrayList<Notice>();
        // The stub gets ids 104 to 126, 23 notices, for 25 in total with the seed; the database
        // gets 105 to 126, 22 notices.
        for (int id = 104; id <= 126; id++) {
            server.state().notices.add(stubNotice(id, "通知" + id));
            if (id >= 105) {
                local.add(stored(id, "通知" + id));
            }
        }
        new NoticeDbUtils().insertNotices(local);

        NotifyActivity activity = open();
        // The first page has 20 rows, 126 down to 107.
        awaitRows(20);
        assertEquals(107L, adapter.getItem(19).getG_message_id().longValue());

        pullUp(activity);
        // The first pull adds the two stored notices left, 106 and 105, from the database.
        awaitRows(22);
        assertEquals(105L, adapter.getItem(21).getG_message_id().longValue());

        pullUp(activity);
        // Nothing older than 105 is stored, so the second pull fetches the server's older page,
        // 104, 102 and 101, and stores it, making 25 in all.
        awaitRows(25);
        assertEquals(ids(104, 102, 101), rowIds().subList(22, 25));
        assertEquals(25, storedIds().size());
    }

    @Test
    public void storedNoticesDeletedOnTheServerArePruned() throws Exception {
        // Notice 100 is stored but absent from the server; 101 exists in both.
        new NoticeDbUtils().insertNotices(java.util.Arrays.asList(stored(100, "旧通知"), stored(101, "春游通知")));

        open();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // This waits for both the removal of 100 from the database and the two rows, since
                // the two are checked separately.
                return !storedIds().contains(100L) && adapter.getCount() == 2;
            }
        });
        assertEquals(ids(102, 101), rowIds());
        assertEquals(ids(102, 101), storedIds());
    }

    /** The row's delete asks first; a notice someone else deleted meanwhile stays, with the server's word. */
    @Test
    public void deleteAsksThenDeletesOnTheServer() throws Exception {
        NotifyActivity activity = open();
        awaitRows(2);

        row(activity, 101).findViewById(R.id.iv_notify_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除“公告”吗？", shadowOf(dialog).getMessage().toString());
        // Confirming removes 101 on the server, records it in deleted_notices and leaves only 102
        // in the database.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRows(1);
        assertNull(server.state().notice(101));
        assertTrue(server.state().deleted_notices.contains(101));
        assertEquals(ids(102), storedIds());

        // Notice 102 is deleted directly in the stub, so the app's delete gets the server's
        // not-found reply; the row stays and the toast shows the server's message.
        server.state().deleteNotice(server.state().notice(102));
        row(activity, 102).findViewById(R.id.iv_notify_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "通知不存在或已被删除".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(ids(102), rowIds());
    }

    @Test
    public void readAndDiscussionCountersAreRefreshedOnResume() throws Exception {
        NotifyActivity activity = open();
        awaitRows(2);
        // Opening the screen started RefreshMessageService; taking that intent here means the next
        // call returns the service started on resume.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RefreshMessageService.class.getName(), started.getComponent().getClassName());

        // Reader 502 raises notice 101's reads from 2 to 3, and the added discussion brings its
        // discussion count to 2.
        server.state().notice(101).read_by.add(502);
        State.Discussion d = new State.Discussion();
        d.parent_id = 503;
        d.text = "好的";
        server.state().notice(101).discussions.add(d);
        controller.pause().resume();
        // Robolectric does not run started services by itself, so the service started on resume is
        // built from its intent and run by hand.
        Robolectric.buildService(RefreshMessageService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItem(1).getReads() == 3;
            }
        });
        // Adapter item 1 is notice 101, and its row shows the new discussion count.
        assertEquals(2, adapter.getItem(1).getDiscusses().intValue());
        assertEquals("评论 2", ((TextView) row(activity, 101).findViewById(R.id.tv_comment)).getText().toString());
    }
}
