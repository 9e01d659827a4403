/*
 * Tests the screen that binds a kid's card number to the clock-in machine, using a kid loaded
 * through Kids.listed against a logged-in stub server. Each run types a machine serial and a card
 * number, presses the confirm icon, and checks the toast, the bindings the stub recorded and
 * whether the screen finished. One serial and card are reused for two kids, so the stub accepts
 * the first binding and refuses the second.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.android.wifiSignIn.MeasureSignInActivity;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Binding a kid's card on the clock-in machine through the attendance service. */
@RunWith(RobolectricTestRunner.class)
public class MeasureSignInActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kids.listed loads and stores the class's kids first, then the chosen Kid travels in
     * "kids_info"; every call builds a new activity instance.
     */
    private MeasureSignInActivity open(long kidId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureSignInActivity.class)
                .putExtra("kids_info", Kids.listed(kidId));
        return Robolectric.buildActivity(MeasureSignInActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and presses the confirm icon, which is the only step that triggers a send.
     */
    private static void bind(MeasureSignInActivity activity, String serial, String card) {
        ((EditText) activity.findViewById(R.id.et_serial_num)).setText(serial);
        ((EditText) activity.findViewById(R.id.et_work_num)).setText(card);
        activity.findViewById(R.id.iv_sure).performClick();
    }

    /**
     * Binding replies arrive after the click, so this waits for the latest toast to match.
     */
    private static void awaitToast(final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void bindsAKidsCardOnTheMachine() throws Exception {
        MeasureSignInActivity activity = open(301);
        // no card number: nothing is sent, the machine's number is kept for next time
        bind(activity, "CH-0001", "");
        assertEquals("请输入正确的卡号！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().bindings.isEmpty());
        // A new screen instance is opened to show that the serial was saved outside the activity.
        activity = open(301);
        assertEquals("CH-0001", ((EditText) activity.findViewById(R.id.et_serial_num)).getText().toString());

        bind(activity, "CH-0001", "0001");
        awaitToast("绑定数据成功！");
        assertTrue(activity.isFinishing());
        // The stored binding carries the kid's id, the card number and a parent phone from the
        // stub's data for kid 301.
        State.Binding binding = server.state().bindings.get(0);
        assertEquals(301, binding.student_id);
        assertEquals("0001", binding.work_number);
        assertEquals("13900000501", binding.parent_phone);

        // another kid's card on the same machine is refused
        MeasureSignInActivity other = open(302);
        bind(other, "CH-0001", "0001");
        awaitToast("绑定数据失败！");
        assertFalse(other.isFinishing());
        // The refused attempt left the one earlier binding as the only one.
        assertEquals(1, server.state().bindings.size());
    }
}
