/*
 * Tests the kid details screen against a stub backend started logged in for each test. open builds
 * the screen from a Kid and a tag naming where it was opened from, and waiting builds the Kid for
 * an unconfirmed kid. The tests accept and refuse waiting kids, including repeats on kids already
 * handled. They also show a listed kid's parents and dial one, take a kid out of the class, move
 * it to another class through the class picker, and set its avatar through pick and crop. Results
 * are checked in the stub state, the toasts, the local kid table and the sent broadcasts.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.KidConfirmActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** A kid's details: accepting or refusing a waiting kid, parents, taking a kid out, moving it, its avatar. */
@RunWith(RobolectricTestRunner.class)
public class KidConfirmActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tag picks the screen's mode: with from_title the remove button is gone, and with
     * from_content the accept button is gone.
     */
    private KidConfirmActivity open(Kid kid, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidConfirmActivity.class)
                .putExtra("kids_info", kid).putExtra("kids_confirm_tag", tag);
        return Robolectric.buildActivity(KidConfirmActivity.class, intent).setup().get();
    }

    /** A waiting kid as the kids tab builds its row. */
    private static Kid waiting(State.Kid k) {
        Kid kid = new Kid();
        kid.confirmed = false;
        // The stub kid's id is widened to the long the Kid setter takes.
        kid.setId((long) k.kid_id);
        kid.setName(k.name);
        return kid;
    }

    private static void awaitFinishing(final Activity activity) throws Exception {
        // Polls until the activity is finishing, which happens only after a server reply.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void acceptsOrRefusesAWaitingKid() throws Exception {
        // Adds two waiting kids to class 11, each with a one-element id list.
        final State.Kid xiaoyu = server.state().addUnconfirmedKid(11, "赵小雨", Arrays.asList(504));
        State.Kid xiaoli = server.state().addUnconfirmedKid(11, "孙小丽", Arrays.asList(503));

        final KidConfirmActivity activity = open(waiting(xiaoyu), "from_title");
        final ListView parents = (ListView) activity.findViewById(R.id.lv_familyinfo_list);
        // Parents load asynchronously; this kid has exactly one.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return parents.getAdapter().getCount() == 1;
            }
        });
        assertEquals("赵小雨", ((TextView) activity.findViewById(R.id.tv_kid_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.family_info_tag).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_kidconfirm_remove).getVisibility());
        activity.findViewById(R.id.bt_kidconfirm_sure).performClick();
        awaitFinishing(activity);
        // The stub's kid object is changed in place by the accept, so the field read here shows
        // it.
        assertTrue(xiaoyu.confirmed);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // a kid another teacher has dealt with meanwhile is refused, and the screen stays
        KidConfirmActivity again = open(waiting(xiaoyu), "from_title");
        // Denying a kid that has already been accepted fails on the server: the error toast
        // appears, the screen stays, and the kid is kept.
        again.findViewById(R.id.bt_kidconfirm_deny).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(again.isFinishing());
        assertNotNull(server.state().kid(xiaoyu.kid_id));

        KidConfirmActivity refuse = open(waiting(xiaoli), "from_title");
        refuse.findViewById(R.id.bt_kidconfirm_deny).performClick();
        awaitFinishing(refuse);
        // A refused kid is deleted from the stub.
        assertNull(server.state().kid(xiaoli.kid_id));

        // opened again from a stale row, the refused kid is no longer in the class: the screen says so
        open(waiting(xiaoli), "from_title");
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "网络不给力，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The latest dialog, the loading one, must already be dismissed once the failed load has
        // ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsAListedKidsParentsAndTakesItOutOfTheClass() throws Exception {
        // A listed kid's details are shown right after setup, with no server wait.
        final KidConfirmActivity activity = open(Kids.listed(301), "from_content");
        assertEquals("明明", ((TextView) activity.findViewById(R.id.tv_kid_nick)).getText().toString());
        assertEquals("江宁区胜太路1号", ((TextView) activity.findViewById(R.id.tv_kid_address)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_kidconfirm_sure).getVisibility());
        ListView parents = (ListView) activity.findViewById(R.id.lv_familyinfo_list);
        assertEquals(2, parents.getAdapter().getCount());
        View mother = parents.getAdapter().getView(0, null, parents);
        assertEquals("妈妈", ((TextView) mother.findViewById(R.id.tv_kid_key)).getText().toString());
        // Tapping a parent row opens the dialer with that parent's number, without placing a call.
        mother.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000501", dial.getDataString());

        // cancelling the question keeps the kid
        activity.findViewById(R.id.bt_kidconfirm_remove).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the question and must leave the kid in place.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity.findViewById(R.id.bt_kidconfirm_remove).performClick();
        // The positive button is clicked on the same dialog object after the second remove click.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitFinishing(activity);
        // After the confirmed remove, the kid no longer exists on the server.
        assertNull(server.state().kid(301));
        assertEquals("已移出本班", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movesAKidToTheTeachersOtherClass() throws Exception {
        KidConfirmActivity activity = open(Kids.listed(301), "from_content");
        activity.findViewById(R.id.bt_kidconfirm_remove_other).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectClassActivity.class.getName(), select.getComponent().getClassName());
        // The copy button stays hidden in this mode.
        assertEquals(View.GONE, activity.findViewById(R.id.bt_kidconfirm_copy).getVisibility());

        final SelectClassActivity classes = Robolectric.buildActivity(SelectClassActivity.class, select).setup().get();
        // The picker is built from the intent the details screen started.
        assertEquals("选择要把孩子移到哪个班级", ((TextView) classes.findViewById(R.id.tv_tips)).getText().toString());
        ListView list = (ListView) classes.findViewById(R.id.lv_classes_list);
        // the kid's own class is not a move
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Row 0 is the kid's current class, which is refused with a toast while the picker stays
        // open.
        assertEquals("孩子已经在这个班级了", ShadowToast.getTextOfLatestToast());
        assertFalse(classes.isFinishing());
        // Row 1 is class 12, which the server must then record for the kid.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        awaitFinishing(classes);
        assertEquals(12, server.state().kid(301).clase_id);
        // The local kid table holds exactly one record after the move.
        assertEquals(1, new KidRecordDbUtils().queryAllDatas().size());
        // the move closes the kid's screen too
        awaitFinishing(activity);
    }

    @Test
    public void setsTheKidsAvatarFromTheGallery() throws Exception {
        // Kid 302 is used so the local table's second record, index 1, is the one checked below.
        final KidConfirmActivity activity = open(Kids.listed(302), "from_content");
        activity.findViewById(R.id.iv_kid_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The avatar tap starts the gallery pick for a result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result is delivered with a media content URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The picked URI is passed on to a crop request.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop result carries the cropped bitmap in the data extra.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The upload runs asynchronously, so the test polls the local record until its avatar
        // points under /files/kid/302_.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                Kid stored = new KidRecordDbUtils().queryAllDatas().get(1);
                return stored.getAvatar() != null && stored.getAvatar().contains("/files/kid/302_");
            }
        });
        String path = server.state().kid(302).avatar_url;
        // The server kept non-empty bytes at the kid's avatar path.
        assertTrue(server.state().file(path).length > 0);
        // The local avatar is the server path with something in front of it, as endsWith shows.
        assertTrue(new KidRecordDbUtils().queryAllDatas().get(1).getAvatar().endsWith(path));
        boolean refreshed = false;
        // Scans every broadcast the app sent for the refresh action.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refreshed |= "refresh_kidrecrod".equals(sent.getAction());
        }
        assertTrue(refreshed);
    }
}
