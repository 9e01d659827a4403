/*
 * Drives the class photo wall under Robolectric against a stub server started before each test,
 * logged in with class 11 picked. Helpers reach inside the PullToRefreshListView: list gives its
 * inner ListView, adapter unwraps the header-wrapped AlbumWallAdapter, ids joins that adapter's
 * album ids in list order, and pull feeds the widget raw touch events. addAlbum writes albums
 * straight into the stub's state, so a test sets up data before opening or refreshing the wall.
 * AlbumDetailTest reuses openWall, list, adapter and ids.
 */
package com.syvitia.android.AlbumWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.AlbumWallAdapter;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The class's photo wall: the list, opening an album, the wall's video delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumWallTest {
    /**
     * A new stub for each test, started in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static AlbumWallAdapter adapter(AlbumWallActivity wall) {
        // The inner list wraps the adapter because of the pull header, so the cast goes through
        // HeaderViewListAdapter to the wall's own adapter.
        return (AlbumWallAdapter) ((HeaderViewListAdapter) list(wall).getAdapter()).getWrappedAdapter();
    }

    static ListView list(AlbumWallActivity wall) {
        // getRefreshableView gives the ListView inside the pull widget, which is the view that
        // takes item clicks and selection.
        return ((PullToRefreshListView) wall.findViewById(R.id.albumwall_listview)).getRefreshableView();
    }

    /** Opens the wall of class 11 and waits for the server's albums. */
    public static AlbumWallActivity openWall(final int albums) throws Exception {
        // setup() runs create through resume, which starts the wall's first album request.
        final AlbumWallActivity wall = Robolectric.buildActivity(AlbumWallActivity.class).setup().get();
        // Fails with Backend.await's timeout if the count never reaches the expected number within
        // ten seconds.
        Backend.await(() -> adapter(wall).getCount() == albums);
        return wall;
    }

    /** Puts an album of class 11 with one photo or video on the server. */
    static void addAlbum(StubServer server, int id, int teacherId, String mediaType, long createdAt) {
        State.Album a = new State.Album();
        a.g_album_id = id;
        a.clase_id = 11;
        a.teacher_id = teacherId;
        // The album type is the media type with _album appended, e.g. video gives video_album.
        a.type = mediaType + "_album";
        a.title = "相册" + id;
        a.created_at = createdAt;
        State.Media m = new State.Media();
        // Media ids follow the album id, e.g. album 205 gets media 2051.
        m.g_media_id = id * 10 + 1;
        m.type = mediaType;
        // Every added album points at album 202's image file on the stub.
        m.url = "/files/album/202/1.jpg";
        a.media.add(m);
        // Only the stub's state changes. The wall sees the album on its next request.
        server.state().albums.add(a);
    }

    static String ids(AlbumWallAdapter adapter) {
        StringBuilder s = new StringBuilder();
        // Reads the adapter's backing list in order, e.g. albums 203, 202, 201 give 203,202,201.
        for (Album a : adapter.mAllAlbums) {
            // The comma is added only once the builder holds something, so there is no leading
            // separator.
            s.append(s.length() > 0 ? "," : "").append(a.getG_album_id());
        }
        return s.toString();
    }

    /**
     * The wall asks the server for the class's albums, pulled down again for new ones, keeps them, and shows the
     * stored ones at once next time.
     */
    @Test
    public void wallShowsServerAlbumsThenStoredOnes() throws Exception {
        final AlbumWallActivity wall = openWall(3);
        assertEquals("203,202,201", ids(adapter(wall)));
        addAlbum(server, 206, 1002, "photo", 1700400000);
        // A positive dy drags down from the top, which starts the pull-down refresh. Album 206,
        // created latest, then comes first.
        pull(wall, 400);
        Backend.await(() -> adapter(wall).getCount() == 4);
        assertEquals("206,203,202,201", ids(adapter(wall)));
        // The stored first page is awaited on its own, since its write is checked apart from the
        // adapter's count.
        Backend.await(() -> new AlbumDbUtils().getFirstPageAlbums().size() == 4);

        server.stop();
        // The stub is stopped and the new wall's adapter is read without awaiting, so all four
        // albums must come from the stored first page during setup.
        AlbumWallActivity again = Robolectric.buildActivity(AlbumWallActivity.class).setup().get();
        assertEquals("206,203,202,201", ids(adapter(again)));
    }

    /** Pulling up past the stored albums fetches the next older page from the server, by album id. */
    @Test
    public void pullUpLoadsOlderPageById() throws Exception {
        // Albums 101 to 112 are created in id order and are older than the three seeded ones,
        // fifteen albums in all.
        for (int i = 0; i < 12; i++) {
            addAlbum(server, 101 + i, 1002, "photo", 1600000000 + i);
        }
        AlbumWallActivity wall = openWall(10);
        // The first page of ten holds 203, 202, 201 and 112 down to 106, hence the minimum id 106.
        assertEquals(106, adapter(wall).getMinGlobalId());

        // Pulling up asks for albums older than id 106, which brings 105 to 101 and a count of 15.
        pullUp(wall);
        Backend.await(() -> adapter(wall).getCount() == 15);
        assertEquals(101, adapter(wall).getMinGlobalId());
        // Nothing older is left. Once the widget stops refreshing, the count must still be 15.
        pullUp(wall);
        Backend.await(() -> !((PullToRefreshListView) wall.findViewById(R.id.albumwall_listview)).isRefreshing());
        assertEquals(15, adapter(wall).getCount());
    }

    private static void pullUp(AlbumWallActivity wall) {
        ListView list = list(wall);
        // Selecting the second-to-last list row scrolls the list to its end, where an upward drag
        // loads more.
        list.setSelection(list.getCount() - 2);
        // Lets the selection's scroll and layout run before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        pull(wall, -400);
    }

    /** Drags the list by dy pixels and lets go. */
    private static void pull(AlbumWallActivity wall, int dy) {
        PullToRefreshListView ptr = (PullToRefreshListView) wall.findViewById(R.id.albumwall_listview);
        long t = SystemClock.uptimeMillis();
        // All three events share one time and x of 10. Only y moves, from 0 to dy, so the widget
        // sees a single drag of dy pixels that is then released.
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, dy, 0));
        ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, dy, 0));
    }

    /** A tap on a row opens that album (the list's first row is the pull header). */
    @Test
    public void rowOpensTheTappedAlbum() throws Exception {
        AlbumWallActivity wall = openWall(3);
        ListView list = list(wall);
        // Position 1 is the first album after the pull header. Position and id are passed equal.
        list.performItemClick(null, 1, 1);
        // The wall puts the tapped Album into the intent as a serializable extra.
        Album first = (Album) shadowOf(wall).getNextStartedActivity().getSerializableExtra("album_detail");
        assertEquals(203, first.getG_album_id().intValue());
        list.performItemClick(null, 3, 3);
        Album last = (Album) shadowOf(wall).getNextStartedActivity().getSerializableExtra("album_detail");
        assertEquals(201, last.getG_album_id().intValue());
    }

    /** A video album's delete icon asks, then deletes the video; the server lets only its publisher do so. */
    @Test
    public void videoDeleteIconDeletesOwnVideoOnly() throws Exception {
        // Album 205, a video by another teacher, is newer than the seeded ones, so it is adapter
        // position 0.
        addAlbum(server, 205, 1002, "video", 1700300001);
        AlbumWallActivity wall = openWall(4);

        // getView builds a fresh row for adapter position 0, which has no header offset, so its
        // delete icon can be clicked directly.
        View row = adapter(wall).getView(0, null, list(wall));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video_delete).getVisibility());
        row.findViewById(R.id.iv_video_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is sent but refused by the stub, which the toast reports, and album 205
        // stays.
        Backend.await(() -> "只能删除自己发布的相册".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.state().album(205));

        // Position 1 is album 203, the logged-in teacher's video. Position 2, album 202, hides the
        // icon.
        row = adapter(wall).getView(1, null, list(wall));
        assertEquals(View.GONE, adapter(wall).getView(2, null, list(wall)).findViewById(R.id.iv_video_delete).getVisibility());
        row.findViewById(R.id.iv_video_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the accepted delete the wall holds three albums, with 205 still first.
        Backend.await(() -> adapter(wall).getCount() == 3);
        assertNull(server.state().album(203));
        assertEquals("205,202,201", ids(adapter(wall)));
    }
}
