/*
 * Covers the teacher's unassigned jbox cameras against a stub backend started logged in for each
 * test. The first test follows the whole path: the prompt raised by HandleJboxIpnc, its positive
 * button, the camera list, and the form for the first camera. On that form an empty name is
 * refused, then the camera is assigned to the school. The test checks the server record and that
 * the list, once resumed, shows the one camera left. The other tests check that an account with no
 * class sends nothing from the form, and that picking a class row hands the camera back with that
 * class's id.
 */
package com.syvitia.android.jboxipnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The teacher's unassigned jbox cameras: the prompt at start, the list, and assigning one to the school. */
@RunWith(RobolectricTestRunner.class)
public class JboxCameraTest {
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
    public void promptLeadsToTheListAndACameraIsAssigned() throws Exception {
        // A plain Activity is enough as the host that shows the prompt and starts the next screen.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new HandleJboxIpnc(main).checkNObelongIpnc();
        // The prompt is shown asynchronously, so the test waits until a dialog exists before
        // reading its message.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tips_ipnc_classes), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();

        // The controller is kept so the list can later be paused and resumed.
        ActivityController<SettingBoxIpncActivity> controller = Robolectric.buildActivity(SettingBoxIpncActivity.class, next).setup();
        SettingBoxIpncActivity list = controller.get();
        final ListView cameras = (ListView) list.findViewById(R.id.camera_listview);
        // The stub holds two unassigned cameras for this teacher, loaded asynchronously into the
        // list.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return cameras.getAdapter().getCount() == 2;
            }
        });
        assertEquals("大门口", rowText(cameras, 0));
        // Clicking row 0 opens the form filled with that camera's id and description.
        cameras.performItemClick(null, 0, 0);

        final SettingIpncMessageActivity form = Robolectric.buildActivity(SettingIpncMessageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("JB200001", ((EditText) form.findViewById(R.id.ed_cam_id)).getText().toString());
        EditText name = (EditText) form.findViewById(R.id.ed_cam_desc);
        assertEquals("大门口", name.getText().toString());

        // without a name the service refuses it, and the form stays for another try
        name.setText("");
        // The refusal arrives as a toast from the request, so the test waits for it instead of
        // checking at once.
        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "请输入相机的名称".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(form.isFinishing());

        name.setText("大门口摄像头");
        // Chooses school-level visibility before the second send.
        form.findViewById(R.id.radio_school).performClick();
        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The stored camera now has admin 1001, the new name, and a first authority at school
        // level with id 1.
        State.Camera camera = server.state().camera("JB200001");
        assertEquals(1001, camera.admin_id);
        assertEquals("大门口摄像头", camera.camera_name);
        assertEquals("school", camera.authorities.get(0).public_level);
        assertEquals("1", camera.authorities.get(0).authority_id);

        // back on the list, only the other camera is left
        controller.pause().resume();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return cameras.getAdapter().getCount() == 1;
            }
        });
        assertEquals("操场", rowText(cameras, 0));
        // The stub itself also reports a single unbound camera for the logged-in teacher's
        // account.
        assertEquals(1, server.state().unboundJboxCameras("13800000001").size());
    }

    @Test
    public void accountWithoutClassSendsNothing() {
        // Switches the session to an account that has no class.
        Backend.login("13800000003", "000000");
        // Built without an intent; the id and name fields are filled by hand below.
        SettingIpncMessageActivity form = Robolectric.buildActivity(SettingIpncMessageActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.ed_cam_id)).setText("JB200001");
        ((EditText) form.findViewById(R.id.ed_cam_desc)).setText("大门口");
        // no class to pick: no request and no progress dialog
        form.findViewById(R.id.bt_add_qycam_msg).performClick();
        // With no dialog shown at all, neither a progress dialog nor a request was started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aClassPickedForACameraIsHandedBack() {
        // Only the camera id is set; the class screen must keep it and add the class that is
        // picked.
        IpncInfo ipnc = new IpncInfo();
        ipnc.setCameraID("JB200001");
        SettingIpncClassActivity classes = Robolectric.buildActivity(SettingIpncClassActivity.class,
                new Intent().putExtra("box_ipnc", ipnc)).setup().get();
        ((ListView) classes.findViewById(R.id.lv_classes_list)).performItemClick(null, 1, 1);
        // Row 1 is the class with id 12, returned in the same box_ipnc extra along with the
        // original camera id.
        IpncInfo picked = (IpncInfo) shadowOf(classes).getResultIntent().getSerializableExtra("box_ipnc");
        assertEquals("JB200001", picked.getCameraID());
        assertEquals("12", picked.getClassID());
        assertTrue(classes.isFinishing());
    }

    /**
     * Builds the row view for a position fresh from the adapter and reads its description, so the
     * check does not depend on which rows the ListView has laid out.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_cam_desc))
                .getText().toString();
    }
}
