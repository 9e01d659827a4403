/*
 * Covers the class homework list against a logged-in stub server. setUp builds the screen and
 * waits until both stub homeworks are listed, so every test starts from a loaded list. The helpers
 * count and index only item rows, leaving out header and footer views. The tests check row
 * contents and opening a homework, narrowing to one day with the date picker, deleting after a
 * cancel and then a confirm, and that resuming after a pull up loads the first page again with a
 * newly published homework.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

/** The class's homework list: loading it, narrowing it to a day, deleting one, opening one. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkListActivityTest {
    private StubServer server;
    private ActivityController<HomeWorkListActivity> controller;
    private HomeWorkListActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        controller = Robolectric.buildActivity(HomeWorkListActivity.class).setup();
        screen = controller.get();
        list = ((PullToRefreshListView) screen.findViewById(R.id.lv_task_list)).getRefreshableView();
        // Waits for the first page, so each test starts with both homeworks in view.
        awaitRows(2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitRows(final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views count in the adapter, so they are subtracted to get only
                // homework rows.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    private String title(int row) {
        // Offsets by the header count so row 0 is the first homework.
        return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tv_task_title)).getText().toString();
    }

    @Test
    public void listsTheClassHomeworkNewestFirstAndOpensOne() {
        assertEquals("数到二十", title(0));
        assertEquals("画一幅画", title(1));
        // Raw position 2 is the second homework, 601, after the one header row, as the click on
        // position 2 below shows by opening 601.
        TextView counts = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_number_finish);
        assertEquals("1人完成", counts.getText().toString());
        // the row of the homework with a picture shows it; reused for one without, it hides it again
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_task_image).getVisibility());
        // Passing the row back as convertView for 602, which has no picture, checks that a reused
        // row hides the picture again.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.iv_task_image).getVisibility());

        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeWorkDetialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(601, next.getIntExtra("homework_id", 0));
    }

    @Test
    public void aPickedDayShowsThatDaysHomeworkOnly() throws Exception {
        screen.findViewById(R.id.save).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // created_at is in seconds; multiplying by the long 1000L gives milliseconds without int
        // overflow.
        day.setTimeInMillis(server.state().homework(601).created_at * 1000L);
        // Calendar and DatePickerDialog both count months from 0, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only homework 601 was made on that day.
        awaitRows(1);
        assertEquals("画一幅画", title(0));
    }

    @Test
    public void deletingAsksFirstThenRemovesTheHomework() throws Exception {
        // Raw position 1 is the newest homework, 602; the negative button cancels, so the server
        // still has it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_task_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(server.state().homework(602));

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_task_delete).performClick();
        // The positive button this time deletes 602, after which the list reloads to the one
        // homework left.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitRows(1);
        assertEquals("删除家庭作业成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("画一幅画", title(0));
        assertNull(server.state().homework(602));
    }

    @Test
    public void comingBackAfterAPullUpShowsTheFirstPageAgain() throws Exception {
        // scrolled to the last row, the list is pulled up: there is no older homework
        final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.lv_task_list);
        // Selects the last adapter position, footer included, so the gesture starts at the bottom
        // of the list.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A 300 px upward drag at the bottom is read as a pull up; with no older homework the pull
        // just ends.
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });

        // meanwhile a homework is published; the list comes back to the front
        server.state().addHomework(11, 1001, "唱一首歌", "唱给爸爸妈妈听。", new ArrayList<String>());
        // Pausing and resuming brings the list to the front again, which has to reload the first
        // page rather than keep the pulled-up state, so the new homework appears as row 0 of 3.
        controller.pause().resume();
        awaitRows(3);
        assertEquals("唱一首歌", title(0));
    }
}
