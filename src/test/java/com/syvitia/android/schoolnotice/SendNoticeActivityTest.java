/*
 * Each test drives SendNoticeActivity the way a teacher reaches it. setUp loads NotifyActivity
 * against a logged-in StubServer and waits for its two notices. It then clicks the send button and
 * builds the send screen from the started intent while the list stays paused and stopped behind
 * it. One test checks validation, the stored fields and that the restarted list shows the new
 * notice on top. The other runs CameraActivity to take a photo and returns its result to the send
 * screen. It then checks the uploaded attachment and the HTML content. Results are read from
 * server.state().
 */
package com.syvitia.android.schoolnotice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.AlbumPublishTest;
import com.syvitia.android.ui.CameraActivity;
import com.syvitia.android.ui.SendNoticeActivity;
import com.syvitia.android.ui.adapter.NotifyAdapter;
import com.syvitia.android.ui.widget.MediaRecordGlSurfaceView;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Publishing a notice to the current class. */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeActivityTest {
    private StubServer server;
    /**
     * Kept so tearDown can destroy it and the first test can restart it after a send.
     */
    private ActivityController<NotifyActivity> notify;
    /**
     * The list's own adapter, held across the restart so its notice count can be awaited.
     */
    private NotifyAdapter rows;
    private ActivityController<SendNoticeActivity> controller;

    /** Opens the send screen from the notice list's send button, as a teacher does. */
    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        notify = Robolectric.buildActivity(NotifyActivity.class).setup().visible();
        ListView list = ((PullToRefreshListView) notify.get().findViewById(R.id.lv_notify)).getRefreshableView();
        // The ListView's adapter is a HeaderViewListAdapter. Unwrapping it gives a count of
        // notices alone, without header or footer rows.
        rows = (NotifyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Two stored notices before anything is sent; after one send the test expects 3.
        Backend.await(() -> rows.getCount() == 2);
        notify.get().findViewById(R.id.send_notice).performClick();
        // Robolectric only records this intent, so the send screen is built from it by hand.
        Intent toSend = shadowOf(notify.get()).getNextStartedActivity();
        notify.pause().stop();
        controller = Robolectric.buildActivity(SendNoticeActivity.class, toSend).setup().visible();
    }

    @After
    public void tearDown() {
        // The send screen may already be finishing after a successful send. The controller still
        // walks it through pause, stop and destroy.
        controller.pause().stop().destroy();
        notify.destroy();
        server.stop();
    }

    /** Without content nothing is sent; with title and content it is stored for the class and heads the list. */
    @Test
    public void publishesTheTextToTheClass() throws Exception {
        final SendNoticeActivity activity = controller.get();
        // New notices are appended, so the one sent here is expected at index before.
        int before = server.state().notices.size();
        ((EditText) activity.findViewById(R.id.et_title)).setText("六一活动");
        activity.findViewById(R.id.send_notice).performClick();
        // A title alone is rejected with a toast, and the unchanged count shows nothing reached
        // the server.
        assertEquals("请输入通知的内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.state().notices.size());

        ((EditText) activity.findViewById(R.id.et_text)).setText("六一上午九点开始，\n请穿园服。");
        activity.findViewById(R.id.send_notice).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The activity finishes itself after a successful send, so finishing marks
                // completion.
                return activity.isFinishing();
            }
        });
        assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
        State.Notice sent = server.state().notices.get(before);
        assertEquals("六一活动", sent.title);
        // The newline was stored as a <br/> tag.
        assertEquals("六一上午九点开始，<br/>请穿园服。", sent.content);
        assertEquals(11, sent.clase_id);
        // Teacher 1001 is the same id the camera tests find in camera logs for this account.
        assertEquals(1001, sent.teacher_id);
        // back on the list, which fetches what is newer than its top row
        notify.restart().resume();
        // Two notices before plus the one sent gives 3.
        Backend.await(() -> rows.getCount() == 3);
        // The new notice heads the list at index 0.
        assertEquals("六一活动", rows.notices.get(0).getTitle());
    }

    /** A photo taken on the camera screen goes up as an attachment and shows in the notice. */
    @Test
    @Config(shadows = AlbumPublishTest.PictureCamera.class)
    public void publishesAPhotoTakenWithTheCamera() throws Exception {
        final SendNoticeActivity activity = controller.get();
        activity.findViewById(R.id.insert_image).performClick();
        // The intent comes with its request code so the camera result can be fed back to the same
        // request.
        ShadowActivity.IntentForResult toCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        assertEquals("SendNoticeActivity", toCamera.intent.getStringExtra("camera_tag"));
        // The camera is told five pictures may be taken, which is why its counter later reads 1/5.
        assertEquals(5, toCamera.intent.getIntExtra("available_count", 0));

        // The camera is set up but not made visible, so its preview surface is never created by
        // Robolectric.
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        MediaRecordGlSurfaceView preview = (MediaRecordGlSurfaceView) camera.findViewById(R.id.surfaceview);
        // Calling surfaceCreated on every registered callback lets the preview proceed as if a
        // real surface existed.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.capture).performClick();
        // Runs one draw pass of the camera window into an off-screen 480×800 ARGB bitmap before
        // the count is awaited.
        camera.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // getText returns a CharSequence, so contentEquals compares it without converting.
                return "1/5".contentEquals(((TextView) camera.findViewById(R.id.camera_leftpiccount)).getText());
            }
        });
        camera.findViewById(R.id.camera_save).performClick();
        assertTrue(camera.isFinishing());
        // receiveResult delivers the camera's result code and intent to the send screen's
        // onActivityResult, matched by the original intent.
        shadowOf(activity).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        // The first entry of the returned list is the file the photo was saved to, used to compare
        // uploaded bytes.
        String path = shadowOf(camera).getResultIntent().getStringArrayListExtra("sendnotice_insert_pics").get(0);
        // The image strip holds two children after one photo was inserted.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.ll_image_publish)).getChildCount());

        ((EditText) activity.findViewById(R.id.et_title)).setText("秋游照片");
        ((EditText) activity.findViewById(R.id.et_text)).setText("大家玩得很开心");
        int before = server.state().notices.size();
        activity.findViewById(R.id.send_notice).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        State.Notice sent = server.state().notices.get(before);
        // On a fresh server this is the first attachment, so it is stored as 1.jpg.
        String url = server.baseUrl() + "/files/attachment/1.jpg";
        assertEquals(url, sent.image_url);
        // Content is the text, a <br/>, then an img tag pointing at the attachment URL.
        assertEquals("大家玩得很开心<br/><img src=\"" + url + "\"/>", sent.content);
        // The server holds exactly the bytes of the photo file the camera wrote.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.state().file("/files/attachment/1.jpg"));
    }
}
