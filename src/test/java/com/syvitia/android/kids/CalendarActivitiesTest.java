/*
 * Tests the leave, weight and temperature calendars for kid 301 against a stub backend that the
 * tests seed with leave days and readings. Each screen is opened through open with the kid's id,
 * name and class. Its ViewPager holds a page per month: page finds a laid-out page by its month
 * title, cell finds a day's index in that page's grid, and at and tap read or click a cell by
 * index. Dates are built from the current month by month and date, so the tests follow the clock
 * and compare dates as yyyy-MM-dd strings.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CalendarSelectActivity;
import com.syvitia.android.ui.CalendarTemperatureActivity;
import com.syvitia.android.ui.CalendarWeightActivity;
import com.syvitia.android.ui.widget.calendarweightview.MonthCellDescriptor;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.support.v4.view.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/** A kid's leave, weight and temperature calendars: a page a month, each loading the kid's days from the server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivitiesTest {
    private StubServer server;
    /**
     * The date pattern used for the stub's stored dates and in the leave questions; Locale.US
     * keeps the digits ASCII.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // kid_id goes in as a long (301L) and class_id as an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("kid_id", 301L).putExtra("kid_name", "张小明").putExtra("class_id", 11);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Day 1 is set before adding so the result is always the first of the target month; for
     * example, offset -1 on 31 March gives 1 February rather than a day clamped to February's end,
     * and date can then set any day of it.
     */
    private static Calendar month(int offset) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, offset);
        return month;
    }

    private static String monthName(Calendar month) {
        // Produces the same text as a month page's title, year then month without zero padding.
        return new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(month.getTime());
    }

    /** The grid of the page the pager holds for the month. */
    private static GridView page(Activity activity, Calendar month) {
        // A ViewPager keeps only the current page and its neighbours as children, so a month can
        // be found only when it is current or adjacent.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.calendar_view);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.title)).getText().toString().equals(monthName(month))) {
                return (GridView) page.findViewById(R.id.calendar_grid);
            }
        }
        // Fails the test when no laid-out page carries the month's title.
        throw new AssertionError("no page for " + monthName(month));
    }

    /** The cell of the day of the month, or with otherMonth the first shown cell of a neighbouring month. */
    private static int cell(GridView grid, int dayOfMonth, boolean otherMonth) {
        // Scans items in order and returns the first match, or -1 if none matches.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MonthCellDescriptor cell = (MonthCellDescriptor) grid.getAdapter().getItem(i);
            // The ternary binds last, so with otherMonth set, dayOfMonth is ignored and the first
            // cell outside the current month matches.
            if (otherMonth ? !cell.isCurrentMonth() : cell.isCurrentMonth() && cell.getValue() == dayOfMonth) {
                return i;
            }
        }
        return -1;
    }

    private static MonthCellDescriptor at(GridView grid, int index) {
        return (MonthCellDescriptor) grid.getAdapter().getItem(index);
    }

    private static void tap(GridView grid, int index) {
        // Builds the cell's view and clicks it through the grid's item-click path, with the index
        // used as both position and id.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
    }

    private String date(Calendar month, int dayOfMonth) {
        // Clones first so the caller's month calendar is left unchanged.
        Calendar cal = (Calendar) month.clone();
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day.format(cal.getTime());
    }

    @Test
    public void takesAndCancelsLeaveDays() throws Exception {
        // Seeds a leave on day 2 of this month before the screen opens.
        server.state().addLeave(301, date(month(0), 2));
        CalendarSelectActivity activity = open(CalendarSelectActivity.class);
        assertEquals("张小明的请假记录", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // the first open explains the calendar
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // The tip dialog is already showing right after setup, before any tap.
        assertEquals("点一下日期为孩子请假，再点一下取消请假", shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        final GridView grid = page(activity, month(0));
        // Leave days load asynchronously, so the test waits for the seeded day 2 to become
        // selected.
        final int second = cell(grid, 2, false);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return at(grid, second).isSelected();
            }
        });
        final int twelfth = cell(grid, 12, false);
        // Tapping an unselected day asks for confirmation before any request is made.
        tap(grid, twelfth);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定为孩子请" + date(month(0), 12) + "的假吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return at(grid, twelfth).isSelected();
            }
        });
        // The new leave is appended after the seeded one, so it sits at index 1.
        assertEquals(2, server.state().leaves(301).size());
        assertEquals(date(month(0), 12), server.state().leaves(301).get(1).date);

        // Tapping a selected day asks to cancel that leave instead.
        tap(grid, second);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消" + date(month(0), 2) + "的请假吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !at(grid, second).isSelected();
            }
        });
        assertEquals(1, server.state().leaves(301).size());

        // a day of the next or last month on this page asks nothing
        tap(grid, cell(grid, 0, true));
        // The latest dialog is still the cancel question, so tapping a cell of a neighbouring
        // month opened no dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask);
    }

    @Test
    public void pagesMonthByMonthWithinTheYearsShown() throws Exception {
        // Seeds a leave on day 15 of last month, which the current page does not show.
        server.state().addLeave(301, date(month(-1), 15));
        CalendarSelectActivity activity = open(CalendarSelectActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.calendar_view);
        // one year back to two years ahead, opened at this month
        assertEquals(37, pager.getAdapter().getCount());
        assertEquals(12, pager.getCurrentItem());

        // Passing false skips the animation, so page 11 is current at once and laid out for
        // page().
        pager.setCurrentItem(11, false);
        final GridView last = page(activity, month(-1));
        final int fifteenth = cell(last, 15, false);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return at(last, fifteenth).isSelected();
            }
        });
        // The selected cell's own date matches the seeded day.
        assertEquals(date(month(-1), 15), day.format(at(last, fifteenth).getDate()));
        // Day 14 stays unselected, so only the seeded day is marked.
        assertFalse(at(last, cell(last, 14, false)).isSelected());

        // Page 0 is the month 12 months back.
        pager.setCurrentItem(0, false);
        GridView first = page(activity, month(-12));
        // the week starts on Sunday
        Calendar shown = Calendar.getInstance();
        // Cell 0 is the first shown cell, which may belong to the previous month.
        shown.setTime(at(first, 0).getDate());
        assertEquals(Calendar.SUNDAY, shown.get(Calendar.DAY_OF_WEEK));
        // The first cell of the current month has the value 1.
        assertEquals(1, at(first, cell(first, 1, false)).getValue());
    }

    @Test
    public void weightAndTemperatureCalendarsShowTheirOwnReadings() throws Exception {
        // Day 3 has both a weight and a temperature and day 4 only a temperature, so each calendar
        // must show only its own kind of reading.
        server.state().addMeasure(301, "weight", "18.5", date(month(0), 3));
        server.state().addMeasure(301, "temperature", "37.2", date(month(0), 3));
        server.state().addMeasure(301, "temperature", "36.8", date(month(0), 4));

        CalendarWeightActivity weights = open(CalendarWeightActivity.class);
        assertEquals("张小明的体重记录", ((TextView) weights.findViewById(R.id.title_name)).getText().toString());
        final GridView weightGrid = page(weights, month(0));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "18.5".equals(at(weightGrid, cell(weightGrid, 3, false)).getText());
            }
        });
        // With no weight on day 4, that cell's text stays null.
        assertNull(at(weightGrid, cell(weightGrid, 4, false)).getText());
        View third = weightGrid.getAdapter().getView(cell(weightGrid, 3, false), null, weightGrid);
        // The cell view shows the day number and the reading on two lines.
        assertEquals("3\n18.5", ((TextView) third).getText().toString());

        CalendarTemperatureActivity temperatures = open(CalendarTemperatureActivity.class);
        final GridView tempGrid = page(temperatures, month(0));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "36.8".equals(at(tempGrid, cell(tempGrid, 4, false)).getText());
            }
        });
        // Both temperature days are shown, checked once the later day has loaded.
        assertEquals("37.2", at(tempGrid, cell(tempGrid, 3, false)).getText());
    }
}
