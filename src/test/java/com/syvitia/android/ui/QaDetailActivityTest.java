/*
 * Opens QaDetailActivity with a qa_id and waits until the list shows the question row followed by
 * its answers, then checks the fields in those rows. A second screen is then opened with an id the
 * stub does not have, and the test waits for the not-found toast.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.teacher.R;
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

/** A question and its answers (QaDetailActivity, extra qa_id). */
@RunWith(RobolectricTestRunner.class)
public class QaDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static QaDetailActivity open(int qaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QaDetailActivity.class).putExtra("qa_id", qaId);
        return Robolectric.buildActivity(QaDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheQuestionAndItsAnswers() throws Exception {
        final QaDetailActivity activity = open(8101);
        final ListView list = (ListView) activity.findViewById(R.id.jz_lv_qadetail);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows: the question at 0 and its two answers at 1 and 2, matching the
                // counter checked below.
                return list.getCount() == 3;
            }
        });
        View question = list.getAdapter().getView(0, null, list);
        assertEquals("孩子午睡总是哭怎么办", ((TextView) question.findViewById(R.id.jz_tv_qa_title)).getText().toString());
        assertEquals("李老师", ((TextView) question.findViewById(R.id.jz_tv_poster)).getText().toString());
        assertEquals("2个回答", ((TextView) question.findViewById(R.id.jz_tv_counter)).getText().toString());
        // The item at position 1 is a Qa whose poster is the first answerer.
        assertEquals("周医生", ((Qa) list.getItemAtPosition(1)).getPost_by());
        // Position 2 is the second answer; its row shows the answerer's name and the answer text.
        View answer = list.getAdapter().getView(2, null, list);
        assertEquals("吴老师", ((TextView) answer.findViewById(R.id.jz_tv_answer_name)).getText().toString());
        assertEquals("午睡前讲个短故事，慢慢建立习惯。",
                ((TextView) answer.findViewById(R.id.jz_tv_qa_content)).getText().toString());

        // Opens a second screen for an id the stub lacks; only its toast is checked.
        open(9999);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "这个问题不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
