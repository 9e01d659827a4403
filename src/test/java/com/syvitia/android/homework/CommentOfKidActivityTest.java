package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syvitia.android.Backend;
import com.syvitia.android.homework.object.Solution;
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

import java.util.concurrent.Callable;

/** Commenting a kid's solution with a score, as KidSolutionActivity opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentOfKidActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(Solution solution) {
        Intent intent = new Intent().putExtra("kid_solution", solution)
                .putExtra("kid_homework_id", 601).putExtra("kid_id", 301);
        return Robolectric.buildActivity(CommentOfKidActivity.class, intent).setup().get();
    }

    @Test
    public void commentAndScoreAreStored() throws Exception {
        final Activity screen = open(new Solution());
        ((EditText) screen.findViewById(R.id.et_input_comment)).setText("画得真好");
        ((RatingBar) screen.findViewById(R.id.ratingbar)).setRating(4);
        screen.findViewById(R.id.tv_setting).performClick();

        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("发布孩子的作业点评成功！", ShadowToast.getTextOfLatestToast());
        State.Solution stored = server.state().homework(601).solution(301);
        assertTrue(stored.is_commented);
        assertEquals("画得真好", stored.comment);
        assertEquals(4, stored.score);
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        Activity screen = open(new Solution());
        ((EditText) screen.findViewById(R.id.et_input_comment)).setText("  ");
        screen.findViewById(R.id.tv_setting).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入评论的内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(server.state().homework(601).solution(301).is_commented);
    }
}
