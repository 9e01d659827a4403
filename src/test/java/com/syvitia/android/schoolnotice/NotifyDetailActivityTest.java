/*
 * Each test runs the notice detail screen under Robolectric against a fresh logged-in StubServer.
 * openFromList loads NotifyActivity and waits for its rows, then clicks one. It builds
 * NotifyDetailActivity from the intent that click started, and leaves the list paused and stopped
 * behind it. Tests poll with Backend.await for data the screen fetches on its own. They check the
 * loaded page URL, the read summary and its name dialog, and posting a discussion. The last check
 * reads back the count on the list row that stayed alive.
 */
package com.syvitia.android.schoolnotice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.Notice;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A notice opened from the list: its page, who has read it, its discussions. */
@RunWith(RobolectricTestRunner.class)
public class NotifyDetailActivityTest {
    private StubServer server;
    /**
     * Kept past openFromList so tearDown can destroy it and the posting test can read the list row
     * after the detail screen changed it.
     */
    private ActivityController<NotifyActivity> list;
    /**
     * Only openFromList assigns this, and tearDown dereferences it, so a test that never calls
     * openFromList ends in a NullPointerException.
     */
    private ActivityController<NotifyDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        // The detail screen is still resumed, so it must go through pause and stop. The list was
        // already paused and stopped in openFromList and only needs destroy.
        controller.pause().stop().destroy();
        list.destroy();
        server.stop();
    }

    /** Opens the list, taps the notice's row and starts the screen the tap asks for; the list stays behind it. */
    private NotifyDetailActivity openFromList(long messageId) throws Exception {
        list = Robolectric.buildActivity(NotifyActivity.class).setup().visible();
        // getRefreshableView returns the inner ListView. Its count includes any header and footer
        // rows of its HeaderViewListAdapter, not only notices.
        final ListView view = ((PullToRefreshListView) list.get().findViewById(R.id.lv_notify)).getRefreshableView();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return view.getCount() == 4;
            }
        });
        int position = messageId == 102 ? 1 : 2;
        view.performItemClick(view.getChildAt(position), position, position);
        // Robolectric records the intent but starts nothing, so the test builds the detail
        // activity from it itself.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Pausing and stopping the list mirrors it going behind the new screen. It is kept alive
        // so its rows can be checked after a post.
        list.pause().stop();
        controller = Robolectric.buildActivity(NotifyDetailActivity.class, intent).setup().visible();
        return controller.get();
    }

    @Test
    public void showsTheNoticePageAndWhoHasReadIt() throws Exception {
        final NotifyDetailActivity activity = openFromList(101);
        // The page is the first child placed into the fl_content frame.
        WebView page = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/files/notice/101.html", shadowOf(page).getLastLoadedUrl());

        final TextView readers = (TextView) activity.findViewById(R.id.tv_hasread);
        // The read counts arrive asynchronously, so the test waits for any text before comparing
        // it.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return readers.getText().length() > 0;
            }
        });
        // Two read and one unread.
        assertEquals("已读 2 人，未读 1 人", readers.getText().toString());
        readers.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView names = dialog.getListView();
        // Five rows fit two read and one unread entry plus two more rows. Index 3 is the unread
        // heading, so the entry at 4 is the unread one and the entry at 2 is one of the readers.
        assertEquals(5, names.getAdapter().getCount());
        assertEquals("妈妈  13900000503", names.getAdapter().getItem(2));
        assertEquals("【未读】", names.getAdapter().getItem(3));
        assertEquals("爸爸  13900000502", names.getAdapter().getItem(4));
    }

    /** Posting: an empty text is not sent; a sent one heads the discussions and the list row counts it. */
    @Test
    public void discussionsShowAndANewOneIsPosted() throws Exception {
        NotifyDetailActivity activity = openFromList(101);
        final ListView comments = (ListView) activity.findViewById(R.id.lv_content);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getAdapter().getCount() == 1;
            }
        });
        // Each discussion shows as the poster's name, a full-width colon and the text.
        assertEquals("张妈妈：收到", comments.getAdapter().getItem(0));

        // With the field still empty, the click only raises a toast.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("请大家准时到");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The count reaches 2 only after the server accepts the post and the list reloads.
                return comments.getAdapter().getCount() == 2;
            }
        });
        // The new discussion comes first, so the list runs newest first.
        assertEquals("王老师：请大家准时到", comments.getAdapter().getItem(0));
        assertEquals(2, server.state().notice(101).discussions.size());
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.lv_notify)).getRefreshableView();
        // Row 2 is the notice opened at position 2. Its discussion count rose from 1 to 2 in the
        // list activity, which was stopped but not destroyed.
        assertEquals(2, ((Notice) rows.getAdapter().getItem(2)).getDiscusses().intValue());
    }
}
