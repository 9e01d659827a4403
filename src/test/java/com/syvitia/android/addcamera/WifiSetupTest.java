/*
 * Drives both ways of putting a camera on the phone's Wi-Fi through their screens, against a
 * logged-in stub server. setUp makes the phone connected to a WPA network "home", with an open
 * network "My Net" also in the scan list. The radar test walks from the operate screen through the
 * network list to the radar form. It then puts a RecordingSocket into the MulticastSender
 * singleton by reflection and checks the datagrams recorded after confirm and back. The QR test
 * walks the start screen, network picker and password dialog, then decodes the shown bitmap with
 * ZXing and compares it with the intent extra.
 */
package com.syvitia.android.addcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.addcamera.qrcode.WIFIListSelectActivity;
import com.syvitia.android.addcamera.qrcode.WIFIQRCodeShowActivity;
import com.syvitia.android.addcamera.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.addcamera.wifi.SettingWIFIActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Putting a camera on the phone's Wi-Fi: by the multicast radar, or by a QR code the camera reads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiSetupTest.ScanOnRequestShadow.class)
public class WifiSetupTest {
    /** A scan, as on a device, ends later: its results come when the test sends SCAN_RESULTS. */
    @Implements(WifiManager.class)
    public static class ScanOnRequestShadow extends ShadowWifiManager {
        /**
         * Returns true and does nothing else, so a screen asking for a scan sees success while the
         * result list stays what setUp put into the shadow.
         */
        @Implementation
        @Override
        protected boolean startScan() {
            return true;
        }
    }

    /** Keeps what the radar sends, and sends nothing. */
    static class RecordingSocket extends DatagramSocket {
        final List<String> sent = new ArrayList<String>();

        RecordingSocket() throws SocketException {
            // A null SocketAddress gives an unbound socket, so the recorder takes no local port.
            super((SocketAddress) null);
        }

        @Override
        public synchronized void send(DatagramPacket p) {
            // Records instead of calling super, so no packet is sent; only the first getLength()
            // bytes of the buffer are the payload.
            sent.add(p.getAddress().getHostAddress() + ":" + p.getPort() + ":" + new String(p.getData(), 0, p.getLength()));
        }

        synchronized int count() {
            return sent.size();
        }

        /**
         * Returns the entries up to and including the first end marker (an address starting
         * "234.123.235."), or null while none has arrived; for a 32-character payload that is 2
         * start markers, 32 characters and 1 end marker, 35 entries in all.
         */
        synchronized List<String> firstBurst() {
            for (int i = 0; i < sent.size(); i++) {
                if (sent.get(i).startsWith("234.123.235.")) {
                    // Copies the range so later sends can't change the list the test checks.
                    return new ArrayList<String>(sent.subList(0, i + 1));
                }
            }
            return null;
        }
    }

    private StubServer server;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        wifi = (WifiManager) AppContext.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // The saved configuration holds the SSID in quotes, while the WifiInfo below gets it bare.
        home.SSID = "\"home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        // Uses the id returned by addNetwork, so the connection info points at the saved "home"
        // configuration.
        shadowOf(info).setNetworkId(wifi.addNetwork(home));
        shadowOf(wifi).setConnectionInfo(info);
        // Both tests click row 0 expecting "home" and row 1 expecting "My Net", so this order
        // matters.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("My Net", "00:11:22:33:44:66", "[ESS]", -70, 2437)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void radarSendsTheNetworkInMulticastAddresses() throws Exception {
        CamOperateActivity operate = Robolectric.buildActivity(CamOperateActivity.class).setup().get();
        operate.findViewById(R.id.operate_item_1).performClick();
        operate.findViewById(R.id.setting_item_1).performClick();
        // Robolectric only records started intents, so each next screen is built from the intent
        // taken off the previous screen's shadow.
        SettingWIFIActivity list = Robolectric.buildActivity(SettingWIFIActivity.class,
                shadowOf(operate).getNextStartedActivity()).setup().get();

        // only the network the phone is on can be sent
        ListView networks = (ListView) list.findViewById(R.id.lv_wifi_list);
        // Row 1, "My Net", isn't the network the phone is on, so it gets the toast and starts
        // nothing.
        clickRow(networks, 1);
        assertEquals(list.getString(R.string.wifi_connect_first), ShadowToast.getTextOfLatestToast());
        clickRow(networks, 0);
        Intent radarIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(CameraWiFiRadarActivity.class.getName(), radarIntent.getComponent().getClassName());

