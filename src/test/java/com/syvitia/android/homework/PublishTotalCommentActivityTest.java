/*
 * Tests the total-comment screen for homework 601 against a stub backend started logged in for
 * each test. One test types a comment, sends it, waits for the screen to finish, and checks the
 * toast and the stored total comment. The other sends with the field empty and checks for the
 * prompt toast, that the screen stays open, and that the stored total comment is still null.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Writing the total comment of a homework that has none yet. */
@RunWith(RobolectricTestRunner.class)
public class PublishTotalCommentActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open() {
        // Homework 601 has no total comment in the stub at the start, as the empty-comment test
        // confirms.
        Intent intent = new Intent().putExtra("comment_homework_id", 601);
        return Robolectric.buildActivity(PublishTotalCommentActivity.class, intent).setup().get();
    }

    @Test
    public void totalCommentIsStored() throws Exception {
        final Activity screen = open();
        ((EditText) screen.findViewById(R.id.et_input_totalcomment)).setText("画得都很用心");
        screen.findViewById(R.id.tv_setting).performClick();

        // The screen finishes only after the server answers, so finishing marks a completed
        // upload.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("发布作业总评成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("画得都很用心", server.state().homework(601).total_comment);
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        Activity screen = open();
        screen.findViewById(R.id.tv_setting).performClick();
        // No finish is expected here, so there is nothing to poll for; a short sleep and a drained
        // main looper let queued work run before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入总评的内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Still null on the server, so the empty comment was never sent.
        assertNull(server.state().homework(601).total_comment);
    }
}
