/*
 * Checks that AppContext.sendBroadcast reaches a BaseActivity only for an action it registered,
 * and only while it lives. Screen registers just "notice_delete" and records the action, code and
 * bundle of the last onReceive. The test sends one matching and one non-matching broadcast and
 * runs the main looper so delivery happens. It checks the recorded values, then destroys the
 * screen and sends again to see that nothing arrives.
 */
package com.syvitia.android.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.syvitia.android.AppContext;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A broadcast sent through AppContext reaches a screen that registered its action. */
@RunWith(RobolectricTestRunner.class)
public class DataBroadcastTest {

    public static class Screen extends BaseActivity {
        String action;
        int code;
        Bundle data;

        /**
         * Only "notice_delete" is in the filter, so the "album_delete" broadcast sent after it
         * must not overwrite the recorded values.
         */
        @Override protected void setBroadcastFilter(IntentFilter filter) { filter.addAction("notice_delete"); }
        @Override protected int getLayoutId() { return 0; }
        @Override protected void initData(Bundle savedInstanceState) {}
        @Override protected void initTitle() {}
        /**
         * Returning true makes BaseActivity register the receiver with the filter above.
         */
        @Override protected boolean registerReceiver() { return true; }

        @Override
        public void onReceive(String action, int code, Bundle data) {
            // Calls super first so the base class's handling still runs before the fields are
            // recorded.
            super.onReceive(action, code, data);
            this.action = action;
            this.code = code;
            this.data = data;
        }
    }

    @Test
    public void registeredScreenGetsActionCodeAndBundleUntilDestroyed() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        ResultHandler result = new ResultHandler();
        result.message = "deleted";
        Bundle bundle = new Bundle();
        bundle.putSerializable("notify_delete", result);

        AppContext.getInstance().sendBroadcast("notice_delete", 1048581, bundle);
        AppContext.getInstance().sendBroadcast("album_delete", 1048581);
        // Delivery goes through the main looper, so nothing is recorded until it is run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("notice_delete", screen.action);
        assertEquals(1048581, screen.code);
        assertEquals("deleted", ((ResultHandler) screen.data.getSerializable("notify_delete")).message);

        controller.pause().stop().destroy();
        // Cleared, so a null after the next broadcast shows that the destroyed screen received
        // nothing.
        screen.action = null;
        AppContext.getInstance().sendBroadcast("notice_delete", 1048580, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.action);
    }
}
