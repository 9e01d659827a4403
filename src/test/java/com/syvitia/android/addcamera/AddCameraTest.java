/*
 * Drives the add-camera screens under Robolectric against a stub server started and logged in
 * before each test. Screens are chained by hand: a test clicks a view, takes the intent the shadow
 * recorded, and builds the next activity from it. For the QR scan, the scan's result is passed
 * back with receiveResult. The QY form checks an id against the server after a delay, so
 * awaitCheck advances the main looper's clock while Backend.await polls. The final assertions read
 * the camera the stub stored.
 */
package com.syvitia.android.addcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.iermu.SetupDevActivity;
import com.syvitia.android.Backend;
import com.syvitia.android.addcamera.scanqrcode.ScanQRCodeActivity;
import com.syvitia.android.jboxipnc.SettingBoxIpncActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Choosing what camera to add, and adding a QY camera by its id or its QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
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

    @Test
    public void cameraTypesLeadToTheirSetUp() {
        CamTypeListActivity types = Robolectric.buildActivity(CamTypeListActivity.class).setup().get();
        // Item 3 leads to the box setting screen and item 2 to the operate screen, each read from
        // the shadow's next started intent.
        types.findViewById(R.id.cam_item_3).performClick();
        assertEquals(SettingBoxIpncActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());
        types.findViewById(R.id.cam_item_2).performClick();
        assertEquals(CamOperateActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());

        // Item 1 is tried on a new list, which it finishes, as asserted below.
        types = Robolectric.buildActivity(CamTypeListActivity.class).setup().get();
        types.findViewById(R.id.cam_item_1).performClick();
        Intent setup = shadowOf(types).getNextStartedActivity();
        assertEquals("add", setup.getStringExtra("add_new_dev"));
        assertTrue(types.isFinishing());

        // the camera SDK's set-up screen hands the device back to the school video screen
        SetupDevActivity dev = Robolectric.buildActivity(SetupDevActivity.class, setup).setup().get();
        // The SDK form's views are reached by position: child 1 is the id field and child 2 the
        // button.
        ViewGroup form = (ViewGroup) ((ViewGroup) dev.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(2).performClick();
        // With the id field still empty, the button starts nothing.
        assertNull(shadowOf(dev).getNextStartedActivity());
        ((EditText) form.getChildAt(1)).setText("IERMU0001");
        form.getChildAt(2).performClick();
        // With an id typed in, the button starts the school video screen and passes the id as both
        // extras.
        Intent back = shadowOf(dev).getNextStartedActivity();
        assertEquals(SchoolVideoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("IERMU0001", back.getStringExtra("scan_dev"));
        assertEquals("IERMU0001", back.getStringExtra("scan_dev_streamid"));
    }

    @Test
    public void backOnTheSettingPageReturnsToTheOperatePage() {
        CamOperateActivity operate = Robolectric.buildActivity(CamOperateActivity.class).setup().get();
        // Operate item 1 swaps in the camera setting panel inside the same activity.
        operate.findViewById(R.id.operate_item_1).performClick();
        assertEquals(View.VISIBLE, operate.findViewById(R.id.ll_view_cam_setting).getVisibility());

        // The first back goes back to the operate panel without finishing. Only the second back
        // finishes.
        operate.onBackPressed();
        assertFalse(operate.isFinishing());
        assertEquals(View.VISIBLE, operate.findViewById(R.id.ll_view_operate).getVisibility());
        operate.onBackPressed();
        assertTrue(operate.isFinishing());
    }

    @Test
    public void qyCameraIsCheckedThenAddedFromItsQrCode() throws Exception {
        CamOperateActivity operate = Robolectric.buildActivity(CamOperateActivity.class).setup().get();
        operate.findViewById(R.id.operate_item_2).performClick();
        Intent next = shadowOf(operate).getNextStartedActivity();
        // The form is built from the intent that operate item 2 recorded.
        final QYCamMessageActivity form = Robolectric.buildActivity(QYCamMessageActivity.class, next).setup().get();

        // an id someone else has bound: the check says so and the add is refused
        ((EditText) form.findViewById(R.id.ed_cam_id)).setText("QY100003");
        ((EditText) form.findViewById(R.id.ed_cam_desc)).setText("中二班门口");
        final TextView check = (TextView) form.findViewById(R.id.tv_camid_check);
        // The stub's data binds QY100003 to another account, so the check text names that account
        // once the delayed check has run.
        awaitCheck(new Callable<Boolean>() {
            public Boolean call() {
                return check.getText().toString().equals("该相机已被用户13800000002绑定！");
            }
        });
        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        // The toast is read right after the click, so the refusal rests on the check result
        // already on screen.
        assertEquals("该相机ID不可用！", ShadowToast.getTextOfLatestToast());

        // the id scanned from the camera's label replaces it, and that one is free
        form.findViewById(R.id.iv_scan_qrcode).performClick();
        // The scan is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent scanIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class, scanIntent).setup().get();
        ((EditText) scan.findViewById(R.id.et_qrcode)).setText("QY100002");
        scan.findViewById(R.id.bt_qrcode_done).performClick();
        assertTrue(scan.isFinishing());
        // Between activities built separately, the scan's result code and intent reach the form's
        // onActivityResult only through receiveResult.
        shadowOf(form).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("QY100002", ((EditText) form.findViewById(R.id.ed_cam_id)).getText().toString());
        // An empty check text means the scanned id is free.
        awaitCheck(new Callable<Boolean>() {
            public Boolean call() {
                return check.getText().length() == 0;
            }
        });

        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("添加相机成功！", ShadowToast.getTextOfLatestToast());
        // The stub stored the camera with admin 1001, owner_id 1 and one class-level authority for
        // class 11.
        State.Camera camera = server.state().camera("QY100002");
        assertEquals(1001, camera.admin_id);
        assertEquals("中二班门口", camera.camera_name);
        assertEquals(1, camera.owner_id);
        assertEquals("class", camera.authorities.get(0).public_level);
        assertEquals("11", camera.authorities.get(0).authority_id);
    }

    @Test
    public void accountWithoutClassSendsNothing() {
        // Logging in as this account replaces the one setUp logged in.
        Backend.login("13800000003", "000000");
        QYCamMessageActivity form = Robolectric.buildActivity(QYCamMessageActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.ed_cam_id)).setText("QY100002");
        ((EditText) form.findViewById(R.id.ed_cam_desc)).setText("门口");
        // neither a class nor a school to pick: no request and no progress dialog
        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        form.findViewById(R.id.radio_school).performClick();
        // Switching to school and clicking again still sends nothing.
        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        // No dialog of any kind has appeared in this test, so no progress dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }

    /** Lets the form's 2-second id check run until the condition holds. */
    private static void awaitCheck(final Callable<Boolean> condition) throws Exception {
        // Each failed poll moves the main looper's clock forward 500 ms, so the form's 2-second
        // check is reached after four polls without waiting in real time.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (condition.call()) {
                    return true;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return false;
            }
        });
    }
}
