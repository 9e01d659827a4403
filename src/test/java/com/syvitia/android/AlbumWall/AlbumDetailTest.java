/*
 * Drives the album detail screen under Robolectric against a stub server that is started and
 * logged in before each test and stopped after it. Every test first opens the wall through
 * AlbumWallTest.openWall, which waits for three albums. A detail is then opened by clicking a wall
 * row and building AlbumDetailActivity from the intent the wall recorded. The helpers comments,
 * clickSetting and shown read the screen, and Backend.await idles the main looper until the app's
 * background replies have landed. Assertions compare the screen with the stub's state, which some
 * tests also change directly to set up data.
 */
package com.syvitia.android.AlbumWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An album's detail screen: its comments, commenting, deleting and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {
    /**
     * A new stub for each test: setUp starts it and tearDown stops it, so no test sees another's
     * comments, deletes or shares.
     */
    private StubServer server;
    private AlbumWallActivity wall;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        // openWall returns only once the adapter holds three albums, so rows 1 to 3 exist when a
        // test clicks them.
        wall = AlbumWallTest.openWall(3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the album in the wall's row (1 = the newest: 203, 202, 201). */
    public static AlbumDetailActivity openDetail(AlbumWallActivity wall, int row) {
        // The activity returned has already been taken through create, start and resume by setup()
        // in detail.
        return detail(wall, row).get();
    }

    static ActivityController<AlbumDetailActivity> detail(AlbumWallActivity wall, int row) {
        // Position 0 is the pull header, so row 1 is the first album. Under Robolectric the click
        // only records the start on the wall's shadow.
        AlbumWallTest.list(wall).performItemClick(null, row, row);
        // getNextStartedActivity takes the intent the click recorded, which carries the album. The
        // controller is returned so that a caller can pause, stop and destroy the detail itself.
        return Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
    }

    static int comments(AlbumDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.lv_album_detail);
        // The list's adapter is wrapped for its header and footer views. The wrapped adapter's
        // count is the comments alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static void clickSetting(AlbumDetailActivity detail, int option) {
        detail.findViewById(R.id.setting).performClick();
        // The option is looked up in the latest dialog, so it must be the setting popup that the
        // click just opened.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Runs what the option click posted to the main looper, such as the confirmation dialog
        // that publisherDeletesAlbum answers next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The detail pages through the album's comments; an empty page ends the paging. */
    @Test
    public void commentsArePagedOldestLast() throws Exception {
        final AlbumDetailActivity detail = openDetail(wall, 3);
        // Row 3 is album 201. Its header reads 3 while the list holds 2; after one new comment in
        // commentOnAlbum they read 4 and 3.
        Backend.await(() -> comments(detail) == 2);
        assertEquals("评论区（3）", ((TextView) detail.findViewById(R.id.tv_comment_number)).getText().toString());

        State.Album a = server.state().album(202);
        // Twelve discussions by user 1001 go straight into album 202 on the stub, more than one
        // page.
        for (int i = 0; i < 12; i++) {
            server.state().addDiscussion(a.discussions, 1001, "第" + i + "条");
        }
        final AlbumDetailActivity other = openDetail(wall, 2);
        // The first page stops at 10, and the second request brings the remaining 2, making 12.
        Backend.await(() -> comments(other) == 10);
        other.getMoreComment();
        Backend.await(() -> comments(other) == 12);
        // The third request gets an empty page. That sets the footer's end text and leaves the
        // count at 12.
        other.getMoreComment();
        Backend.await(() -> "没有更多的评论了".equals(((TextView) other.findViewById(R.id.tv_footer_content)).getText()));
        assertEquals(12, comments(other));
    }

    @Test
    public void aCommentPageThatFailsCanBeAskedForAgain() throws Exception {
        final AlbumDetailActivity detail = openDetail(wall, 3);
        Backend.await(() -> comments(detail) == 2);
        // With the stub stopped, the page request fails and the footer goes back to its load-more
        // text, so the page can be asked for again.
        server.stop();
        detail.getMoreComment();
        Backend.await(() -> "加载更多".equals(((TextView) detail.findViewById(R.id.tv_footer_content)).getText()));
    }

    /** The bitmap an image view shows once loaded (faded in or from the memory cache), else null. */
    private static Bitmap shown(ImageView view) {
        // A fade-in leaves a TransitionDrawable whose layer 1 is the new image, while a cached
        // image is set as a plain BitmapDrawable. Any other drawable gives null.
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** A video album shows its video's cover, fetched from the server, instead of the photo grid. */
    @Test
    public void videoAlbumShowsItsCover() throws Exception {
        // Row 1 is the newest album, 203, the video album.
        AlbumDetailActivity detail = openDetail(wall, 1);
        assertEquals("唱歌", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_video_image).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lv_detail_image).getVisibility());
        // The same file the stub serves as album 203's cover, read by a path relative to the
        // working directory.
        byte[] jpg = Files.readAllBytes(new File("stubs/files/album/203/1.jpg").toPath());
        final Bitmap cover = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        final ImageView video = (ImageView) detail.findViewById(R.id.iv_video_image);
        // Compares one pixel rather than whole bitmaps, because the shown one was decoded by the
        // app. Both images must be at least 25 pixels on each side.
        Backend.await(() -> shown(video) != null && shown(video).getPixel(24, 24) == cover.getPixel(24, 24));
    }

    /** A comment is stored and shown first; an empty one is refused before anything is sent. */
    @Test
    public void commentOnAlbum() throws Exception {
        final AlbumDetailActivity detail = openDetail(wall, 3);
        Backend.await(() -> comments(detail) == 2);
        EditText box = (EditText) detail.findViewById(R.id.et_sendmessage);
        // Whitespace only counts as empty. The toast is checked right after the click, without
        // awaiting, so the refusal happens on the main thread before any request.
        box.setText("  ");
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

        box.setText("孩子们真可爱");
        detail.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> comments(detail) == 3);
        // The stub appends, so the new text is its third discussion, after album 201's two seeded
        // ones.
        State.Album a = server.state().album(201);
        assertEquals(3, a.discussions.size());
        assertEquals("孩子们真可爱", a.discussions.get(2).text);
        assertEquals("评论区（4）", ((TextView) detail.findViewById(R.id.tv_comment_number)).getText().toString());
    }

    /** Only the publisher is offered delete; deleting closes the detail and the wall reloads without it. */
    @Test
    public void publisherDeletesAlbum() throws Exception {
        // Album 202 is not the logged-in teacher's. Its detail is kept as a controller so that it
        // can be torn down before the next one opens.
        ActivityController<AlbumDetailActivity> others = detail(wall, 2);
        others.get().findViewById(R.id.setting).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_delete).getVisibility());
        // Destroying this detail first keeps its popup from being the latest dialog that
        // clickSetting searches for the next detail.
        others.pause().stop().destroy();

        final AlbumDetailActivity detail = openDetail(wall, 3);
        clickSetting(detail, R.id.tv_pop_delete);
        // The positive button of the confirmation sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> detail.isFinishing());
        assertNull(server.state().album(201));
        // The wall reloads after the detail finishes, leaving 203 and 202, newest first.
        Backend.await(() -> AlbumWallTest.adapter(wall).getCount() == 2);
        assertEquals("203,202", AlbumWallTest.ids(AlbumWallTest.adapter(wall)));
    }

    /** Sharing gets a share id from the server, then QQ and WeChat, not installed here, say so. */
    @Test
    public void shareAlbum() throws Exception {
        AlbumDetailActivity detail = openDetail(wall, 3);
        // The share choice first asks the stub for a share record, so one exists with site qq even
        // though the QQ share then fails.
        clickSetting(detail, R.id.tv_pop_share);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_shared_QQ).performClick();
        Backend.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().shares.size());
        assertEquals("qq", server.state().shares.get(0).site);

        // The share popup is opened again for WeChat, and the stub's second record carries the
        // WeChat contact site.
        clickSetting(detail, R.id.tv_pop_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_shared_weixin).performClick();
        Backend.await(() -> "没有安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wechat_contact", server.state().shares.get(1).site);
    }
}
