/*
 * Robolectric tests that start a logged-in backend, open the album wall, and drive the full-screen
 * photo browser and the comment screens through view clicks. They assert both on screen state and
 * on the server's stored albums. Each new screen is built from the intent the previous screen
 * started, and asynchronous loads are awaited with Backend.await before asserting. setUp opens the
 * wall with argument 3 and tearDown stops the server, so each test starts from the same server
 * data.
 */
package com.syvitia.android.AlbumWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing an album's photos full screen: saving, deleting and commenting on one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseTest {
    private StubServer server;
    private AlbumWallActivity wall;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        wall = AlbumWallTest.openWall(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the browser from the detail of the wall's row at the grid's photo. */
    private AlbumBrowerActivity openBrowser(int row, int photo) {
        // Goes from the wall to the row's detail screen and then to the browser, building each
        // screen from its predecessor's started intent. photo is passed as both the position and
        // the id of the grid click.
        AlbumDetailActivity detail = AlbumDetailTest.openDetail(wall, row);
        ((GridView) detail.findViewById(R.id.lv_detail_image)).performItemClick(null, photo, photo);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumBrowerActivity.class, intent).setup().get();
    }

    private static String title(AlbumBrowerActivity browser) {
        return ((TextView) browser.findViewById(R.id.title_name)).getText().toString();
    }

    private static boolean pagesLoaded(AlbumBrowerActivity browser) {
        ViewPager pager = (ViewPager) browser.findViewById(R.id.album_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((ImageView) page.findViewById(R.id.image)).getDrawable() == null
                    || page.findViewById(R.id.loading).getVisibility() != View.GONE) {
                return false;
            }
        }
        // Ready means exactly two pager children, each with a drawable and its loading view gone.
        // With no children the loop passes, but the count check fails.
        return pager.getChildCount() == 2;
    }

    private static Album wallAlbum(AlbumWallActivity wall, int id) {
        for (Album a : AlbumWallTest.adapter(wall).mAllAlbums) {
            // Albums are matched by id in the wall adapter's in-memory list rather than on the
            // server; the result is null if the album is absent.
            if (a.getG_album_id() == id) {
                return a;
            }
        }
        return null;
    }

    /** A photo tapped in the wall's row opens first, at its place in the album; the photos load from the server. */
    @Test
    public void browsePhotosFromWall() throws Exception {
        ListView list = AlbumWallTest.list(wall);
        // Row 3 may be off screen. Selecting it and idling the main looper lays it out, so
        // getChildAt can find it by its offset from the first visible position.
        list.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(3 - list.getFirstVisiblePosition());
        final ViewGroup cells = (ViewGroup) ((ViewGroup) row.findViewById(R.id.album_show)).getChildAt(0);
        // Waits until the second cell holds a TransitionDrawable, that is, until its image has
        // been set, before tapping it.
        Backend.await(() -> ((ImageView) cells.getChildAt(1)).getDrawable() instanceof TransitionDrawable);
        cells.getChildAt(1).performClick();

        final AlbumBrowerActivity browser = Robolectric.buildActivity(AlbumBrowerActivity.class,
                shadowOf(wall).getNextStartedActivity()).setup().get();
        // Cell index 1 opens at the second of two photos, hence "2/2"; paging to item 0 changes
        // the title to "1/2".
        assertEquals("2/2", title(browser));
        Backend.await(() -> pagesLoaded(browser));
        ((ViewPager) browser.findViewById(R.id.album_viewpager)).setCurrentItem(0);
        assertEquals("1/2", title(browser));
    }

    /** The original of the photo shown is fetched and put in the gallery. */
    @Test
    public void saveOriginalToGallery() throws Exception {
        final AlbumBrowerActivity browser = openBrowser(3, 1);
        browser.findViewById(R.id.btn_download).performClick();
        // Item 1 of the download dialog is chosen. Success means a media-store insert, the
        // download overlay gone, and no failure toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Backend.await(() -> browser.findViewById(R.id.download_view).getVisibility() == View.GONE
                && !shadowOf(browser.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(browser.getContentResolver()).getInsertStatements().get(0).getUri());
        assertNotEquals("保存照片失败", ShadowToast.getTextOfLatestToast());
    }

    /** The publisher deletes the photo shown, on the server and on the wall; others get no delete button. */
    @Test
    public void publisherDeletesPhoto() throws Exception {
        AlbumBrowerActivity others = openBrowser(2, 0);
        // Row 2's album has another publisher, so its delete button is hidden, while row 3's
        // button is shown.
        assertEquals(View.GONE, others.findViewById(R.id.btn_deleate_photo).getVisibility());

        AlbumBrowerActivity browser = openBrowser(3, 1);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.btn_deleate_photo).getVisibility());
        browser.findViewById(R.id.btn_deleate_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the deletion, album 201 keeps one medium, id 2011, and the wall's copy catches up.
        assertEquals(1, server.state().album(201).media.size());
        assertEquals(2011, server.state().album(201).media.get(0).g_media_id);
        Backend.await(() -> wallAlbum(wall, 201).data.size() == 1);
    }

    /** Reply opens the photo's comments; a new comment is stored and the wall's count follows. Videos alike. */
    @Test
    public void commentOnPhotoAndVideo() throws Exception {
        AlbumBrowerActivity browser = openBrowser(3, 0);
        browser.findViewById(R.id.btn_reply).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // Photo 0 of row 3 is medium 2011, which the reply intent carries to the comment screen.
        assertEquals(2011, ((Media) intent.getSerializableExtra("album_comment_media")).getG_media_id().intValue());
        final AlbumCommentActivity comments = Robolectric.buildActivity(AlbumCommentActivity.class, intent).setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.lv_content);
        // The two existing comments load first, and an empty send is rejected with a toast before
        // any text is entered.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("照片评论", ((TextView) comments.findViewById(R.id.title_name)).getText().toString());

        EditText box = (EditText) comments.findViewById(R.id.et_sendmessage);
        comments.findViewById(R.id.btn_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("笑得真甜");
        comments.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("笑得真甜", server.state().album(201).media.get(0).discussions.get(1).text);
        // The new comment raises album 201's total to 4 on the wall, and a freshly built adapter
        // row at position 2 shows that count.
        Backend.await(() -> wallAlbum(wall, 201).getTotal_discussions() == 4);
        View row = AlbumWallTest.adapter(wall).getView(2, null, AlbumWallTest.list(wall));
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());

        // Video comments open straight from the wall adapter for album 203. The footer's end text
        // shows that the initial load has finished.
        AlbumWallTest.adapter(wall).startAllbumCommentAcitivity(wallAlbum(wall, 203));
        final AlbumCommentActivity video = Robolectric.buildActivity(AlbumCommentActivity.class,
                shadowOf(wall).getNextStartedActivity()).setup().get();
        assertEquals("视频评论", ((TextView) video.findViewById(R.id.title_name)).getText().toString());
        final ListView videoList = (ListView) video.findViewById(R.id.lv_content);
        Backend.await(() -> "没有更多的评论了".equals(((TextView) video.findViewById(R.id.tv_footer_content)).getText()));
        ((EditText) video.findViewById(R.id.et_sendmessage)).setText("唱得好");
        video.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> videoList.getAdapter().getCount() == 2);
        // The new text is stored as the first discussion of album 203's first medium.
        assertEquals("唱得好", server.state().album(203).media.get(0).discussions.get(0).text);
    }
}
