/*
 * Drives photo albums end to end: capturing with the camera, choosing a publish scope, uploading,
 * and picking photos from the gallery. Each step builds the next activity from the intent the
 * previous screen started, taken with getNextStartedActivity, so the tests follow the app's own
 * navigation. PictureCamera makes takePicture deliver real JPEG bytes. setUp registers a receiver
 * on the app's DataBroadcast that records upload actions into events and progress values into
 * percents, and the tests read these after running UploadService themselves. Results are checked
 * on the screens and in the stub server's state.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumWallActivity;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.AlbumWallAdapter;
import com.syvitia.android.ui.widget.MediaRecordGlSurfaceView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Taking photos with the camera and publishing them as an album through UploadService and the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumPublishTest.PictureCamera.class)
public class AlbumPublishTest {

    /** The camera of the host, which hands over a real JPEG when a picture is taken, as a device does. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Ignores the shutter and raw callbacks. It builds a 64x48 single-colour bitmap,
         * compresses it to JPEG at quality 90, and hands the bytes to the jpeg callback
         * synchronously, with a null Camera.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private StubServer server;
    /**
     * Records broadcast actions in arrival order, so the test can check which action came just
     * before another.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Records each media_percent value from progress broadcasts, so the last one reflects the
     * final progress.
     */
    private final List<Long> percents = new ArrayList<Long>();

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_videoalbum_uploadpercent");
        filter.addAction("media_upload_success");
        filter.addAction("album_upload_success");
        // Only the three actions added to the filter reach the listener.
        broadcast.registerReceiver(broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
            public void onReceive(String action, int code, Bundle bundle) {
                events.add(action);
                if (action.equals("update_videoalbum_uploadpercent")) {
                    percents.add(bundle.getLong("media_percent"));
                }
            }
        }), filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The ListView inside PullToRefreshListView has header views, so its adapter is a
     * HeaderViewListAdapter that must be unwrapped to reach the AlbumWallAdapter.
     */
    private static AlbumWallAdapter adapter(AlbumWallActivity wall) {
        ListView list = ((PullToRefreshListView) wall.findViewById(R.id.albumwall_listview)).getRefreshableView();
        return (AlbumWallAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The upload bar of the wall's first row as the wall draws it now. */
    private static int firstRowUploadBar(AlbumWallActivity wall) {
        ListView list = ((PullToRefreshListView) wall.findViewById(R.id.albumwall_listview)).getRefreshableView();
        // Builds a fresh row with a null convertView, so the bar's visibility reflects the
        // adapter's data at the moment of the call, not a row drawn earlier.
        return adapter(wall).getView(0, null, list).findViewById(R.id.uploadprogress).getVisibility();
    }

    @Test
    public void photosTakenArePublishedWithTheChosenScope() throws Exception {
        // The wall opens first, so the test can later see the new album appear at its top. The
        // wait for three albums makes sure the server's list has loaded before anything is added.
        final AlbumWallActivity wall = Robolectric.buildActivity(AlbumWallActivity.class).setup().get();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return adapter(wall).getCount() == 3;
            }
        });
        // The send button on the wall starts the camera, and its intent builds the CameraActivity.
        wall.findViewById(R.id.send).performClick();
        Intent toCamera = shadowOf(wall).getNextStartedActivity();
        final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        MediaRecordGlSurfaceView preview = (MediaRecordGlSurfaceView) camera.findViewById(R.id.surfaceview);
        SurfaceHolder holder = preview.getHolder();
        // Fires surfaceCreated on every callback the preview registered, as happens on a device
        // when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.capture).performClick();
        // the next frame the screen draws starts the shutter flash, and with it the shutter sound
        camera.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // One capture brings the counter to 1/9.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "1/9".contentEquals(((TextView) camera.findViewById(R.id.camera_leftpiccount)).getText());
            }
        });
        // The sound pool is a private field, so it is read by reflection to check that the shutter
        // sound played.
        SoundPool shutter = ReflectionHelpers.getField(camera, "mSoundPool");
        assertTrue(shadowOf(shutter).wasResourcePlayed(R.raw.camera_sound));

        // Saving starts the next screen with the captured file paths under "allpics".
        camera.findViewById(R.id.camera_save).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        ArrayList<String> pics = next.getStringArrayListExtra("allpics");
        assertEquals(1, pics.size());
        // The photo's bytes are kept so they can be compared with the server's copy after the
        // upload.
        byte[] photo = Files.readAllBytes(new File(pics.get(0)).toPath());

        SendAlbumActivity send = Robolectric.buildActivity(SendAlbumActivity.class, next).setup().get();
        TextView scope = (TextView) send.findViewById(R.id.tv_publishscope);
        // A new album starts with this scope text.
        assertEquals("本班可见", scope.getText().toString());
        // no title yet: the screen asks for one and sends nothing
        send.findViewById(R.id.send).performClick();
        assertEquals(send.getString(R.string.album_titlenotnull), ShadowToast.getTextOfLatestToast());
        // No service started shows that nothing was uploaded.
        assertNull(shadowOf(send).getNextStartedService());

        // Choice 1 in the scope dialog changes the text, and the server later records that scope
        // as "school".
        scope.performClick();
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        shadowOf(choices).performItemClick(1);
        assertEquals("全园可见", scope.getText().toString());
        ((EditText) send.findViewById(R.id.et_title)).setText("春游");
        ((EditText) send.findViewById(R.id.et_text)).setText("去公园看花");
        send.findViewById(R.id.send).performClick();
        // on mobile data with the upload switch off the screen asks first
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets both screens finish before their state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isFinishing());
        assertTrue(camera.isFinishing());
        // the wall shows the new album at once, with its upload bar
        assertEquals("春游", adapter(wall).getItem(0).getTitle());
        assertEquals(View.VISIBLE, firstRowUploadBar(wall));

        // Robolectric does not run started services by itself, so the test builds UploadService
        // from the intent the send screen started and runs it.
        Intent upload = shadowOf(send).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // Runs one start command with flags 0 and startId 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("album_upload_success");
            }
        });
        // The media upload success arrives right before the album success, so the file goes up
        // before the album is created.
        assertEquals("media_upload_success", events.get(events.indexOf("album_upload_success") - 1));
        // The last progress value reported is 100.
        assertEquals(Long.valueOf(100), percents.get(percents.size() - 1));

        // Takes the first album the state returns for this query, which the assertions below show
        // is the one just published.
        State.Album published = server.state().albums(11, null, null, 1).get(0);
        assertEquals("春游", published.title);
        assertEquals("去公园看花", published.text);
        assertEquals("school", published.scope);
        assertEquals(1001, published.teacher_id);
        assertEquals(1, published.media.size());
        // The server stores exactly the bytes the camera wrote to disk.
        assertArrayEquals(photo, server.state().file(published.media.get(0).url));
        // and then the server's album in its place
        shadowOf(Looper.getMainLooper()).idle();
        // The three loaded albums plus the new one make four.
        assertEquals(4, adapter(wall).getCount());
        assertEquals(published.g_album_id, adapter(wall).getItem(0).getG_album_id().intValue());
        // Once the server's album replaces the local one, its upload bar is hidden.
        assertEquals(View.GONE, firstRowUploadBar(wall));
    }

    @Test
    public void localPhotosPickedInTheGalleryJoinTheAlbum() throws Exception {
        // Creates two DCIM subfolders, so the picker has two folders to list.
        File camera = new File(ImageLoader.getDCIMPath(AppContext.getInstance()), "Camera");
        File weixin = new File(ImageLoader.getDCIMPath(AppContext.getInstance()), "WeiXin");
        camera.mkdirs();
        weixin.mkdirs();
        String[] paths = {new File(camera, "a.jpg").getPath(), new File(weixin, "b.jpg").getPath(),
                new File(camera, "c.jpg").getPath()};
        for (String path : paths) {
            // The three bytes are not an image; the picker only needs the files to exist at the
            // paths the media store reports.
            Files.write(new File(path).toPath(), new byte[] {1, 2, 3});
        }
        // Three picture rows and no video rows.
        AlbumMediaStore.install(new Object[][] {{paths[0]}, {paths[1]}, {paths[2]}}, new Object[0][]);

        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class).setup().get();
        cameraScreen.findViewById(R.id.camera_goto_localalbum).performClick();
        // The gallery is opened for a result, so its answer must later be delivered back with
        // receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(cameraScreen).getNextStartedActivityForResult();
        LocalPhotosActivity photos = Robolectric.buildActivity(LocalPhotosActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gv_local_photos);
        // All three photos show at first.
        assertEquals(3, grid.getAdapter().getCount());
        // the WeiXin folder shows its one photo
        photos.findViewById(R.id.bottom_banner).performClick();
        ListView dirs = (ListView) photos.findViewById(R.id.lv_local_photo_dir);
        // The folder list has three rows for two folders. Row 2 narrows the grid to the one photo
        // in the second folder.
        assertEquals(3, dirs.getAdapter().getCount());
        shadowOf(dirs).performItemClick(2);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        photos.findViewById(R.id.bottom_banner).performClick();
        // Row 0 leads to a grid whose first photo is a.jpg, as the final order below shows.
        shadowOf(dirs).performItemClick(0);
        shadowOf(grid).performItemClick(0);
        TextView sure = (TextView) photos.findViewById(R.id.sure);
        // Two photos are picked out of a limit of nine.
        assertEquals("确定(2/9)", sure.getText().toString());
        sure.performClick();

        // receiveResult matches pick.intent to its request, so the camera screen's result handler
        // gets the picker's result code and intent.
        shadowOf(cameraScreen).receiveResult(pick.intent, shadowOf(photos).getResultCode(),
                shadowOf(photos).getResultIntent());
        assertEquals("2/9", ((TextView) cameraScreen.findViewById(R.id.camera_leftpiccount)).getText().toString());
        cameraScreen.findViewById(R.id.camera_save).performClick();
        // Paths come back in the order they were picked: b.jpg first, then a.jpg.
        assertEquals(Arrays.asList(paths[1], paths[0]),
                shadowOf(cameraScreen).getNextStartedActivity().getStringArrayListExtra("allpics"));
    }

    @Test
    public void noticePickerStopsAtFivePhotos() throws Exception {
        File dir = new File(ImageLoader.getDCIMPath(AppContext.getInstance()), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "d.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        File other = new File(dir, "e.jpg");
        Files.write(other.toPath(), new byte[] {4, 5, 6});
        AlbumMediaStore.install(new Object[][] {{photo.getPath()}, {other.getPath()}}, new Object[0][]);
        // Four photos are already attached and the caller is tagged as the notice screen. The
        // first click makes five, and the second is refused with a toast.
        ArrayList<String> has = new ArrayList<String>(Arrays.asList("/p1.jpg", "/p2.jpg", "/p3.jpg", "/p4.jpg"));
        Intent intent = new Intent(AppContext.getInstance(), LocalPhotosActivity.class)
                .putStringArrayListExtra("camera_already_has_photo", has).putExtra("camera_tag", "SendNoticeActivity");
        LocalPhotosActivity photos = Robolectric.buildActivity(LocalPhotosActivity.class, intent).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gv_local_photos);
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        assertEquals(photos.getString(R.string.tips_over_sendnotice_maxcount), ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.sure).performClick();
        // The result holds the four existing paths plus the one photo accepted, five in all.
        assertEquals(5, shadowOf(photos).getResultIntent().getStringArrayListExtra("allpics").size());
    }
}
