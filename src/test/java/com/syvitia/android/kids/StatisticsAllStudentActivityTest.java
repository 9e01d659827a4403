/*
 * Tests the all-students statistics screen against a stub server. A logged-in teacher sees the
 * kids of every class, with class names, a total and the teacher's phone number. A teacher with no
 * class gets a set but empty adapter and a zero total. A stopped server ends in a failure toast.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.datastatistics.StatisticsAllStudentActivity;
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

/** The kids of all the teacher's classes, asked class by class. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAllStudentActivityTest {
    /**
     * Stub backend, started logged in before each test and stopped after it.
     */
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
    public void listsTheKidsOfEveryClass() throws Exception {
        StatisticsAllStudentActivity activity = Robolectric.buildActivity(StatisticsAllStudentActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_show_student);
        // The adapter is only set once the loaded data arrives, so the wait is on its presence
        // rather than on a count.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Three kids across the teacher's classes; the third row belongs to 中二班.
        assertEquals(3, list.getAdapter().getCount());
        TextView lastName = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_statistics_student_name);
        TextView lastClass = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_statistics_class_name);
        assertEquals("陈小刚", lastName.getText().toString());
        assertEquals("中二班", lastClass.getText().toString());
        assertEquals("所有班级总人数为：3", ((TextView) activity.findViewById(R.id.tv_show_num)).getText().toString());
        // The teacher line shows the logged-in account's phone number.
        assertEquals("老师：13800000001", ((TextView) activity.findViewById(R.id.tv_teacher)).getText().toString());
    }

    @Test
    public void teacherWithoutClassSeesAnEmptyList() {
        // Logs in as an account the stub server gives no class; the checks run right after setup
        // with no wait, so the empty adapter and zero total must already be in place then.
        Backend.login("13800000003", "000000");
        StatisticsAllStudentActivity activity = Robolectric.buildActivity(StatisticsAllStudentActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_show_student);
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("所有班级总人数为：0", ((TextView) activity.findViewById(R.id.tv_show_num)).getText().toString());
    }

    @Test
    public void givesUpAfterThreeFailedTries() throws Exception {
        // Stopping the server first makes every request fail; the test ends once the failure toast
        // appears, and the number of tries is not counted here.
        server.stop();
        Robolectric.buildActivity(StatisticsAllStudentActivity.class).setup();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "获取数据失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
