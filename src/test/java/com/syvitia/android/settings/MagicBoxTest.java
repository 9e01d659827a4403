/*
 * Robolectric tests for the two magic-box screens, run against a StubServer that starts logged in
 * as teacher 1001. The rows helper renders each list row into a single string of header, option,
 * name and unread count, so a whole screen is compared as one list. withFixedRows adds the eight
 * fixed rows that follow the groups. awaitRows waits for that list to match. tap clicks a row by
 * name and returns the intent it started. setUp routes the screens' bindService calls to a real
 * WebSocketService binder.
 */
package com.syvitia.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CPMagicBoxActivity;
import com.syvitia.android.ui.GroupsChatActivity;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.android.ui.MagicBoxActivity;
import com.syvitia.android.ui.SettingActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parents' groups (the magic box): groups with unread counts, all or unread only, opening one, the fixed rows. */
@RunWith(RobolectricTestRunner.class)
public class MagicBoxTest {
    /**
     * These eight rows follow the groups in CPMagicBoxActivity. Three of them carry a section
     * header in brackets.
     */
    private static final List<String> FIXED_ROWS = Arrays.asList("[教育相关] 育儿资讯", "培育方案", "音视频课堂", "育儿问答",
            "[休闲娱乐] 兴趣圈", "宝宝值得买", "[其他项目] 我的设置", "使用帮助");

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        app = RuntimeEnvironment.getApplication();
        // the device binds the screens to the real push service
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class),
                Robolectric.buildService(WebSocketService.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a fresh activity, so it reloads the groups instead of reusing an earlier
     * screen.
     */
    private static CPMagicBoxActivity open() {
        return Robolectric.buildActivity(CPMagicBoxActivity.class).setup().get();
    }

    private static String shown(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // Null stands for a view that is missing or not visible, so hidden titles, options and
        // counts drop out of the row string.
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The rows as the list draws them: "[header | option] name unread". */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String title = shown(row, R.id.tv_magic_item_title);
            String option = shown(row, R.id.tv_magic_item_option);
            String unread = shown(row, R.id.tv_magic_unread_count);
            rows.add((title != null ? "[" + title + (option != null ? " | " + option : "") + "] " : "")
                    + shown(row, R.id.tv_magic_name) + (unread != null ? " " + unread : ""));
        }
        return rows;
    }

    private static List<String> withFixedRows(String... groups) {
        List<String> rows = new ArrayList<String>(Arrays.asList(groups));
        rows.addAll(FIXED_ROWS);
        return rows;
    }

    private static void awaitRows(final Activity activity, final List<String> expected) throws Exception {
        // The whole rendered list is rebuilt and compared on each check, so order and fixed rows
        // must match too.
        Backend.await(() -> rows(activity).equals(expected));
    }

    /** Taps the row showing this name; returns the screen it opened, or null. */
    private static Intent tap(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(shown(row, R.id.tv_magic_name))) {
                // The item id passed is the position. getNextStartedActivity then returns null
                // when the click started nothing.
                list.performItemClick(row, i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // A missing name fails the test instead of returning null. This keeps "no screen opened"
        // distinct from "no such row".
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheClassGroupsWithUnreadCountsAndOpensOne() throws Exception {
        CPMagicBoxActivity box = open();
        assertEquals("百宝箱", ((TextView) box.findViewById(R.id.title_name)).getText().toString());
        awaitRows(box, withFixedRows("[家长群 | 全部] 小一班家长群 2", "张妈妈 1"));

        Intent chat = tap(box, "张妈妈");
        assertEquals(GroupsChatActivity.class.getName(), chat.getComponent().getClassName());
        // Group 402 is the one-to-one chat, so it is opened with group_p2p 1.
        assertEquals(402, chat.getIntExtra("group_id", 0));
        assertEquals("张妈妈", chat.getStringExtra("group_name"));
        assertEquals(1, chat.getIntExtra("group_p2p", 0));
        final GroupsChatActivity read = Robolectric.buildActivity(GroupsChatActivity.class, chat).setup().get();
        // Waiting until the chat shows messages lets the read be recorded. The freshly opened box
        // below then shows 张妈妈 without a count.
        Backend.await(() -> ((ListView) read.findViewById(R.id.chat_groupmsg_list)).getCount() > 0);

        // read on this phone: no longer counted
        awaitRows(open(), withFixedRows("[家长群 | 全部] 小一班家长群 2", "张妈妈"));
    }

    @Test
    public void switchesBetweenAllGroupsAndUnreadOnes() throws Exception {
        // Marking group 402 read for teacher 1001 before opening makes 张妈妈 start with no unread
        // count.
        server.state().markRead(server.state().group(402), 1001, 4004);
        CPMagicBoxActivity box = open();
        awaitRows(box, withFixedRows("[家长群 | 全部] 小一班家长群 2", "张妈妈"));
        ListView list = (ListView) box.findViewById(R.id.lv_content);

        // Row 0's option text toggles between all and unread. In unread mode, 张妈妈 drops out
        // because it has no unread messages. Row 0 is fetched again before each click because the
        // list is redrawn.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_magic_item_option).performClick();
        awaitRows(box, withFixedRows("[家长群 | 未读] 小一班家长群 2"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_magic_item_option).performClick();
        awaitRows(box, withFixedRows("[家长群 | 全部] 小一班家长群 2", "张妈妈"));
    }

    @Test
    public void theSettingsRowOpensTheSettingsScreenAndRowsWithoutAScreenOpenNothing() throws Exception {
        CPMagicBoxActivity box = open();
        awaitRows(box, withFixedRows("[家长群 | 全部] 小一班家长群 2", "张妈妈 1"));
        assertEquals(SettingActivity.class.getName(), tap(box, "我的设置").getComponent().getClassName());
        // 育儿资讯 and 使用帮助 are present in the list but start no screen, so tap returns null.
        assertNull(tap(box, "育儿资讯"));
        assertNull(tap(box, "使用帮助"));
    }

    @Test
    public void aRefusedLoginLeavesThroughTheMainScreen() throws Exception {
        // The main screen is opened first so the failed login can close it and send the user to
        // log in.
        CaihongMainTabsActivity main = Robolectric.buildActivity(CaihongMainTabsActivity.class).setup().get();
        // the server no longer knows this login: the group list gets e1000
        server.state().teacher(1001).token = "tok-1001-new";
        open();
        Backend.await(main::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The login screen is started by the main screen, not by the box that received the
        // refusal.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stored account is cleared as part of the forced logout.
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
    }

    @Test
    public void theOlderMagicBoxStoresTheGroupsItIsSent() throws Exception {
        MagicBoxActivity first = Robolectric.buildActivity(MagicBoxActivity.class).setup().get();
        // Two groups from the server are written into GroupDbUtils' table.
        Backend.await(() -> new GroupDbUtils().queryAllDatas().size() == 2);
        // the groups came after the empty database was read: the list shows them too
        Backend.await(() -> rows(first).equals(Arrays.asList("[及时消息] 小一班家长群 2", "张妈妈 1")));
        // A second MagicBoxActivity must show the same two rows, now with the groups already
        // stored.
        MagicBoxActivity again = Robolectric.buildActivity(MagicBoxActivity.class).setup().get();
        Backend.await(() -> rows(again).equals(Arrays.asList("[及时消息] 小一班家长群 2", "张妈妈 1")));
    }
}
