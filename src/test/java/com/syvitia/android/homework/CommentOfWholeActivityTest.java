package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reading a homework's total comment, and going on to rewrite it. */
@RunWith(RobolectricTestRunner.class)
public class CommentOfWholeActivityTest {

    @Test
    public void showsTheCommentAndOpensTheEditor() {
        Intent intent = new Intent().putExtra("homework_teacher_avater", "")
                .putExtra("homework_teacher_name", "李老师")
                .putExtra("total_comment", "大家都数得很认真。")
                .putExtra("homework_id", 602);
        Activity screen = Robolectric.buildActivity(CommentOfWholeActivity.class, intent).setup().get();
        assertEquals("李老师", ((TextView) screen.findViewById(R.id.tv_commenter_name)).getText().toString());
        assertEquals("大家都数得很认真。", ((TextView) screen.findViewById(R.id.tv_comment_content)).getText().toString());

        screen.findViewById(R.id.tv_setting).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PublishTotalCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(602, next.getIntExtra("comment_homework_id", 0));
        assertTrue(screen.isFinishing());
    }
}
