/*
 * Robolectric tests for the teacher tab of SchoolVideoActivity, run against a StubServer that
 * starts already logged in. setUp opens that tab, runs the queued main-thread work, and waits for
 * the two stub rooms to load. The rooms, awaitRooms and room helpers read the rows through the
 * header-wrapped adapter. Robolectric only records the screens an activity starts. Each test
 * therefore builds the next screen itself from the captured intent: the room form, then the push
 * settings, then the streaming screen. tearDown stops the server, so each test gets a fresh one.
 */
package com.syvitia.android.schoolvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.schoolvideo.teacherlive.AddTeacherLiveActivity;
import com.syvitia.android.schoolvideo.teacherlive.SetPushLiveActivity;
import com.syvitia.android.schoolvideo.teacherlive.StreamingActivity;
import com.syvitia.android.schoolvideo.teacherlive.TeacherLiveEntity;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** School video, tab 1: the live rooms of the teacher's school, making one, and going live in one. */
@RunWith(RobolectricTestRunner.class)
public class TeacherLiveTest {
    private StubServer server;
    private SchoolVideoActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        activity = Robolectric.buildActivity(SchoolVideoActivity.class).setup().get();
        // Tapping the teacher title switches tabs. Idling the main looper lets the posted work run
        // before the list view is looked up.
        activity.findViewById(R.id.rl_title_teacher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-to-refresh widget wraps the real ListView. Its adapter is a
        // HeaderViewListAdapter, which is why rooms() unwraps it.
        list = ((PullToRefreshListView) activity.findViewById(R.id.lv_teacher_live)).getRefreshableView();
        // The stub data holds two rooms, tl-1 and tl-2. Every test may rely on both being in the
        // adapter once setUp returns.
        awaitRooms(2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListAdapter rooms() {
        // Unwrapping makes indices count rooms only. Without it, index 0 would be the
        // pull-to-refresh header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private void awaitRooms(final int n) throws Exception {
        // The condition rereads the adapter on every call, so it sees rooms that arrive after the
        // request returns.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return rooms().getCount() == n;
            }
        });
    }

    /**
     * This is a linear search by entity id and returns -1 when no row matches. For example, after
     * tl-1 is deleted, room("tl-1") gives -1, which the delete test asserts.
     */
    private int room(String id) {
        for (int i = 0; i < rooms().getCount(); i++) {
            if (((TeacherLiveEntity) rooms().getItem(i)).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsTheSchoolRoomsAndDeletesTheTeachersOwn() throws Exception {
        // Passing a null convertView makes the adapter inflate a fresh row for each call.
        View mine = rooms().getView(room("tl-1"), null, list);
        View others = rooms().getView(room("tl-2"), null, list);
        assertEquals("尚未开始", ((TextView) mine.findViewById(R.id.iv_live_status)).getText().toString());
        assertEquals("直播中", ((TextView) others.findViewById(R.id.iv_live_status)).getText().toString());
        assertEquals(View.GONE, others.findViewById(R.id.iv_live_delete).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_live_delete).getVisibility());
        // a row of the teacher's own room, reused for another's, no longer offers to delete
        View reused = rooms().getView(room("tl-2"), rooms().getView(room("tl-1"), null, list), list);
        assertEquals(View.GONE, reused.findViewById(R.id.iv_live_delete).getVisibility());

        mine.findViewById(R.id.iv_live_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog exists only after the click's posted work runs, hence the idle just
        // before.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRooms(1);
        assertEquals(-1, room("tl-1"));
        // The deletion is checked on the server state as well as in the list, so a local-only
        // removal would fail.
        assertEquals(null, server.state().liveRoom("tl-1"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsARoomForAClass() throws Exception {
        activity.findViewById(R.id.add_device).performClick();
        // The started intent is captured, not launched; the form is built from it so that it gets
        // the same extras.
        Intent add = shadowOf(activity).getNextStartedActivity();
        final AddTeacherLiveActivity form = Robolectric.buildActivity(AddTeacherLiveActivity.class, add).setup().get();

        // no name yet: nothing is sent
        form.findViewById(R.id.btn_teacherlive_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入直播名称！", ShadowToast.getTextOfLatestToast());
        // Still two rooms on the server, so the empty-name tap sent no create request.
        assertEquals(2, server.state().live_rooms.size());

        ((EditText) form.findViewById(R.id.et_name_text)).setText("中二班手工课");
        form.findViewById(R.id.rl_teacherlive_class).performClick();
        Dialog classes = ShadowDialog.getLatestDialog();
        ListView names = (ListView) classes.findViewById(R.id.lv_class_list);
        for (int i = 0; i < names.getCount(); i++) {
            if ("中二班".equals(names.getItemAtPosition(i))) {
                // A null view is enough for the item click. The loop clicks every row whose item
                // equals the class name.
                names.performItemClick(null, i, 0);
            }
        }
        // Only the sure button copies the chosen class into the form's label, which the next
        // assertion reads.
        classes.findViewById(R.id.tv_modify_sure).performClick();
        assertEquals("中二班", ((TextView) form.findViewById(R.id.tv_class_select)).getText().toString());

        form.findViewById(R.id.btn_teacherlive_publish).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.state().live_rooms.size() == 3;
            }
        });
        // The new room is appended after the two stub rooms, at index 2.
        State.LiveRoom made = server.state().live_rooms.get(2);
        assertEquals("中二班手工课", made.name);
        assertEquals(1001, made.teacher_id);
        assertEquals(Arrays.asList(12), made.class_id);
        // Only the span is checked: end_time minus start_time must be exactly 3600.
        assertEquals(3600, made.end_time - made.start_time);
        // The form finishes itself once the create succeeds; waiting on isFinishing covers that
        // last step.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
    }

    @Test
    public void goesLiveInTheTeachersReadyRoom() throws Exception {
        // someone else is live in that one
        list.performItemClick(null, room("tl-2") + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("直播已被占用！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        list.performItemClick(null, room("tl-1") + 1, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        SetPushLiveActivity push = Robolectric.buildActivity(SetPushLiveActivity.class, settings).setup().get();
        assertEquals("小一班公开课", ((TextView) push.findViewById(R.id.tv_live_title)).getText().toString());
        push.findViewById(R.id.radio360p).performClick();
        push.findViewById(R.id.radioLandscape).performClick();
        push.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent streaming = shadowOf(push).getNextStartedActivity();
        assertEquals(StreamingActivity.class.getName(), streaming.getComponent().getClassName());
        String pushUrl = streaming.getStringExtra("push_url");
        assertEquals(server.baseUrl().replace("http", "rtmp") + "/live/tl-1?key=k1a2b3", pushUrl);
        // Picking 360p must yield a width of 480 and a bitrate of 600, as read from the extras.
        assertEquals(480, streaming.getIntExtra("res_w", 0));
        assertEquals(600, streaming.getIntExtra("bitrate", 0));
        // The landscape flag travels under the extra key oritation_landscape, spelled as the
        // screens use it.
        assertTrue(streaming.getBooleanExtra("oritation_landscape", false));
        // The settings screen closes once it hands over to streaming.
        assertTrue(push.isFinishing());

        // the streaming screen shows the settings it was handed, in landscape
        StreamingActivity live = Robolectric.buildActivity(StreamingActivity.class, streaming).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        // The frame rate is read back from the intent rather than fixed, so this line checks
        // display only, not the rate chosen.
        assertEquals("推流地址：" + pushUrl + "\n分辨率：480×360\n帧率：" + streaming.getIntExtra("frame_rate", 0)
                + "\n码率：600kbps\n方向：横屏\n直播：tl-1",
                ((TextView) live.findViewById(R.id.tv_streaming_action)).getText().toString());
    }
}
