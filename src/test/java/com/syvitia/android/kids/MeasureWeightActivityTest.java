/*
 * Tests the weight screen with Bluetooth LE switched on through Robolectric shadows. Scan records
 * built by advertisement are handed straight to every registered LeScanCallback, so no real scan
 * runs. The first test follows the whole path: the prompt shown while no scale is known, a reading
 * shown and remembered in shared preferences, the save to the stub server, and the weight
 * calendar. The second test feeds records the screen must ignore before it feeds a valid one.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CalendarWeightActivity;
import com.syvitia.android.ui.MeasureWeightActivity;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Weighing a kid on the Bluetooth LE scale, whose advertisements come in through the Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class MeasureWeightActivityTest {
    private StubServer server;
    private MeasureWeightActivity activity;
    /**
     * One remote device object stands for the scale and is passed to every callback.
     */
    private BluetoothDevice scale;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        // The feature flag and the enabled adapter are set before the activity is built, because
        // setup runs its create, start and resume.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        scale = adapter.getRemoteDevice("C8:FD:19:00:00:01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureWeightActivity.class)
                .putExtra("kids_info", Kids.listed(301));
        activity = Robolectric.buildActivity(MeasureWeightActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A scale's advertisement: flags, its name, then manufacturer data (AD type 0xFF at byte 22) with the weight
     * in tenths of a kg (bytes 23-24, big-endian), a status byte and the sum of those three.
     */
    private static byte[] advertisement(int tenths, int status) {
        // 31 bytes is the legacy BLE advertising payload size; bytes 27 to 30 stay zero.
        byte[] record = new byte[31];
        // A flags structure, then a complete-local-name header whose length 0x11 covers its type
        // byte plus the 16 name bytes that follow.
        byte[] head = {0x02, 0x01, 0x06, 0x11, 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        // The 16 ASCII name bytes fill indices 5 to 20.
        byte[] name = "Kid Scale 000001".getBytes();
        System.arraycopy(name, 0, record, 5, name.length);
        // Length 9 covers the type byte at 22 and the data bytes 23 to 30.
        record[21] = 0x09;
        record[22] = (byte) 0xFF;
        // 263 gives high byte 0x01 and low byte 0x07; 500 gives 0x01 and 0xF4.
        record[23] = (byte) (tenths >> 8);
        record[24] = (byte) tenths;
        record[25] = (byte) status;
        // The bytes are signed, so the int sum is cast back to a byte and keeps its low 8 bits;
        // for 263 with status 0x01 it is 0x01 + 0x07 + 0x01 = 0x09.
        record[26] = (byte) (record[23] + record[24] + record[25]);
        return record;
    }

    private void advertise(byte[] record) {
        // Calls every registered scan callback directly on the test thread with a fixed RSSI of
        // -60.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(scale, -60, record);
        }
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.weight)).getText().toString();
    }

    @Test
    public void weighsAKidAndSavesTheWeight() throws Exception {
        // Before any record arrives, the screen shows the kid's name and 0.0.
        assertEquals("张小明的体重\n0.0 公斤", shown());
        // no scale has been seen yet: the vendor can be called
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(buy.isShowing());
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted after the button click; the loop then skips
        // any other started activities until it reaches the dial intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_DIAL.equals(dial.getAction())) {
            dial = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("tel:4000000000", dial.getDataString());

        // nothing read yet: nothing to save
        activity.findViewById(R.id.save_weight).performClick();
        // Saving with no reading shows this toast.
        assertEquals("还没有称到体重，请让孩子站上体重秤", ShadowToast.getTextOfLatestToast());

        // 26.3 kg: the tenths are divided once, so no float error creeps in
        advertise(advertisement(263, 0x01));
        assertEquals("张小明的体重\n26.3 公斤", shown());
        // Reading a valid record also sets has_weight_devices, the flag that counts a scale as
        // seen.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("homeworkarticle", Context.MODE_PRIVATE)
                .getBoolean("has_weight_devices", false));
        activity.findViewById(R.id.save_weight).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "体重已保存".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The stub stores the saved weight as the string "26.3".
        List<State.Measure> weights = server.state().measures(301, "weight");
        assertEquals(1, weights.size());
        assertEquals("26.3", weights.get(0).value);

        // The calendar button passes the kid id 301 and the class id 11.
        activity.findViewById(R.id.check_weight).performClick();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarWeightActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(301L, calendar.getLongExtra("kid_id", 0));
        assertEquals(11, calendar.getIntExtra("class_id", 0));
    }

    @Test
    public void onlyWholeCheckedScalePacketsAreRead() throws Exception {
        // Weight 500 tenths with status 0x10, shown as 50.0.
        byte[] good = advertisement(500, 0x10);
        // Cut to 27 bytes, the record ends right after the checksum byte, and the screen must
        // still ignore it.
        byte[] shortRecord = new byte[27];
        System.arraycopy(good, 0, shortRecord, 0, 27);
        advertise(shortRecord);
        byte[] otherType = advertisement(500, 0x10);
        // 0x16 replaces the 0xFF manufacturer-data type.
        otherType[22] = 0x16;
        advertise(otherType);
        byte[] badSum = advertisement(500, 0x10);
        // A checksum off by one.
        badSum[26]++;
        advertise(badSum);
        assertEquals("张小明的体重\n0.0 公斤", shown());
        // Rejected records do not set the flag, so they do not count as a scale seen.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("homeworkarticle", Context.MODE_PRIVATE)
                .getBoolean("has_weight_devices", false));

        // 0x01 + 0xF4 + 0x10 wraps past a byte: the sum compared is 0x05
        assertEquals(0x05, good[26]);
        advertise(good);
        assertEquals("张小明的体重\n50.0 公斤", shown());
        // Once a valid record arrives, the no-scale dialog is no longer showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
