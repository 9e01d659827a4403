/*
 * Opens MapBusActivity against the stub server and checks through the AMap view what the teacher
 * sees. This covers the first class's school bus list, the teacher's position or the location
 * error, and a tapped bus's stops for the current half of the day. It also covers that bus's live
 * marker, which a background poll keeps moving until the activity is destroyed. Replies arrive
 * asynchronously, so the helpers wait on toasts and marker titles with Backend.await. The last
 * test detects the poll by scanning thread stack traces for its runnable class.
 */
package com.syvitia.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.syvitia.android.AppContext;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The bus map: the school's buses, the teacher's position, a bus's route and its live position. */
@RunWith(RobolectricTestRunner.class)
public class MapBusActivityTest {
    private StubServer server;
    private ActivityController<MapBusActivity> controller;
    private MapBusActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        // This skips tests that opened no map, and tests that already destroyed it, such as
        // leavingTheMapEndsThePositionPoll.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Opens the map and waits for the bus list of the first class's school. */
    private ListView openMap() throws Exception {
        // setup() runs the activity up to resumed, which starts the bus list request; its outcome
        // is known only from the toast it shows.
        controller = Robolectric.buildActivity(MapBusActivity.class).setup();
        activity = controller.get();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // This must be the list-success toast, so an error toast fails here instead of in a later
        // assertion.
        assertEquals("获取校车列表成功", ShadowToast.getTextOfLatestToast());
        // The bus ListView is not looked up by id: it is the first child of the ll_list_bus
        // container.
        return (ListView) ((LinearLayout) activity.findViewById(R.id.ll_list_bus)).getChildAt(0);
    }

    private AMap map() {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /** The markers' titles, with the camera over the seed's route in Nanjing. */
    private List<String> markerTitles() {
        // getMapScreenMarkers returns only markers in view, so the camera is first centred over
        // the seed route at zoom 12 to bring every stop and the bus on screen.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.892, 118.82), 12));
        List<String> titles = new ArrayList<String>();
        for (Marker m : map().getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Waits until a marker with this title is on screen, then scans again to return it; it returns
     * null only if the marker disappeared between the two reads.
     */
    private Marker awaitMarker(final String title) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return markerTitles().contains(title);
            }
        });
        for (Marker m : map().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void showsTheSchoolsBusesAndTheTeachersPosition() throws Exception {
        ListView buses = openMap();
        // The list shows two plates, in the order of the seed records.
        assertEquals(2, buses.getAdapter().getCount());
        assertEquals("苏A1001", buses.getAdapter().getItem(0));
        assertEquals("苏A1002", buses.getAdapter().getItem(1));

        // The fix is handed straight to the activity as its AMapLocationListener and must appear
        // as the map's own location within 1e-6 degrees.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.8834);
        fix.setLongitude(118.8277);
        ((AMapLocationListener) activity).onLocationChanged(fix);
        assertEquals(31.8834, map().getMyLocation().getLatitude(), 1e-6);
        assertEquals(118.8277, map().getMyLocation().getLongitude(), 1e-6);

        // A fix with a nonzero error code makes the error text visible; the text starts with the
        // code and the error info, and startsWith allows more text after them.
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12);
        failed.setErrorInfo("缺少定位权限");
        ((AMapLocationListener) activity).onLocationChanged(failed);
        TextView err = (TextView) activity.findViewById(R.id.location_errInfo_text);
        assertEquals(View.VISIBLE, err.getVisibility());
        assertTrue(err.getText().toString().startsWith("定位失败,12: 缺少定位权限"));
    }

