/*
 * Drives a kid's solution screen and its comment screen against a stub backend that is started
 * logged in before the test and stopped after it. The solution for homework 601 and kid 301 is
 * loaded first. The comment screen is then opened from the intent the solution screen started. A
 * send with empty text is refused, and a send with text and four stars is stored on the server.
 * The comment screen's result is handed back to the solution screen, whose next comment intent
 * must carry a solution marked commented, and that intent opens the comment screen in read-only
 * form.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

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

/** A kid's solution, commented with a score (not without text), then read back. */
@RunWith(RobolectricTestRunner.class)
public class KidSolutionActivityTest {
    /**
     * Stub backend for the test; its state is read after each send to check what actually reached
     * the server.
     */
    private StubServer server;
    /**
     * A field rather than a local because it is assigned inside an anonymous Callable, which can
     * only read effectively final locals; it ends up holding the last intent the solution screen
     * started.
     */
    private Intent toRead;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a view's text as a String; the cast fails if the id does not name a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void solutionIsCommentedWithWholeStarsAndReadBack() throws Exception {
        Intent intent = new Intent().putExtra("homework_id", 601).putExtra("kid_id", 301);
        final Activity solution = Robolectric.buildActivity(KidSolutionActivity.class, intent).setup().get();
        // The solution loads asynchronously, so the test waits for the kid's name before checking
        // the content text.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(solution, R.id.tv_kid_name).equals("张小明");
            }
        });
        assertEquals("我画了爸爸妈妈和我。", text(solution, R.id.tv_solution_content));

        solution.findViewById(R.id.tv_setting).performClick();
        // The intent is kept so the comment screen can be built from it and so receiveResult can
        // later match it to this request.
        Intent toComment = shadowOf(solution).getNextStartedActivityForResult().intent;
        final Activity comment = Robolectric.buildActivity(CommentOfKidActivity.class, toComment).setup().get();
        // First send with the text field still empty: a toast is expected and the screen must stay
        // open.
        comment.findViewById(R.id.tv_setting).performClick();
        assertEquals("请输入评论的内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        ((EditText) comment.findViewById(R.id.et_input_comment)).setText("画得真好");
        ((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
        // Second send with text and rating set; the screen finishes only once the server has
        // answered, so finishing is what the test waits on.
        comment.findViewById(R.id.tv_setting).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        });
        assertEquals("发布孩子的作业点评成功！", ShadowToast.getTextOfLatestToast());
        // Looks up what the stub stored for homework 601 and kid 301.
        State.Solution stored = server.state().homework(601).solution(301);
        assertEquals("画得真好", stored.comment);
        assertEquals(4, stored.score);

        // Hands the comment screen's result code and data back to the solution screen, as Android
        // does when the started activity returns.
        shadowOf(solution).receiveResult(toComment, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        // The refresh after the result is asynchronous, so each poll clicks the settings button
        // again and inspects the newly started intent until its serialized Solution has
        // is_commented set.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                solution.findViewById(R.id.tv_setting).performClick();
                toRead = shadowOf(solution).getNextStartedActivityForResult().intent;
                return ((Solution) toRead.getSerializableExtra("kid_solution")).is_commented;
            }
        });
        Activity read = Robolectric.buildActivity(CommentOfKidActivity.class, toRead).setup().get();
        // A delta of zero demands exactly 4 stars, the whole stars set before sending.
        assertEquals(4f, ((RatingBar) read.findViewById(R.id.ratingbar_show)).getRating(), 0f);
        assertEquals("画得真好", text(read, R.id.comment_content));
        // In read mode the send button must not be visible.
        assertTrue(read.findViewById(R.id.tv_setting).getVisibility() != View.VISIBLE);
    }
}
