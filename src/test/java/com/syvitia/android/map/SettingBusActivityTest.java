/*
 * Reaches SettingBusActivity the way the app does: it opens the bus map, clicks the map's setting
 * button and starts the captured intent, pausing and stopping the map meanwhile. The tests then
 * add and delete buses through the screen and check the stub's bus table in its state; the table
 * holds three records while the list shows two rows. Adding passes through validation toasts,
 * deleting through a confirmation dialog, and after an add the restarted map must list the new
 * bus.
 */
package com.syvitia.android.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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

import java.util.Map;
import java.util.concurrent.Callable;

/** Adding and deleting the school's buses, opened from the bus map's setting button. */
@RunWith(RobolectricTestRunner.class)
public class SettingBusActivityTest {
    private StubServer server;
    private ActivityController<MapBusActivity> map;
    private ActivityController<SettingBusActivity> settings;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        map = Robolectric.buildActivity(MapBusActivity.class).setup();
        // Waiting for the map's first toast ensures its bus list load has finished before the map
        // is left.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        map.get().findViewById(R.id.map_bus_setting).performClick();
        // The settings screen is built from the exact intent the map's click started.
        Intent next = shadowOf(map.get()).getNextStartedActivity();
        // The map is paused and stopped, not destroyed, so the add test can restart it; tearDown
        // destroys it.
        map.pause().stop();
        settings = Robolectric.buildActivity(SettingBusActivity.class, next).setup();
        awaitRows(2);
    }

    @After
    public void tearDown() {
        // The add test may already have destroyed the settings screen.
        if (!settings.get().isDestroyed()) {
            settings.pause().stop().destroy();
        }
        map.destroy();
        server.stop();
    }

    private ListView list() {
        return (ListView) settings.get().findViewById(R.id.lv_school_bus);
    }

    private void awaitRows(final int n) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list().getAdapter() != null && list().getAdapter().getCount() == n;
            }
        });
    }

    private void add(String busNumber) {
        ((EditText) settings.get().findViewById(R.id.tv_car_num)).setText(busNumber);
        settings.get().findViewById(R.id.tv_sure).performClick();
    }

    private int buses() {
        // This counts records in the stub's table, not list rows: three before any change.
        return server.state().mapTable("YOUR_BUS_TABLE_ID").datas.size();
    }

    @Test
    public void addsABusNumberThatTheMapThenLists() throws Exception {
        // An empty plate and an existing plate are each refused with a toast, and the table stays
        // at three records.
        add("");
        assertEquals("请输入校车车牌号", ShadowToast.getTextOfLatestToast());
        add("苏A1001");
        assertEquals("该校车已经存在！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, buses());

        add("苏A1003");
        awaitRows(3);
        assertEquals("添加校车成功", ShadowToast.getTextOfLatestToast());
        // The new record is appended at index 3. Its school_id, _name and _location come from the
        // school, not from the input, and the location is longitude first.
        Map<String, String> added = server.state().mapTable("YOUR_BUS_TABLE_ID").datas.get(3);
        assertEquals("苏A1003", added.get("bus_number"));
        assertEquals("1", added.get("school_id"));
        assertEquals("阳光幼儿园", added.get("_name"));
        assertEquals("118.827707,31.883435", added.get("_location"));

        settings.pause().stop().destroy();
        // Back in the foreground, the map reloads its bus list, which now has three plates with
        // the new one last.
        map.restart().resume();
        final ListView buses = (ListView) ((LinearLayout) map.get().findViewById(R.id.ll_list_bus)).getChildAt(0);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return buses.getAdapter().getCount() == 3;
            }
        });
        assertEquals("苏A1003", buses.getAdapter().getItem(2));
    }

    @Test
    public void deletesABusAfterConfirmation() throws Exception {
        // populateItems builds the row views so getChildAt(0) returns a view.
        shadowOf(list()).populateItems();
        list().getChildAt(0).findViewById(R.id.ib_bus_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling leaves both the stub's table and the list as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, buses());
        assertEquals(2, list().getAdapter().getCount());

        list().getChildAt(0).findViewById(R.id.ib_bus_delete).performClick();
        // Confirming deletes the first bus; after the reply the list has one row and the table two
        // records, with the second plate now first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRows(1);
        assertEquals("删除校车成功", ShadowToast.getTextOfLatestToast());
        assertEquals("苏A1002", ((Bus) list().getAdapter().getItem(0)).getbus_number());
        assertEquals(2, buses());
        assertEquals("苏A1002", server.state().mapTable("YOUR_BUS_TABLE_ID").datas.get(0).get("bus_number"));
    }
}
