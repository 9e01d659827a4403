/*
 * Tests publishing a homework against a stub backend started logged in. setUp reaches the publish
 * screen the way a user does: it opens the homework list, clicks its publish entry and builds the
 * screen from the intent that entry started. The picture test goes through the camera screen,
 * takes and saves one shot, and returns the result to the publish screen. It then checks that the
 * thumbnail opens the full-screen picture, sends the homework, and compares the title, class and
 * uploaded file size stored on the server. The second test checks that an untitled homework is
 * refused with a toast and never reaches the server.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.AlbumPublishTest;
import com.syvitia.android.ui.CameraActivity;
import com.syvitia.android.ui.widget.MediaRecordGlSurfaceView;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Publishing a homework with a picture taken through the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishHomeWorkActivityTest {
    private StubServer server;
    /**
     * The publish screen that each test starts on, built from the intent the list produced so it
     * gets whatever extras the list passes.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        Activity list = Robolectric.buildActivity(HomeWorkListActivity.class).setup().get();
        list.findViewById(R.id.ll_publish_homework).performClick();
        // The publish entry starts the next screen without a result request, so it is read with
        // getNextStartedActivity.
        Intent intent = shadowOf(list).getNextStartedActivity();
        screen = Robolectric.buildActivity(PublishHomeWorkActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The Config annotation applies the PictureCamera shadow for this test only.
     */
    @Test
    @Config(shadows = AlbumPublishTest.PictureCamera.class)
    public void homeworkIsPublishedWithItsPicture() throws Exception {
        ((EditText) screen.findViewById(R.id.tv_publish_task_title)).setText("认识颜色");
        ((EditText) screen.findViewById(R.id.tv_publish_task_content)).setText("找一找家里红色的东西。");

        // The insert button starts the camera screen for a result, tagged with the caller's name
        // and allowing five pictures.
        screen.findViewById(R.id.insert_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals("PublishHomeWorkActivity", camera.intent.getStringExtra("camera_tag"));
        assertEquals(5, camera.intent.getIntExtra("available_count", 0));

        final CameraActivity shooter = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        MediaRecordGlSurfaceView preview = (MediaRecordGlSurfaceView) shooter.findViewById(R.id.surfaceview);
        // Robolectric creates no real surface, so every callback registered on the preview's fake
        // holder is told the surface exists before the capture click.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        shooter.findViewById(R.id.capture).performClick();
        // Forces one draw pass of the camera window onto an offscreen 480x800 bitmap before
        // waiting for the picture count.
        shooter.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // The counter reads 1/5 once one of the five allowed pictures has been taken.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "1/5".contentEquals(((TextView) shooter.findViewById(R.id.camera_leftpiccount)).getText());
            }
        });
        shooter.findViewById(R.id.camera_save).performClick();
        // Saving must finish the camera with RESULT_OK; that result is then delivered to the
        // publish screen by hand.
        assertTrue(shooter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shooter).getResultCode());
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(shooter).getResultIntent());
        // The saved picture's local path is the first entry of the result's picture list, and its
        // length is compared with the upload later.
        File picture = new File(shadowOf(shooter).getResultIntent().getStringArrayListExtra("sendnotice_insert_pics").get(0));
        LinearLayout input = (LinearLayout) screen.findViewById(R.id.ll_input);
        // The new thumbnail sits just before the insert button in the input row, so the child at
        // index at - 1 is the one to tap.
        int at = input.indexOfChild(screen.findViewById(R.id.insert_image));
        input.getChildAt(at - 1).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), show.getComponent().getClassName());
        // The full-screen screen receives the local file path, not a server URL.
        assertEquals(picture.getPath(), show.getStringExtra("homework_picture_url"));

        screen.findViewById(R.id.tv_setting).performClick();
        // The screen finishes only after the server accepts the homework.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("发布家庭作业成功！", ShadowToast.getTextOfLatestToast());
        // The stub already holds two homeworks, as the second test checks, and this one is looked
        // up as 603.
        State.Homework published = server.state().homework(603);
        // Class 11 is not set on the screen; it is checked as the class the stored homework was
        // filed under.
        assertEquals(11, published.clase_id);
        assertEquals("认识颜色", published.title);
        assertEquals(1, published.images.size());
        // Image entries are absolute URLs; cutting off the server's base URL leaves the path under
        // which the stub keeps the uploaded bytes.
        String path = published.images.get(0).substring(server.baseUrl().length());
        // The upload must carry the whole file: the stored byte count equals the local file's
        // length.
        assertEquals(picture.length(), server.state().file(path).length);
    }

    @Test
    public void homeworkWithoutTitleIsNotSent() throws Exception {
        ((EditText) screen.findViewById(R.id.tv_publish_task_content)).setText("找一找家里红色的东西。");
        screen.findViewById(R.id.tv_setting).performClick();
        // Nothing is awaited here, so after a short real sleep the main looper is drained to run
        // anything already posted before asserting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入作业的标题！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Still only the two homeworks the stub starts with, so nothing was sent.
        assertEquals(2, server.state().homework.size());
    }
}
