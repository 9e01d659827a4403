/*
 * Tests the contact picker and SMS invitation flow against a stub server started logged in, with a
 * test contacts provider seeded with four phone contacts before each test. The first test walks
 * the whole path. It covers the free-SMS dialog, the filtered and sorted list with its
 * already-invited tag, toggling selections, the preview screen, and the invitations the server
 * records. The second test empties the activity's static surname map and makes background tasks
 * run synchronously. It then checks that the first row's initial is still right when the list
 * loads at once. Every test stops the server in tearDown.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.bean.ContactBean;
import com.syvitia.android.db.common.Contacts;
import com.syvitia.android.db.common.ContactsDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.SelectContactsActivity;
import com.syvitia.android.ui.SmsPreviewActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Inviting parents from the phone's contacts: picking numbers, the SMS preview, the server sending it. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactsActivityTest {
    /**
     * The stub backend for one test, started by setUp and stopped by tearDown so no server
     * outlives its test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        // Registers PhoneContacts for the contacts authority, so addContact's inserts and the
        // activity's queries both reach the same provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The four numbers differ in format: spaced digits, a +86 prefix, a landline with an area
        // code, and a plain mobile; the first test expects the first two shown as bare
        // eleven-digit numbers and the landline left out.
        addContact(1, "单丽", "shan li", "139 0000 0601");
        addContact(2, "王芳", "wang fang", "+86 13900000602");
        addContact(3, "吴强", "wu qiang", "025-88888888");
        addContact(4, "杨洋", "yang yang", "13900000604");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Inserts a contacts row and a mobile phone row joined by the same contact id; sort_key holds
     * a romanised name whose first letter the expected initials match, e.g. "shan li" for the row
     * expected as "s 单丽".
     */
    private static void addContact(int id, String name, String sortKey, String number) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues contact = new ContentValues();
        // Ids are stored as strings, built with "" + id.
        contact.put(ContactsContract.Contacts._ID, "" + id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put("sort_key", sortKey);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, "" + id);
        phone.put(Phone.NUMBER, number);
        phone.put(Phone.TYPE, "" + Phone.TYPE_MOBILE);
        resolver.insert(Phone.CONTENT_URI, phone);
    }

    /**
     * Renders each adapter item as "initial name number", so a single string comparison checks
     * filtering, order and number format at once.
     */
    private static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContactBean contact = (ContactBean) list.getAdapter().getItem(i);
            shown.add(contact.initial + " " + contact.desplayName + " " + contact.phoneNumber);
        }
        return shown;
    }

    /**
     * Builds a fresh row view for the position and clicks it, which fires the list's item click
     * listener with the position passed again as the id.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void invitesChosenParentsBySms() throws Exception {
        // Stores 杨洋's number in the local contacts database as already invited; this is why row 2
        // later shows the sent tag.
        new ContactsDbUtils().insertContacts(Arrays.asList(new Contacts(null, "13900000604", "杨洋")));
        final SelectContactsActivity activity = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
        // Setup shows a dialog stating the invitation SMS is free; the test confirms it before
        // looking at the list.
        AlertDialog free = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("邀请短信由系统免费发送，不收取任何费用", shadowOf(free).getMessage().toString());
        free.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        final ListView list = (ListView) activity.findViewById(R.id.lv_content);
        // Contacts load in the background, so the test waits until the adapter holds the three
        // mobile entries.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        // a landline can't take the SMS; an invited number is marked
        assertEquals("[s 单丽 13900000601, w 王芳 13900000602, y 杨洋 13900000604]", shown(list).toString());
        // Row 2 is 杨洋, stored by the first line of this test, so its tag shows; row 0 was never
        // invited and has none.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_hassend_tag).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_hassend_tag).getVisibility());

        View send = activity.findViewById(R.id.send_notice);
        // Send stays disabled while nothing is chosen; tapping row 2 twice selects then deselects
        // it, and rows 0 and 1 are left chosen, so two parents are invited.
        assertFalse(send.isEnabled());
        tap(list, 2);
        assertTrue(send.isEnabled());
        tap(list, 2);
        assertFalse(send.isEnabled());
        tap(list, 0);
        tap(list, 1);
        send.performClick();
        // The send button opens the preview screen instead of sending; its intent is replayed to
        // build that screen.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsPreviewActivity.class.getName(), preview.getComponent().getClassName());

        SmsPreviewActivity sms = Robolectric.buildActivity(SmsPreviewActivity.class, preview).setup().get();
        // The preview counts the two chosen parents, and its text names the class and teacher
        // taken from the stub server's data.
        assertEquals("将给2位家长发送以下短信", ((TextView) sms.findViewById(R.id.tv_tips)).getText().toString());
        assertTrue(((TextView) sms.findViewById(R.id.tv_sms_info)).getText().toString().contains("阳光幼儿园小一班的王老师"));
        sms.findViewById(R.id.send_notice).performClick();
        // Sending goes to the server asynchronously, so the test waits for the picker to finish;
        // the preview is expected to have finished by then as well.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(sms.isFinishing());
        // Two invitations were recorded, the second for 王芳's normalised number under class 11.
        assertEquals(2, server.state().invitations.size());
        assertEquals("13900000602", server.state().invitations.get(1).mobile);
        assertEquals(11, server.state().invitations.get(1).clase_id);
        // One stored contact plus the two just invited gives 3 rows in the local database.
        assertEquals(3, new ContactsDbUtils().queryAllContacts().size());
    }

    @Test
    public void theSurnameReadingsAreReadyBeforeTheContactsLoad() throws Exception {
        // Emptying the static map puts the activity in the state of a fresh process, before any
        // surname readings are loaded.
        SelectContactsActivity.mDuoyinxingMap.clear();
        // the loading task runs the moment it is started
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        // With the synchronous executor, the contact loading task runs inside setup itself.
        SelectContactsActivity activity = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        // Runs the main looper's pending work so the loaded results reach the adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 单 as a surname reads shan, not dan
        assertEquals("s 单丽 13900000601", shown(list).get(0));
    }
}
