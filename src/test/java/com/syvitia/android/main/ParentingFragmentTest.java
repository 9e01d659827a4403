/*
 * Tests the main screen's parenting tab, which opens on the news page. Each of its three headers
 * must switch the pager, set the title to the header's label and colour only itself as selected.
 * The same checks repeat after leaving the tab for the school tab and coming back. Helpers read
 * text views, drain the main looper and fetch the pager's current fragment from the tab's child
 * fragment manager.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.main.fragment.ParentingFragment;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.fragment.ParentingInfoFragment;
import com.syvitia.android.ui.fragment.ProfessionalClassFragment;
import com.syvitia.android.ui.fragment.QaTabsFragment;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parenting tab: its headers page between Q&A, the parenting news and the expert classes. */
@RunWith(RobolectricTestRunner.class)
public class ParentingFragmentTest {
    /**
     * Stub backend, started logged in by setUp and stopped by tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() throws Exception {
        // Background work from the started main screen ends before the server stops.
        MainScreen.awaitBackgroundWork();
        server.stop();
    }

    private static String text(CaihongMainTabsActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's pending work so tab switches and fragment transactions are done
     * before anything is checked.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the pager shows, as its fragment manager holds it. */
    private static Fragment page(CaihongMainTabsActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("育儿");
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
    }

    @Test
    public void headersShowTheirPages() throws Exception {
        CaihongMainTabsActivity main = MainScreen.start().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        settle();
        // it opens on the news, under the tab's title
        assertEquals("育儿", text(main, R.id.title_name));
        assertTrue(page(main) instanceof ParentingInfoFragment);

        // Headers and pages are paired by index: header i is expected to open pages[i].
        int[] headers = {R.id.tv_title_Info, R.id.tv_title_qa, R.id.tv_title_class};
        Class<?>[] pages = {QaTabsFragment.class, ParentingInfoFragment.class, ProfessionalClassFragment.class};
        int selected = main.getResources().getColor(R.color.titlebar_background);
        int other = main.getResources().getColor(R.color.gray);
        // The second round runs after a trip to the school tab and back, when the tab's views have
        // been rebuilt.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3; i++) {
                TextView header = (TextView) main.findViewById(headers[i]);
                header.performClick();
                settle();
                // the title is the header's own label, and the page is the one it names
                assertEquals(header.getText().toString(), text(main, R.id.title_name));
                assertEquals(pages[i], page(main).getClass());
                // shown in the pager on the screen
                assertSame(main.findViewById(R.id.viewpager), page(main).getView().getParent());
                for (int j = 0; j < 3; j++) {
                    // Only the clicked header takes the title bar colour; the other two are gray.
                    assertEquals(j == i ? selected : other, ((TextView) main.findViewById(headers[j])).getCurrentTextColor());
                }
            }
            // to the school tab and back
            tabs.setCurrentTab(0);
            settle();
            tabs.setCurrentTab(1);
            settle();
        }
    }
}
