/*
 * Checks the expert album list fragment against the stub backend: it shows the albums, caches the
 * first page in the local database, reports when pulling up finds nothing older, and opens the
 * detail screen with the tapped album. Each test gets a fresh logged-in stub server from setUp and
 * stops it in tearDown, so albums added to its state in one test never reach the other. The list
 * loads asynchronously, so every check on its rows waits through Backend.await first.
 */
package com.syvitia.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumDbUtils;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ProfessionClassDetailActivity;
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

/** The expert albums (专家课堂): listed newest first, kept for later, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalClassFragmentTest {
    /**
     * Replaced before each test, so albums a test adds to its state must be added before the
     * fragment is shown.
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

    @Test
    public void listsTheAlbumsAndOpensOne() throws Exception {
        FragmentActivity host = ParentingHost.show(new ProfessionalClassFragment());
        final PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.mediaalbum_listview);
        // The rows arrive from the stub server after the fragment is shown, so the test waits for
        // both before reading them.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ParentingHost.rows(list).size() == 2;
            }
        });
        List<MediaAlbum> albums = ParentingHost.rows(list);
        assertEquals("亲子游戏示范", albums.get(0).getTitle());
        assertEquals("幼儿情绪管理", albums.get(1).getTitle());
        // Builds the view for adapter position 2 of the inner ListView, the same position clicked
        // below, rather than reading rows(); positions here count on that adapter.
        View row = list.getRefreshableView().getAdapter().getView(2, null, list.getRefreshableView());
        assertEquals("周医生", ((TextView) row.findViewById(R.id.pc_author)).getText().toString());
        // The first page is also written to the local database, and its second album keeps its two
        // media items there.
        assertEquals(2, new MediaAlbumDbUtils().queryFirstPageMediaAlbum().get(1).data.size());

        // nothing older: the rows stay and the page says so
        ParentingHost.pullUp(list);
        // Waiting for the refresh to end is what tells the failed pull apart from a slow one.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ParentingHost.rows(list).size());

        list.getRefreshableView().performItemClick(null, 2, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfessionClassDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The album reaches the detail screen whole, as a serializable extra, with its media list
        // included.
        MediaAlbum opened = (MediaAlbum) detail.getSerializableExtra("media_album");
        assertEquals(3001L, (long) opened.cp_media_album_id);
        assertEquals("第二课 学会等待", opened.data.get(1).getTitle());
    }

    @Test
    public void anUpdateKeepsThePagesAlreadyLoaded() throws Exception {
        // Twenty albums on top of the two the backend already holds make 22; the update below adds
        // a 23rd.
        for (int id = 3003; id <= 3022; id++) {
            server.state().expert_albums.add(album(id));
        }
        PullToRefreshListView list = (PullToRefreshListView) ParentingHost.show(new ProfessionalClassFragment())
                .findViewById(R.id.mediaalbum_listview);
        // the page comes back with a new album: it is added, and the next pull goes on below the 20th
        assertEquals(23, ParentingHost.rowsAfterAnUpdateAndAPull(list, new Runnable() {
            public void run() {
                server.state().expert_albums.add(album(3023));
            }
        }));
    }

    /**
     * Builds an audio album whose title ends in its id, so each one is unique.
     */
    private static State.ExpertAlbum album(int id) {
        State.ExpertAlbum album = new State.ExpertAlbum();
        album.cp_media_album_id = id;
        album.title = "专家课" + id;
        album.media_type = "audio";
        return album;
    }
}
