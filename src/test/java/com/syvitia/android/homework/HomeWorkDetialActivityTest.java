/*
 * Opens the homework detail screen for a homework id against a logged-in stub server, and treats a
 * filled-in teacher name as the sign that loading is done. The first test checks the finished and
 * unfinished tabs. Both fill one ListView, and only a finished kid's row opens the solution
 * screen, with the homework and kid ids. The second test checks the setting button: when a total
 * comment exists (602) it shows the comment, whose own button leads to editing, and when none
 * exists (601) it goes straight to writing one.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** One homework: who finished it, a finished kid's solution, and its total comment. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkDetialActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity open(int homeworkId) throws Exception {
        Intent intent = new Intent().putExtra("homework_id", homeworkId);
        final Activity screen = Robolectric.buildActivity(HomeWorkDetialActivity.class, intent).setup().get();
        // The teacher name starts empty and is set only from the loaded data, so waiting for text
        // waits for the load.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.tv_teacher_name).length() > 0;
            }
        });
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String kid(ListView list, int row) {
        // Builds a fresh row view from the adapter instead of reading laid-out children.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_kid_name)).getText().toString();
    }

    @Test
    public void finishedAndUnfinishedKidsAreSplitAndOnlyFinishedOnesOpen() throws Exception {
        Activity screen = open(601);
        assertEquals("王老师", text(screen, R.id.tv_teacher_name));
        assertEquals("已完成（1）", text(screen, R.id.tv_title_finish));
        assertEquals("未完成（1）", text(screen, R.id.tv_title_unfinish));
        ListView kids = (ListView) screen.findViewById(R.id.listview_finish_status);
        assertEquals(1, kids.getAdapter().getCount());
        assertEquals("张小明", kid(kids, 0));

        // The unfinished tab swaps the contents of the same ListView, so row 0 is now the other
        // kid.
        screen.findViewById(R.id.rl_title_unfinish).performClick();
        assertEquals("刘小红", kid(kids, 0));
        // Clicking an unfinished kid starts no activity.
        kids.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.rl_title_finish).performClick();
        kids.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KidSolutionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(601, next.getIntExtra("homework_id", 0));
        // 301 is the stub's kid id for the finished kid, 张小明.
        assertEquals(301, next.getIntExtra("kid_id", 0));
    }

    @Test
    public void totalCommentIsReadOrWritten() throws Exception {
        Activity screen = open(602);
        screen.findViewById(R.id.tv_setting).performClick();
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentOfWholeActivity.class.getName(), read.getComponent().getClassName());
        Activity whole = Robolectric.buildActivity(CommentOfWholeActivity.class, read).setup().get();
        assertEquals("李老师", text(whole, R.id.tv_commenter_name));
        assertEquals("大家都数得很认真。", text(whole, R.id.tv_comment_content));
        whole.findViewById(R.id.tv_setting).performClick();
        Intent edit = shadowOf(whole).getNextStartedActivity();
        assertEquals(PublishTotalCommentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(602, edit.getIntExtra("comment_homework_id", 0));

        // Homework 601 has no total comment, so the same button goes straight to the publish
        // screen.
        Activity none = open(601);
        none.findViewById(R.id.tv_setting).performClick();
        Intent write = shadowOf(none).getNextStartedActivity();
        assertEquals(PublishTotalCommentActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(601, write.getIntExtra("comment_homework_id", 0));
    }
}
