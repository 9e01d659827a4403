/*
 * Opens the camera-log screen for a camera id against a logged-in stub server, waits through
 * Backend.await until rows arrive, and reads row texts by building views from the adapter. The
 * first test changes the camera's name in the stub state. It then pulls the list up with synthetic
 * touch events and waits for the pull to end and a fourth log row to appear at the top. The second
 * test uses an id the stub doesn't know and checks that once the progress dialog closes, the list
 * still has no adapter.
 */
package com.syvitia.android.addcamera.historyrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvitia.android.AppContext;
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

import java.time.Duration;
import java.util.concurrent.Callable;

/** A camera's change log, newest first; pulling up fetches it again with room for more. */
@RunWith(RobolectricTestRunner.class)
public class CameraHistoryRecordTest {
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
    public void logShowsWhoChangedWhatAndPullUpFetchesMore() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), CameraHistoryRecordActivity.class)
                .putExtra("camera_id", "QY100001");
        CameraHistoryRecordActivity history = Robolectric.buildActivity(CameraHistoryRecordActivity.class, intent)
                .setup().get();
        final PullToRefreshListView log = (PullToRefreshListView) history.findViewById(R.id.lv_camera_log);
        // Three log rows mean an adapter count of 5, since awaitRows subtracts 2.
        awaitRows(log, 3);
        assertEquals("李老师", row(log, 0, R.id.tv_name));
        assertEquals("13800000002", row(log, 0, R.id.tv_mobile));
        assertEquals("设置音频：", row(log, 0, R.id.tv_type));
        assertEquals("打开", row(log, 0, R.id.tv_value));
        assertEquals("2023-11-15 08:13:20", row(log, 0, R.id.tv_time));
        assertEquals("修改相机名称：", row(log, 2, R.id.tv_type));
        assertEquals("小一班教室", row(log, 2, R.id.tv_value));

        // meanwhile another teacher renames the camera
        server.state().modifyCamera(server.state().camera("QY100001"), "camera_name", "小一班活动室", 1002, null);
        // scrolled to the last row (after the header row), the list is pulled up
        log.getRefreshableView().setSelection(3);
        // Lets the selection take effect on the main looper before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Down at y 400, move to y 100, then up: a 300 px drag upward at the bottom of the list,
        // read as a pull up.
        log.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        log.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        log.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        // the task fills the adapter's list on its worker, before it ends the pull
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !log.isRefreshing();
            }
        });
        // Four rows, meaning adapter count 6, and the new rename is row 0.
        awaitRows(log, 4);
        assertEquals("小一班活动室", row(log, 0, R.id.tv_value));
    }

    @Test
    public void unknownCameraShowsNoLog() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), CameraHistoryRecordActivity.class)
                .putExtra("camera_id", "QY999999");
        final CameraHistoryRecordActivity history = Robolectric.buildActivity(CameraHistoryRecordActivity.class, intent)
                .setup().get();
        final PullToRefreshListView log = (PullToRefreshListView) history.findViewById(R.id.lv_camera_log);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !history.mInitProgressDialog.isShowing();
            }
        });
        // No log came back for this id, so no adapter was ever set.
        assertNull(log.getRefreshableView().getAdapter());
    }

    private static void awaitRows(final PullToRefreshListView log, final int rows) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = log.getRefreshableView().getAdapter();
                // The adapter has two items beyond the log rows, one of them the header row, so 3
                // rows means getCount() is 5.
                return adapter != null && adapter.getCount() - 2 == rows;
            }
        });
    }

    /** The text of a view of a log row (the list's header row comes first). */
    private static String row(PullToRefreshListView log, int position, int id) {
        ListAdapter adapter = log.getRefreshableView().getAdapter();
        // Position + 1 skips the header row.
        return ((TextView) adapter.getView(position + 1, null, log.getRefreshableView()).findViewById(id))
                .getText().toString();
    }
}
