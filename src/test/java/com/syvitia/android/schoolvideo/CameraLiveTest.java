/*
 * Each test covers the camera list on tab 0 of SchoolVideoActivity, starting from a fresh
 * logged-in StubServer. open builds the activity, idles the main looper and waits for four camera
 * rows and for the fragment's access token. choose and ok then tap a row, pick a menu item by
 * index and confirm dialogs. QY cameras are checked through server.state().camera and the row's
 * fields. iermu cameras are checked through server.state().iermuCamera and the command strings the
 * pcs class records, sliced by commandsSince from a count taken before the action. A camera's menu
 * length and item order depend on its kind, its owner and its power state.
 */
package com.syvitia.android.schoolvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.cms.iermu.baidu.pcs.pcs;
import com.syvitia.android.Backend;
import com.syvitia.android.addcamera.CamTypeListActivity;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.schoolvideo.cameralive.CameraLiveFragment;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.VideoViewPlayingActivity;
import com.syvitia.android.ui.widget.AddDeviceSelectClassesListDialog;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** School video, tab 0: the class's cameras and what their menus do, against the stub and the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveTest {
    private StubServer server;
    /**
     * Reassigned by each call to open, so a second open makes the helpers work on the new screen.
     */
    private SchoolVideoActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        // Only the server is stopped; the activities built here are not destroyed.
        server.stop();
    }

    /** Opens the screen as the school page does, or with the extras the camera SDK brings back. */
    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(SchoolVideoActivity.class, intent).setup().get();
        // Runs tasks already posted to the main thread before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.camera_listview);
        // Both class 11 cameras and the school-wide ones give four rows for the default class.
        awaitRows(4);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for mAccessToken means each test starts only once the fragment holds its
                // token.
                return fragment().mAccessToken != null;
            }
        });
    }

    private CameraLiveFragment fragment() {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 0 finds the first tab's fragment.
        return (CameraLiveFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
    }

    private void awaitRows(final int n) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an exact count, so a list that overshoots n also keeps waiting until
                // Backend.await gives up.
                return list.getAdapter().getCount() == n;
            }
        });
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are identified by their desc, the name shown for each camera.
            names.add(((CameraInfo) list.getAdapter().getItem(i)).desc);
        }
        return names;
    }

    private CameraInfo row(String desc) {
        // indexOf takes the first match. An absent desc gives -1, which is passed straight to
        // getItem.
        return (CameraInfo) list.getAdapter().getItem(rows().indexOf(desc));
    }

    /** Taps the camera's row, then the menu item. */
    private void choose(String desc, int item) {
        // The click passes no view and id 0; the position alone selects the camera.
        list.performItemClick(null, rows().indexOf(desc), 0);
        // Idling lets the menu dialog appear before the item is clicked. The item index means
        // different actions for different camera kinds.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ok(AlertDialog dialog) {
        // Idling afterwards runs the work the OK handler posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitShowing(final Dialog dialog) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.isShowing();
            }
        });
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The device commands the SDK stand-in got for the device since the given count. */
    private static List<String> commandsSince(int from, String deviceId) {
        // For example, "updateDevDesc IE300001 活动室" becomes "活动室", and "X IE300001 72/12 " becomes
        // "72/12 ". A command ending in the id, such as "unregisterDev IE300001", has no trailing
        // space and is skipped. from must not exceed the list size, or subList throws.
        List<String> out = new ArrayList<String>();
        List<String> all = pcs.commands();
        for (String c : all.subList(from, all.size())) {
            if (c.contains(" " + deviceId + " ")) {
                // The text kept is everything after the first occurrence of the id and the one
                // space following it.
                out.add(c.substring(c.indexOf(deviceId) + deviceId.length() + 1));
            }
        }
        return out;
    }

    private State.IermuCamera iermu(String deviceId) {
        return server.state().iermuCamera(deviceId);
    }

    private State.Camera qy(String cameraId) {
        return server.state().camera(cameraId);
    }

    @Test
    public void listsTheClassCamerasAndSwitchesClass() throws Exception {
        // An intent without extras, as the school page opens the screen.
        open(new Intent());
        // iermu cameras of class 11 and of the school, QY cameras class 11 may watch
        assertEquals(4, rows().size());
        assertTrue(rows().containsAll(java.util.Arrays.asList("小一班活动室", "食堂", "小一班教室", "李老师的相机")));
        // the cloud token came AES-protected and was handed to the SDK settings
        assertEquals("pcs-token-0001", fragment().mAccessToken);
        // The same token is stored under access_token in the "SharedPrefs" preferences.
        assertEquals("pcs-token-0001", activity.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE)
                .getString("access_token", null));

        activity.findViewById(R.id.title_class).performClick();
        Dialog classes = ShadowDialog.getLatestDialog();
        ((ListView) classes.findViewById(R.id.lv_classes_list)).performItemClick(null, 1, 0);
        awaitRows(2);
        assertTrue(rows().containsAll(java.util.Arrays.asList("食堂", "李老师的相机")));
        assertEquals("中二班", ((android.widget.TextView) activity.findViewById(R.id.title_class)).getText().toString());
    }

    @Test
    public void playsACameraWithThePlatformPlayer() throws Exception {
        open(new Intent());
        // On the teacher's own QY camera, item 0 plays it.
        choose("小一班教室", 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());

        VideoViewPlayingActivity player = Robolectric.buildActivity(VideoViewPlayingActivity.class, play).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.videoview);
        // The stream URL ends in the camera id QY100001.
        assertEquals("rtmp://127.0.0.1/live/QY100001", shadowOf(video).getVideoURIString());
    }

    @Test
    public void renamesQyAndIermuCameras() throws Exception {
        open(new Intent());
        // Item 1 on a QY camera opens the rename dialog.
        choose("小一班教室", 1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.input_cameraname)).setText("小一班大教室");
        ok(rename);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows().contains("小一班大教室");
            }
        });
        assertEquals("小一班大教室", qy("QY100001").camera_name);
        // The newest log entry records the field changed and the teacher who changed it.
        State.CameraLog last = qy("QY100001").log.get(qy("QY100001").log.size() - 1);
        assertEquals("camera_name", last.type);
        assertEquals(1001, last.teacher_id);

        // Counting first means the first command after this point is the one the iermu rename
        // sends.
        int from = pcs.commands().size();
        choose("小一班活动室", 1);
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.input_cameraname)).setText("活动室");
        ok(rename);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rows().contains("活动室");
            }
        });
        assertEquals("updateDevDesc IE300001 活动室", pcs.commands().get(from));
    }

    @Test
    public void closesTheLiveStreamOfBothKindsAndReopensAQyOne() throws Exception {
        open(new Intent());
        // Item 2 on the QY camera closes live; both the server flag and the row must turn off.
        choose("小一班教室", 2);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !qy("QY100001").available;
            }
        });
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !row("小一班教室").available;
            }
        });
        // and on again: the menu now offers opening it
        choose("小一班教室", 2);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return qy("QY100001").available && row("小一班教室").available;
            }
        });

        // On the iermu camera, item 4 closes live after a confirmation dialog.
        choose("小一班活动室", 4);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !iermu("IE300001").available;
            }
        });
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "直播已关闭".equals(toast());
            }
        });
    }

    @Test
    public void turnsSoundOffAndOnAgain() throws Exception {
        open(new Intent());
        // Item 3 on the QY camera toggles sound; the row's audio_sw follows the server's
        // enable_audio as 0 or 1.
        choose("小一班教室", 3);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !qy("QY100001").enable_audio && row("小一班教室").audio_sw == 0;
            }
        });
        choose("小一班教室", 3);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return qy("QY100001").enable_audio && row("小一班教室").audio_sw == 1;
            }
        });

        int from = pcs.commands().size();
        // On the iermu camera, item 2 opens a sound dialog only once the device settings were
        // read, so the test waits for its switch.
        choose("小一班活动室", 2);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_audio_setting) != null;
            }
        });
        AlertDialog sound = ShadowAlertDialog.getLatestAlertDialog();
        ImageView switcher = (ImageView) sound.findViewById(R.id.iv_audio_setting);
        switcher.performClick();
        // The drawable level after the click is the value the test expects to be written.
        int level = switcher.getDrawable().getLevel();
        ok(sound);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "设置声音成功".equals(toast());
            }
        });
        // read the block, write it back with byte 13 flipped, save
        List<String> sent = commandsSince(from, "IE300001");
        // Exactly four commands reach IE300001; the second is not checked.
        assertEquals(4, sent.size());
        assertTrue(sent.get(0).startsWith("74/5"));
        assertTrue(sent.get(2).startsWith("75/5 "));
        // "75/5 " is five characters, and each byte is two hex characters. Characters 26–27 after
        // the prefix are therefore byte 13, at substring(31, 33). This must equal "0" plus a
        // one-digit level.
        assertEquals("0" + level, sent.get(2).substring(5 + 26, 5 + 28));
        assertTrue(sent.get(3).startsWith("65/3"));
    }

    @Test
    public void setsTheBitrateAndReadsItBack() throws Exception {
        open(new Intent());
        // On the iermu camera, item 3 opens the bitrate dialog once the current value is loaded.
        choose("小一班活动室", 3);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_streamvalue) != null;
            }
        });
        AlertDialog bitrate = ShadowAlertDialog.getLatestAlertDialog();
        EditText value = (EditText) bitrate.findViewById(R.id.input_streamvalue);
        // 30 is below the range the toast names, so only the toast follows.
        value.setText("30");
        ok(bitrate);
        assertEquals("码率只能在50到500之间", toast());

        // Counting after the rejected value means only the accepted setting's commands are
        // checked.
        int from = pcs.commands().size();
        choose("小一班活动室", 3);
        // The test reuses the dialog and field it already holds, so this relies on the same dialog
        // instance being shown again.
        awaitShowing(bitrate);
        value.setText("300");
        ok(bitrate);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "设置码率成功".equals(toast());
            }
        });
        List<String> sent = commandsSince(from, "IE300001");
        assertTrue(sent.contains("75/45 0000012c000f"));
        // Exact matching with the trailing space means the save command carries nothing after the
        // id.
        assertTrue(sent.contains("65/3 "));

        choose("小一班活动室", 3);
        awaitShowing(bitrate);
        // Reopening shows 300 again, read back after the save.
        assertEquals("300", value.getText().toString());
    }

    @Test
    public void powersADeviceOffAndOn() throws Exception {
        open(new Intent());
        int from = pcs.commands().size();
        // Item 5 switches the powered-on iermu camera off, and both server and row must show
        // device_sw 0.
        choose("小一班活动室", 5);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return iermu("IE300001").device_sw == 0 && row("小一班活动室").device_sw == 0;
            }
        });
        // 食堂 is switched off, so its item 0 powers it on.
        choose("食堂", 0);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return iermu("IE300002").device_sw == 1;
            }
        });
        // Power-off sends "72/12 " and power-on sends "72/13 ", each as the first command to its
        // device.
        assertEquals("72/12 ", commandsSince(from, "IE300001").get(0));
        assertEquals("72/13 ", commandsSince(from, "IE300002").get(0));
    }

    @Test
    public void deletesAQyCameraAndUnregistersAnIermuOne() throws Exception {
        open(new Intent());
        // Item 4 deletes the QY camera. The row goes, but the server keeps the record with
        // admin_id cleared to 0.
        choose("小一班教室", 4);
        awaitRows(3);
        assertEquals(0, qy("QY100001").admin_id);

        // Item 6 unregisters the iermu camera after confirmation, removing its server record.
        choose("小一班活动室", 6);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        awaitRows(2);
        assertNull(iermu("IE300001"));
        // Checked on the full list with contains, because commandsSince skips commands that end in
        // the id.
        assertTrue(pcs.commands().contains("unregisterDev IE300001"));
    }

    @Test
    public void letsTheWholeSchoolWatch() throws Exception {
        open(new Intent());
        // Item 5 opens the visibility dialog, where the school option is picked and confirmed.
        choose("小一班教室", 5);
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.radio_school).performClick();
        range.findViewById(R.id.dialog_tv_publicrange_sure).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return qy("QY100001").authorities.size() == 1
                        && "school".equals(qy("QY100001").authorities.get(0).public_level);
            }
        });
        assertEquals("1", qy("QY100001").authorities.get(0).authority_id);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "设置相机公开权限成功！".equals(toast());
            }
        });
        // Widening visibility leaves the four rows as they were.
        awaitRows(4);
    }

    @Test
    public void addsTheCameraTheSdkSetUp() throws Exception {
        open(new Intent());
        activity.findViewById(R.id.add_device).performClick();
        Intent types = shadowOf(activity).getNextStartedActivity();
        assertEquals(CamTypeListActivity.class.getName(), types.getComponent().getClassName());
        // Starting the add flow also finishes this screen.
        assertTrue(activity.isFinishing());

        CamTypeListActivity camTypes = Robolectric.buildActivity(CamTypeListActivity.class, types).setup().get();
        camTypes.findViewById(R.id.cam_item_1).performClick();
        // Item 1 leads to the setup screen of the com.cms.iermu package.
        android.app.Activity setup = Robolectric.buildActivity(
                com.cms.iermu.SetupDevActivity.class, shadowOf(camTypes).getNextStartedActivity()).setup().get();
        // Child 1 of the content root is an EditText that takes the device id, and child 2 submits
        // it.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) setup.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText("IE300009");
        root.getChildAt(2).performClick();
        Intent back = shadowOf(setup).getNextStartedActivity();
        // Setup returns to SchoolVideoActivity with an intent whose extras carry the new device.
        assertEquals(SchoolVideoActivity.class.getName(), back.getComponent().getClassName());

        // Reopening replaces activity and list; open still waits for the four existing rows before
        // the picker is used.
        open(back);
        // the class picker: the teacher's two classes, then the school
        Dialog picker = null;
        for (Dialog each : ShadowDialog.getShownDialogs()) {
            if (each instanceof AddDeviceSelectClassesListDialog) {
                picker = each;
            }
        }
        ListView classes = (ListView) picker.findViewById(R.id.lv_classes_list);
        // The teacher's two classes come first, and the school at index 2.
        assertEquals(3, classes.getAdapter().getCount());
        assertEquals("阳光幼儿园", ((Classes) classes.getAdapter().getItem(2)).getName());
        // The two classes are searched by name so the test does not depend on their order.
        for (int i = 0; i < 2; i++) {
            if ("小一班".equals(((Classes) classes.getAdapter().getItem(i)).getName())) {
                classes.performItemClick(null, i, 0);
            }
        }
        picker.findViewById(R.id.bt_ok).performClick();
        // Adding the camera brings the list from four to five rows.
        awaitRows(5);
        State.IermuCamera added = iermu("IE300009");
        assertNotNull(added);
        assertEquals("class", added.scope);
        assertEquals(11, added.class_id);
        // With no name given, the camera's desc is its device id.
        assertEquals("IE300009", added.desc);
        assertEquals("添加设备成功", toast());
    }

    @Test
    public void menusFollowAdminRightsAndDeviceState() throws Exception {
        open(new Intent());
        // the teacher's own QY camera: the full menu
        list.performItemClick(null, rows().indexOf("小一班教室"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The teacher's own QY camera gets a seven-item menu.
        assertEquals(7, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // its last item opens the camera's change log
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        assertEquals("QY100001", shadowOf(activity).getNextStartedActivity().getStringExtra("camera_id"));
        // Dismissed so the next check can tell whether another dialog appears.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // another teacher's QY camera, offline: no menu, a warning
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(null, rows().indexOf("李老师的相机"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备不在线", toast());
        // The same dialog object is still the latest one, so tapping the offline camera opened no
        // menu.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        // an iermu camera switched off: power on, rename, unregister
        list.performItemClick(null, rows().indexOf("食堂"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        // A switched-off iermu camera gets three items, power-on first.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }
}