        RecordingSocket socket = new RecordingSocket();
        Field field = MulticastSender.class.getDeclaredField("mDatagramSocket");
        field.setAccessible(true);
        ((DatagramSocket) field.get(MulticastSender.GetInstance())).close();
        field.set(MulticastSender.GetInstance(), socket);

        // the form is built again as after a rotation
        CameraWiFiRadarActivity radar = Robolectric.buildActivity(CameraWiFiRadarActivity.class, radarIntent).setup()
                .recreate().get();
        assertEquals("home", ((EditText) radar.findViewById(R.id.ssid_et)).getText().toString());
        ((EditText) radar.findViewById(R.id.password_et)).setText("12345678");
        radar.findViewById(R.id.confirm).performClick();
        // Running the main looper lets confirm's posted work start the sender; the packets come
        // from another thread, so the loop polls for a full burst for up to 10 s in 20 ms steps.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        while (socket.firstBurst() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(socket.firstBurst());
        // back to the form stops the sending
        radar.findViewById(R.id.back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radar.findViewById(R.id.ssid_et).isShown());
        // Waits 500 ms for any send already under way, then checks that 300 ms later the count
        // hasn't grown.
        Thread.sleep(500);
        int sent = socket.count();
        Thread.sleep(300);
        assertEquals(sent, socket.count());

        // start marker twice, one address per Base64 char (position, code), end marker; port 8888, body "0"
        List<String> burst = socket.firstBurst();
        // The 22 bytes "home\n12345678\n10000389" make 8 Base64 groups, so the string is 32
        // characters long and the burst has 35 entries.
        String base64 = Base64.getEncoder().encodeToString("home\n12345678\n10000389".getBytes("UTF-8"));
        assertEquals(base64.length() + 3, burst.size());
        assertEquals("234.123.234." + base64.length() + ":8888:0", burst.get(0));
        assertEquals(burst.get(0), burst.get(1));
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < base64.length(); i++) {
            // Each character goes in the address "234.234.<position>.<code>"; the first character
            // of "aG9t…" is 'a', code 97, so its address is 234.234.0.97.
            String[] octets = burst.get(i + 2).split(":")[0].split("\\.");
            assertEquals("234.234." + i, octets[0] + "." + octets[1] + "." + octets[2]);
            chars.append((char) Integer.parseInt(octets[3]));
        }
        assertEquals("home\n12345678\n10000389", new String(Base64.getDecoder().decode(chars.toString()), "UTF-8"));
        assertEquals("234.123.235." + base64.length() + ":8888:0", burst.get(burst.size() - 1));
    }

    @Test
    public void qrCodeCarriesNetworkPasswordAndClass() throws Exception {
        WIFIQRCodeStartActivity start = Robolectric.buildActivity(WIFIQRCodeStartActivity.class).setup().get();
        start.findViewById(R.id.search_wifi_auto).performClick();
        WIFIListSelectActivity select = Robolectric.buildActivity(WIFIListSelectActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ListView networks = (ListView) select.findViewById(R.id.lv_wifi);
        // Both scan results from setUp are listed, including the open one.
        assertEquals(2, networks.getAdapter().getCount());

        // a name with a space can't go into the code
        clickRow(networks, 1);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(select.getString(R.string.wifi_spec_char_warning),
                ((TextView) warning.findViewById(R.id.tv_notice)).getText().toString());
        warning.findViewById(R.id.rl_confirm).performClick();

        clickRow(networks, 0);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText pwd = (EditText) input.findViewById(R.id.et_pwd);
        // Confirm stays disabled at 7 characters and is enabled at 8.
        pwd.setText("1234567");
        assertFalse(input.findViewById(R.id.tv_confirm).isEnabled());
        pwd.setText("12345678");
        assertTrue(input.findViewById(R.id.tv_confirm).isEnabled());
        input.findViewById(R.id.tv_confirm).performClick();

        Intent show = shadowOf(select).getNextStartedActivity();
        // The QR text holds the SSID "home" and the password "12345678" written together with no
        // separator.
        assertEquals("NJQY04080200home1234567811", show.getStringExtra("ssid_pwd_myuserid"));
        WIFIQRCodeShowActivity qr = Robolectric.buildActivity(WIFIQRCodeShowActivity.class, show).setup().get();
        // The label uses the full-width colon "：".
        assertEquals("WiFi：home", ((TextView) qr.findViewById(R.id.tv1)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // The ARGB pixels are turned into luminance and binarized so ZXing can decode them; the
        // result has to match the extra exactly.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("NJQY04080200home1234567811", new QRCodeReader().decode(image).getText());
    }

    private static void clickRow(ListView list, int position) {
        // Builds a new row view from the adapter and clicks it, using the position as the item id
        // as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
