/*
 * Covers video albums along three paths: recording and publishing, choosing a local video, and
 * playing an album's video. Recording goes from CameraActivity to MediaRecorderActivity, then to
 * SendAlbumActivity, and then through UploadService, which the test runs itself before checking
 * the stub server's stored album. The local path fills AlbumMediaStore with two video rows and
 * checks the size limit in the list screen. Playback opens an album's detail screen through
 * helpers from the wall and detail tests. Timed behaviour is driven by advancing the main looper
 * with idleFor, and touch() presses and releases the record button.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvitia.android.AppContext;
import com.syvitia.android.AlbumWall.AlbumDetailActivity;
import com.syvitia.android.AlbumWall.AlbumDetailTest;
import com.syvitia.android.AlbumWall.AlbumWallTest;
import com.syvitia.android.Backend;
import com.syvitia.android.localvideo.LocalVideoListViewActivity;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Recording or picking a video for a video album, and playing an album's video. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideoTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a single event with the same down and event time at view coordinates (10, 10), so a
     * press and its release take two calls.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void recordedVideoIsPublishedAsVideoAlbum() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.video_button).performClick();
        Intent toRecorder = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), toRecorder.getComponent().getClassName());

        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, toRecorder).setup().get();
        SurfaceView preview = (SurfaceView) recorder.findViewById(R.id.record_preview);
        // Fires surfaceCreated on each registered callback, as a device does when the preview
        // surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        View record = recorder.findViewById(R.id.record_button);
        View save = recorder.findViewById(R.id.save_button);
        // a press of one second is too short to keep
        touch(record, MotionEvent.ACTION_DOWN);
        // idleFor moves the main looper's clock forward one second and runs the delayed work due
        // in that span, so the recorder sees a press lasting one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(recorder.getString(R.string.tips_video_capture_short), ShadowToast.getTextOfLatestToast());
        // A press that is too short leaves nothing to save.
        assertFalse(save.isEnabled());

        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of holding, the remaining-time label reads 00:27.
        assertEquals("00:27", ((TextView) recorder.findViewById(R.id.record_lefttime)).getText().toString());
        touch(record, MotionEvent.ACTION_UP);
        assertTrue(save.isEnabled());
        save.performClick();
        Intent toSend = shadowOf(recorder).getNextStartedActivity();
        // Nothing encodes a video under Robolectric, so the test writes the file at the path the
        // recorder handed on. These bytes are compared with the server's copy at the end.
        String videoPath = toSend.getStringExtra("album_media_video_path");
        // what the device's encoder wrote to the recorder's output file
        byte[] video = "ftypmp42 recorded video".getBytes("UTF-8");
        Files.write(new File(videoPath).toPath(), video);

        // the device can play what the encoder wrote
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(3000, 0));

        SendAlbumActivity send = Robolectric.buildActivity(SendAlbumActivity.class, toSend).setup().get();
        // The send screen's player is a private field, reached by reflection.
        MediaPlayer player = ReflectionHelpers.getField(send, "mMediaPlayer");
        // a call in the wrong state throws, as on a device
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        SurfaceView surface = (SurfaceView) send.findViewById(R.id.video_preview);
        // The activity's own surface callbacks are called directly, with the preview view's
        // holder.
        send.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // leaving the screen destroys the preview surface, and coming back creates it again
        send.surfaceDestroyed(surface.getHolder());
        send.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the preview starts playback.
        surface.performClick();
        assertTrue(player.isPlaying());
        ((EditText) send.findViewById(R.id.et_title)).setText("唱歌");
        send.findViewById(R.id.send).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());
        Robolectric.buildService(UploadService.class, shadowOf(send).getNextStartedService()).create()
                .startCommand(0, 1);
        // Counting albums before the upload lets the wait detect the new one, since the upload
        // finishes asynchronously.
        final int before = server.state().albums.size();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.state().albums.size() > before;
            }
        });
        State.Album published = server.state().albums(11, null, null, 1).get(0);
        assertEquals("唱歌", published.title);
        // A video album has type "video_album" and its one media entry has type "video".
        assertEquals("video_album", published.type);
        assertEquals("video", published.media.get(0).type);
        assertArrayEquals(video, server.state().file(published.media.get(0).url));
    }

    @Test
    public void localVideoUnderTheSizeLimitGoesToTheSendScreen() throws Exception {
        // Marks external storage as mounted before the local video list is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(ImageLoader.getDCIMPath(AppContext.getInstance()), "Camera");
        dir.mkdirs();
        File small = new File(dir, "picnic.mp4");
        Files.write(small.toPath(), "ftypmp42 picnic".getBytes("UTF-8"));
        // Registers a frame at time 1 for the small file, so a capture image can be made from it;
        // the send intent later points to that image file.
        ShadowMediaMetadataRetriever.addFrame(small.getAbsolutePath(), 1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // picnic runs 12000 ms and reports its real file length. concert reports 900000 ms and 400
        // MB, which is 400 × 1024 × 1024 = 419,430,400 bytes; its file is never created.
        AlbumMediaStore.install(new Object[0][], new Object[][] {
                {1, "picnic", small.getAbsolutePath(), 12000L, small.length()},
                {2, "concert", new File(dir, "concert.mp4").getAbsolutePath(), 900000L, 400L * 1024 * 1024}});

        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
        recorder.findViewById(R.id.localvideo_button).performClick();
        Intent toList = shadowOf(recorder).getNextStartedActivity();
        LocalVideoListViewActivity list = Robolectric.buildActivity(LocalVideoListViewActivity.class, toList)
                .setup().get();
        ListView rows = (ListView) list.findViewById(R.id.jievideolistfile);
        // Both rows show, including the one over the limit.
        assertEquals(2, rows.getAdapter().getCount());
        // 400 MB is over the limit
        shadowOf(rows).performItemClick(1);
        assertEquals(list.getString(R.string.tips_localvideo_size), ShadowToast.getTextOfLatestToast());

        // The small video passes the check and goes on to the send screen.
        shadowOf(rows).performItemClick(0);
        Intent toSend = shadowOf(list).getNextStartedActivity();
        assertEquals(SendAlbumActivity.class.getName(), toSend.getComponent().getClassName());
        assertEquals(small.getAbsolutePath(), toSend.getStringExtra("album_media_video_path"));
        // The capture extra names a file that now exists on disk.
        assertTrue(new File(toSend.getStringExtra("album_media_video_capture")).isFile());
        assertTrue(list.isFinishing());
    }

    @Test
    public void albumVideoPlaysAfterAskingOnMobileData() throws Exception {
        // The address the player is expected to receive, built from the stub server's base URL.
        String url = server.baseUrl() + "/files/album/203/1.mp4";
        AlbumDetailActivity detail = AlbumDetailTest.openDetail(AlbumWallTest.openWall(3), 1);
        detail.findViewById(R.id.rl_video_image).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("video_path"));
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoView video = (VideoView) play.findViewById(R.id.videoview);
        ShadowVideoView shadowVideo = shadowOf(video);
        // the setting "download videos on mobile data" is off for this teacher
        assertEquals(null, shadowVideo.getVideoPath());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work posted by the dialog's button reach the video view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowVideo.getVideoPath());
        // The player has been told to start.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        View loading = play.findViewById(R.id.firstBar);
        // The loading bar stays visible until the player reports it is prepared; calling
        // onPrepared directly stands for that moment.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