    @Test
    public void accountWithoutClassIsToldTheSchoolIsMissing() throws Exception {
        // Backend.login switches to another seeded account that has no class, so the activity
        // shows the missing-school toast instead of loading buses.
        Backend.login("13800000003", "000000");
        controller = Robolectric.buildActivity(MapBusActivity.class).setup();
        activity = controller.get();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("没有添加学校信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedBusShowsTheRouteOfThisHalfOfTheDayAndOnlyItsOwn() throws Exception {
        ListView buses = openMap();
        // The local clock's AM_PM value picks the expected route: three stops in the morning, two
        // in the afternoon.
        boolean am = new GregorianCalendar().get(Calendar.AM_PM) == Calendar.AM;
        shadowOf(buses).performItemClick(0);
        assertEquals("苏A1001", ((TextView) activity.findViewById(R.id.tv_bus_num)).getText().toString());
        final List<String> expected = am ? Arrays.asList("翠屏山站", "百家湖站", "阳光幼儿园") : Arrays.asList("阳光幼儿园", "翠屏山站");
        awaitMarker("苏A1001");
        // the route and the live position come by separate requests
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The marker count must exceed the stop count, so both the bus marker and every
                // stop are on the map; in the morning that is four markers.
                return markerTitles().size() > expected.size();
            }
        });
        List<String> stops = markerTitles();
        // Removing the bus's own title leaves only stop titles, which are compared in route order.
        stops.remove("苏A1001");
        assertEquals(expected, stops);

        // a bus with no route labels: the map is cleared and the teacher told which half is missing
        shadowOf(buses).performItemClick(1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // This waits until the latest toast is no longer the list-success text, meaning
                // the second bus's reply has shown its own message.
                return !"获取校车列表成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(am ? "该校车没有上午的路线" : "该校车没有下午的路线", ShadowToast.getTextOfLatestToast());
        // No marker is left at all, not even the first bus's live marker or its stops.
        assertEquals(new ArrayList<String>(), markerTitles());
    }

    @Test
    public void tappedBusIsFollowedAtItsLivePosition() throws Exception {
        shadowOf(openMap()).performItemClick(0);
        Marker bus = awaitMarker("苏A1001");
        // The seeded position of the first bus; its snippet is the address, a line break, then
        // time and phone separated by two spaces, and its info window is open.
        assertEquals(31.894, bus.getPosition().latitude, 1e-6);
        assertEquals(118.818, bus.getPosition().longitude, 1e-6);
        assertEquals("江宁区双龙大道\n2024-03-01 07:40:00  13900001111", bus.getSnippet());
        assertTrue(bus.isInfoWindowShown());

        // the bus moves on: the poll's next round, 15 s later, moves its one marker there
        synchronized (server.state()) {
            for (State.MapTable table : server.state().map_tables) {
                for (Map<String, String> record : table.datas) {
                    if ("苏A1001".equals(record.get("_name"))) {
                        record.put("_location", "118.822000,31.890000");
                    }
                }
            }
        }
        // This waits up to 20 s, longer than one poll round, until the latitude falls to the new
        // 31.890, and reads the marker again on each pass.
        long end = System.currentTimeMillis() + 20000;
        while (bus.getPosition().latitude > 31.8901 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            bus = awaitMarker("苏A1001");
        }
        assertEquals(31.890, bus.getPosition().latitude, 1e-6);
        // Exactly one marker has the bus's title: each poll round moves the marker rather than
        // adding another.
        assertEquals(1, Collections.frequency(markerTitles(), "苏A1001"));
    }

    @Test
    public void leavingTheMapEndsThePositionPoll() throws Exception {
        shadowOf(openMap()).performItemClick(0);
        awaitMarker("苏A1001");
        controller.pause().stop().destroy();
        // the poll sleeps 15 s between rounds; then its thread leaves the app's shared pool
        long end = System.currentTimeMillis() + 20000;
        // polling() stays true while any thread still runs the poll runnable; the loop gives it up
        // to 20 s to end.
        while (polling() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertFalse(polling());
    }

    private static boolean polling() {
        // Thread.getAllStackTraces covers every live thread; a frame matches by the suffix of the
        // inner class name, so a pool thread that no longer runs the runnable does not count.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().endsWith("MapBusActivity$GetLocationMsgRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }
}
