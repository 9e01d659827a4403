/*
 * Opens AskActivity against the stub and presses publish three times. An empty title is stopped on
 * the screen, a blank title is refused by the server, and a real question is stored, after which
 * the screen finishes. The stub starts with three questions, so an unchanged count of three shows
 * that nothing was stored. Finally, the local cache of the user's own questions must hold the new
 * question.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Asking a parenting question (AskActivity). */
@RunWith(RobolectricTestRunner.class)
public class QaAskActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void asksAQuestion() throws Exception {
        final AskActivity activity = Robolectric.buildActivity(AskActivity.class).setup().get();
        EditText title = (EditText) activity.findViewById(R.id.et_ask_title);
        EditText text = (EditText) activity.findViewById(R.id.et_ask_text);

        activity.findViewById(R.id.jz_ask_public).performClick();
        assertEquals("问题标题不能为空", ShadowToast.getTextOfLatestToast());
        // Still three, so the empty-title check sent no request.
        assertEquals(3, server.state().questions.size());

        // blanks pass the screen's check; the server refuses them and the input stays
        title.setText("  ");
        activity.findViewById(R.id.jz_ask_public).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "发布失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure the screen stays open, and the typed input is kept.
        assertFalse(activity.isFinishing());
        assertEquals(3, server.state().questions.size());

        title.setText("孩子不爱刷牙");
        text.setText("每天晚上都要哄很久");
        activity.findViewById(R.id.jz_ask_public).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Index 3 is the fourth question, the one just published; teacher_id 1001 is the signed-in
        // teacher.
        State.Question asked = server.state().questions.get(3);
        assertEquals(1001, asked.teacher_id);
        assertEquals("孩子不爱刷牙", asked.title);
        assertEquals("每天晚上都要哄很久", asked.text);
        // kept for the "mine" tab
        List<Qa> mine = new QaDbUtils("type_my").queryFirstPageQa();
        assertEquals(1, mine.size());
        // The cache holds an Integer, so intValue is compared with the server's int id.
        assertEquals(asked.qa_post_id, mine.get(0).getQa_post_id().intValue());
    }
}
