/*
 * Tests the self-update the main screen starts: the stub server offers a newer version and a
 * dialog shows it. Confirming downloads the package to a fixed file in the external cache. The
 * installer opens only when the package manager reads this app's package name and the installed
 * signature from that file. setUp gives the installed package one signature; packageReads sets
 * what the shadow package manager reports for the downloaded file. Further tests cover a forced
 * update, rejected downloads that are deleted with a toast, and no dialog when versions match.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The self-update: the server's newer version, the dialog, the download and the package check before installing. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {
    /**
     * The signature given to the installed app in setUp and to downloads expected to pass.
     */
    private static final Signature OURS = new Signature("308201a53082010ea003020102");
    private StubServer server;
    private Application app;
    /**
     * The download target; tests compare the installer's data path with it and check it is gone
     * after a rejection.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        app = RuntimeEnvironment.getApplication();
        apk = new File(ImageLoader.getExternalCacheDir(app), "download_apk/syvitia.apk");
        // the installed app is signed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {OURS};
    }

    @After
    public void tearDown() throws Exception {
        MainScreen.awaitBackgroundWork();
        server.stop();
    }

    /** What the device's package parser reads from the downloaded file. */
    private void packageReads(String packageName, Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[] {signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    /**
     * The update check runs in the background, so this waits for the dialog; find picks the update
     * dialog by its version text view.
     */
    private static Dialog updateDialog() throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return find() != null;
            }
        });
        return find();
    }

    private static Dialog find() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_update_version) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        final CaihongMainTabsActivity main = MainScreen.start().get();
        Dialog dialog = updateDialog();
        assertEquals("新版本号：1.1", text(dialog, R.id.tv_update_version));
        assertEquals("1. 家长群消息提醒\n2. 修复已知问题", text(dialog, R.id.tv_update_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_modify_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_update_tip).getVisibility());

        // Registered before confirming because the file is checked after the download ends.
        packageReads(app.getPackageName(), OURS);
        dialog.findViewById(R.id.tv_modify_sure).performClick();
        assertFalse(dialog.isShowing());
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // The installer intent views the downloaded file with the package MIME type, and the file
        // holds exactly the server's package bytes.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(server.state().version.packageBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // A forced upgrade hides cancel, shows the tip and ignores the back press.
        server.state().version.force_upgrade = true;
        MainScreen.start();
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_modify_cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_update_tip).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void onlyThisAppsPackageWithItsSignatureIsInstalled() throws Exception {
        final CaihongMainTabsActivity main = MainScreen.start().get();
        // another app's package, this app's package signed by someone else, and a file that is no package
        Object[][] downloads = {
                {"com.example.other", OURS}, {app.getPackageName(), new Signature("3082aaaa")}, {null, null}};
        for (int i = 0; i < downloads.length; i++) {
            // After round 0, a check is started again by hand; resetting the shown dialogs first
            // keeps find from returning the previous round's dialog.
            if (i > 0) {
                ShadowDialog.reset();
                main.new CheckUpdateTask().execute();
            }
            Dialog dialog = updateDialog();
            if (downloads[i][0] != null) {
                packageReads((String) downloads[i][0], (Signature) downloads[i][1]);
            }
            // Cleared so the await waits for this round's toast, not an earlier one.
            ShadowToast.reset();
            dialog.findViewById(R.id.tv_modify_sure).performClick();
            Backend.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals("下载APK文件失败！", ShadowToast.getTextOfLatestToast());
            // A rejected file is deleted and no installer is started.
            assertFalse(apk.exists());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void upToDateAppShowsNoDialog() throws Exception {
        // Equal to the installed version 1.0, so no update is offered.
        server.state().version.current_version = "1.0";
        CaihongMainTabsActivity main = MainScreen.start().get();
        // the start's own check runs first, on the same serial executor
        main.new CheckUpdateTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find());
    }
}
