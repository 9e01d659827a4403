package com.syvitia.android.schoolnotice;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.SendNoticeActivity;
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

import java.util.concurrent.Callable;

/** Publishing a notice to the current class. */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeActivityTest {
    private StubServer server;
    private ActivityController<SendNoticeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        controller = Robolectric.buildActivity(SendNoticeActivity.class).setup().visible();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Without content nothing is sent; with title and content the notice is stored for the class. */
    @Test
    public void publishesTheTextToTheClass() throws Exception {
        final SendNoticeActivity activity = controller.get();
        int before = server.state().notices.size();
        ((EditText) activity.findViewById(R.id.et_title)).setText("六一活动");
        activity.findViewById(R.id.send_notice).performClick();
        assertEquals("请输入通知的内容！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.state().notices.size());

        ((EditText) activity.findViewById(R.id.et_text)).setText("六一上午九点开始，\n请穿园服。");
        activity.findViewById(R.id.send_notice).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
        State.Notice sent = server.state().notices.get(before);
        assertEquals("六一活动", sent.title);
        assertEquals("六一上午九点开始，<br/>请穿园服。", sent.content);
        assertEquals(11, sent.clase_id);
        assertEquals(1001, sent.teacher_id);
    }
}
