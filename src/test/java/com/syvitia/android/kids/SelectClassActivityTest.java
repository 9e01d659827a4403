/*
 * Opens the class picker in copy mode for kid 302 after Kids.listed has loaded and stored the
 * current class. The test picks the second class and waits for the screen to finish. The stub must
 * still hold kid 302 in class 11, and class 12 must gain a kid with the same name but another id.
 * The local database still holds the two stored kids afterward.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.SelectClassActivity;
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

/** Copying a kid into the teacher's other class keeps it in this one. */
@RunWith(RobolectricTestRunner.class)
public class SelectClassActivityTest {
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
    public void copiesAKidIntoAnotherClass() throws Exception {
        // Called only to load and store the current class's kids; the returned Kid is not used.
        Kids.listed(302);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectClassActivity.class)
                .putExtra("classes_operation_type", "copy_to_other_class").putExtra("kid_id", 302L);
        final SelectClassActivity activity = Robolectric.buildActivity(SelectClassActivity.class, intent).setup().get();
        assertEquals("复制到其他班级", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.lv_classes_list);
        // Position 1 picks the second of the teacher's classes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(11, server.state().kid(302).clase_id);
        // The copy is expected to be the second kid listed for class 12.
        State.Kid copy = server.state().kidsOf(12).get(1);
        assertEquals("刘小红", copy.name);
        assertNotEquals(302, copy.kid_id);
        // The copy adds no row to the local kids table.
        assertEquals(2, new KidRecordDbUtils().queryAllDatas().size());
    }
}
