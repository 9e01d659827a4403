/*
 * Tests the school tab's grid on the main screen. It must show six cells in a fixed order, each
 * with its label, and a click on each must start its own activity.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumWallActivity;
import com.syvitia.android.Backend;
import com.syvitia.android.homework.HomeWorkListActivity;
import com.syvitia.android.map.MapBusActivity;
import com.syvitia.android.schoolnotice.NotifyActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CPMagicBoxActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school tab's grid: six cells, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentTest {
    /**
     * Stub backend, started logged in by setUp and stopped by tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() throws Exception {
        // Background work from the main screen ends before the server stops.
        MainScreen.awaitBackgroundWork();
        server.stop();
    }

    @Test
    public void eachCellOpensItsScreen() throws Exception {
        CaihongMainTabsActivity main = MainScreen.start().get();
        GridView grid = (GridView) main.findViewById(R.id.gv_school_content);
        String[] names = {"视频直播", "校车定位", "家庭作业", "校园公告", "照片墙", "家长群"};
        Class<?>[] screens = {SchoolVideoActivity.class, MapBusActivity.class, HomeWorkListActivity.class,
                NotifyActivity.class, AlbumWallActivity.class, CPMagicBoxActivity.class};
        // Counting laid-out children requires all six cells to be on screen at once.
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
            // The click passes the position again as the id; getNextStartedActivity consumes the
            // started intent, so each round reads only its own.
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
