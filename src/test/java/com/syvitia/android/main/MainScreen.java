package com.syvitia.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.syvitia.android.jboxipnc.HandleJboxIpnc;
import com.syvitia.android.service.WebSocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen as the device starts it: bound to the real push service. */
public final class MainScreen {
    private MainScreen() {}

    public static ActivityController<CaihongMainTabsActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), CaihongMainTabsActivity.class));
    }

    /**
     * Waits until the main screens' background work has ended (the jbox check's request 2 s after the start, the
     * version check, the download), so that none of it reaches the next test's server.
     */
    public static void awaitBackgroundWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (busy() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    private static boolean busy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(HandleJboxIpnc.class.getName())
                        || frame.getClassName().startsWith(CaihongMainTabsActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ActivityController<CaihongMainTabsActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class),
                Robolectric.buildService(WebSocketService.class).create().get().onBind(new Intent()));
        return Robolectric.buildActivity(CaihongMainTabsActivity.class, intent).setup();
    }
}
