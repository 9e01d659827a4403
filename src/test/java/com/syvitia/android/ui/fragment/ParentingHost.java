package com.syvitia.android.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The parenting pages in a plain FragmentActivity (ParentingFragment joins later), and a finger on their lists. */
final class ParentingHost {
    private ParentingHost() {}

    /** Starts a FragmentActivity showing the page, laid out and visible. */
    static FragmentActivity show(Fragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The list's items, as its adapter holds them now. */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(PullToRefreshListView ptr) {
        ListAdapter adapter = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
        List<T> items = new ArrayList<T>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((T) adapter.getItem(i));
        }
        return items;
    }

    /** Runs the main looper until the list holds that many rows. */
    static void awaitRows(final PullToRefreshListView ptr, final int count) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(ptr).size() == count;
            }
        });
    }

    /** Scrolls to the end of the list and pulls it up by 300 px, enough to load more. */
    static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        for (int i = 0; i < list.getCount() && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        drag(ptr, 400, 100);
    }

    /**
     * Loads two pages of ten, has the server publish one newer row, sends the update that the page gets on each
     * resume, then pulls once more; returns the number of rows after that pull.
     */
    static int rowsAfterAnUpdateAndAPull(PullToRefreshListView ptr, Runnable publishNewer) throws Exception {
        awaitRows(ptr, 10);
        pullUp(ptr);
        awaitRows(ptr, 20);
        publishNewer.run();
        AppContext.getInstance().getBroadcast().sendBroadcast("update_jz_data", 1048581);
        awaitRows(ptr, 21);
        pullUpAndWait(ptr);
        return rows(ptr).size();
    }

    /** Pulls the list up and runs the main looper until the page it asked for has come. */
    static void pullUpAndWait(final PullToRefreshListView ptr) throws Exception {
        pullUp(ptr);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !ptr.isRefreshing();
            }
        });
    }

    private static void drag(PullToRefreshListView ptr, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY - 20; y >= toY; y -= 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
