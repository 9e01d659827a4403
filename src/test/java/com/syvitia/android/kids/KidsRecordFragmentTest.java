/*
 * Hosts the kids tab fragment alone in a plain FragmentActivity against a stub server that starts
 * logged in. The tests check the order and look of the rows, the class switcher, what each row
 * button starts, and the chat screen reached from a row. setUp adds one waiting kid to the stub
 * state before the fragment is attached, so every test starts with that kid ahead of the two
 * confirmed ones. Rows are built fresh from the adapter each time they are read, and click returns
 * whatever activity Robolectric recorded the host as starting.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.db.common.ParentDbUtils;
import com.syvitia.android.main.fragment.KidsRecordFragment;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CalendarSelectActivity;
import com.syvitia.android.ui.CalendarTemperatureActivity;
import com.syvitia.android.ui.GroupsChatActivity;
import com.syvitia.android.ui.KidConfirmActivity;
import com.syvitia.android.ui.MeasureWeightActivity;
import com.syvitia.android.ui.SelectContactsActivity;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.wifiSignIn.MeasureSignInActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The kids tab of the main screen, hosted alone: the class's kids, waiting ones first, and what a row opens. */
@RunWith(RobolectricTestRunner.class)
public class KidsRecordFragmentTest {
    /**
     * The stub backend for one test; tearDown stops it, so each test starts its own server and
     * state.
     */
    private StubServer server;
    private FragmentActivity host;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        // Added before the fragment exists, so the fragment's first kids request already returns
        // this waiting kid, and the expected order below puts it first.
        server.state().addUnconfirmedKid(11, "赵小雨", Arrays.asList(504));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commit only schedules the transaction; executePendingTransactions runs it now, so the
        // fragment's views exist before findViewById.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KidsRecordFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The fragment's view sits inside android.R.id.content, so its list can be found through
        // the host.
        list = (ListView) host.findViewById(R.id.lv_content);
        // The list fills only after the stub replies, so setUp waits for these three names in this
        // exact order before any test runs.
        awaitNames("[赵小雨, 张小明, 刘小红]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads each adapter item as a Kid in adapter order; the List.toString form, such as "[a, b]",
     * is what awaitNames compares against.
     */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Kid) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Waits through Backend.await on an exact string match, so the brackets and ", " separators in
     * the expected text must match List.toString.
     */
    private void awaitNames(final String expected) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return names().toString().equals(expected);
            }
        });
    }

    /**
     * A null convertView makes the adapter inflate a new row view on every call, so each check
     * sees the adapter's state at that moment.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the view with this id inside the row and returns the next intent started from the
     * host; Robolectric gives null if nothing was started.
     */
    private Intent click(int position, int id) {
        row(position).findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void listsTheKidsWaitingOnesFirstAndSwitchesClass() throws Exception {
        // Row 0 is the waiting kid: it shows a status label and the invite button, and a confirmed
        // kid's row hides both.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_kid_status).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.add_contacts).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_kid_status).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.add_contacts).getVisibility());
        // the confirmed kids and their parents are kept for the next start
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The database is written after the reply arrives, so the count is awaited; two
                // rows means the waiting kid was not stored.
                return new KidRecordDbUtils().queryAllDatas().size() == 2;
            }
        });
        // Index 1 is the second stored kid, so this also pins the order in which the stored kids
        // come back.
        assertEquals("刘小红", new KidRecordDbUtils().queryAllDatas().get(1).getName());
        // Kid 301 was stored together with two parents.
        assertEquals(2, new ParentDbUtils().queryAllParentsByKid(301L).size());

        // The title shows the current class; clicking it opens a dialog listing the teacher's
        // classes.
        TextView title = (TextView) host.findViewById(R.id.title_class);
        assertEquals("小一班", title.getText().toString());
        title.performClick();
        ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_classes_list);
        // Position 1 picks the second class in the dialog; the list then reloads with that class's
        // single kid.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        awaitNames("[陈小刚]");
        assertEquals("中二班", title.getText().toString());
        // the list itself was told of the new class's rows
        assertEquals(1, list.getCount());
    }

    @Test
    public void messagesAKidsFamily() throws Exception {
        // The chat screen binds to WebSocketService, so the shadow application is told which
        // binder to hand back for that intent.
        Application app = RuntimeEnvironment.getApplication();
        // the device binds the chat screen to the real push service
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class),
                Robolectric.buildService(WebSocketService.class).create().get().onBind(new Intent()));
        // Row 1's title is clicked first to open its actions before its chat button is clicked.
        row(1).findViewById(R.id.layout_kidsrecord_title).performClick();
        // The chat screen is built from the very intent the row's chat button started, so it
        // receives the extras the row set.
        final GroupsChatActivity chat = Robolectric.buildActivity(GroupsChatActivity.class,
                click(1, R.id.tv_kidsrecord_chat)).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.chat_groupmsg_list);
        // The list has header views, so a message has arrived only when the count exceeds the
        // header count.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getCount() > messages.getHeaderViewsCount();
            }
        });
        // getItemAtPosition counts headers, so the first message sits at the index equal to the
        // header count.
        GroupsChat first = (GroupsChat) messages.getItemAtPosition(messages.getHeaderViewsCount());
        assertEquals("小明今天有点咳嗽", first.getText());
        // The chat title shows the name of the kid whose row was used.
        assertEquals("张小明", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
    }

    @Test
    public void aRowOpensOneKidsActionsAndScreens() throws Exception {
        // a confirmed kid's row opens its actions; one row is open at a time
        row(1).findViewById(R.id.layout_kidsrecord_title).performClick();
        // Clicking a confirmed kid's title shows that row's detail panel.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.layout_kidsrecord_detail).getVisibility());
        row(2).findViewById(R.id.layout_kidsrecord_title).performClick();
        // Opening row 2 closes row 1's panel.
        assertEquals(View.GONE, row(1).findViewById(R.id.layout_kidsrecord_detail).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.layout_kidsrecord_detail).getVisibility());

        // The detail button opens the kid's confirmation screen with the "from_content" tag and
        // the serialized Kid.
        Intent detail = click(2, R.id.tv_kidsrecord_detail);
        assertEquals(KidConfirmActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("from_content", detail.getStringExtra("kids_confirm_tag"));
        assertEquals("刘小红", ((Kid) detail.getSerializableExtra("kids_info")).getName());
        assertEquals(MeasureWeightActivity.class.getName(), click(2, R.id.tv_kidsrecord_weight).getComponent().getClassName());
        assertEquals(MeasureSignInActivity.class.getName(), click(2, R.id.tv_kidsrecord_signin).getComponent().getClassName());
        // The leave button passes the row's kid id, 302, and the current class id, 11.
        Intent leave = click(2, R.id.tv_kidsrecord_leave);
        assertEquals(CalendarSelectActivity.class.getName(), leave.getComponent().getClassName());
        assertEquals(302L, leave.getLongExtra("kid_id", 0));
        assertEquals(11, leave.getIntExtra("class_id", 0));
        assertEquals(CalendarTemperatureActivity.class.getName(),
                click(2, R.id.tv_kidsrecord_temperature).getComponent().getClassName());
        // only a kid whose family has a chat group can be messaged
        assertEquals(View.GONE, row(2).findViewById(R.id.tv_kidsrecord_chat).getVisibility());
        // Row 1 belongs to kid 301, whose family chat group is 402.
        Intent chat = click(1, R.id.tv_kidsrecord_chat);
        assertEquals(GroupsChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(402, chat.getIntExtra("group_id", 0));

        // a waiting kid's row goes to its confirmation; the first row also invites parents
        row(0).findViewById(R.id.layout_kidsrecord_title).performClick();
        // A waiting kid's title starts the confirmation screen at once, tagged "from_title",
        // rather than opening the detail panel.
        Intent confirm = shadowOf(host).getNextStartedActivity();
        assertEquals("from_title", confirm.getStringExtra("kids_confirm_tag"));
        assertTrue(row(0).findViewById(R.id.layout_kidsrecord_detail).getVisibility() == View.GONE);
        assertEquals(SelectContactsActivity.class.getName(), click(0, R.id.add_contacts).getComponent().getClassName());
    }
}
