/*
 * A month-by-month calendar pager. init records the date range and ids, works out the page count,
 * sets the pager adapter and then calls loadData. Each page is built in instantiateItem:
 * buildCells makes 42 days and binds each through the subclass's bindCell, and the page's grid
 * adapter is kept in mMonthAdapters until destroyItem drops it. When a subclass's data arrives
 * later, refreshCells rebinds every held page; grid taps go to onCellClicked. init must run before
 * any page is shown, since monthIndex and the adapter read mMinCal.
 */
package com.syvitia.android.ui.widget.calendarweightview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Weight;
import com.syvitia.android.net.handler.WeightHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按月翻页的日历：一页一个月，从 init 的起始日期所在月到结束日期所在月；每页是 6 周的日期网格，周日在前。
 * 子类为 init 给出的孩子和班级加载每天的数据（请假、体重、体温），放进 bindCell 里。
 */
public abstract class CalendarPagerView extends ViewPager {

    /**
     * 选择模式：日历里每个有数据的日子都是选中的
     */
    public enum SelectionMode {
        MULTIPLE
    }

    /**
     * Returned by init so the mode can be chained after it; inMode writes straight into the
     * enclosing view.
     */
    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            mSelectionMode = mode;
            return this;
        }
    }

    /** The server's form of a day. */
    protected final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Set by init and sent as request parameters by the subclasses' loads.
     */
    protected int mKidId;
    protected int mClassId;
    /**
     * Defaults to the only mode, so inMode need not be called.
     */
    protected SelectionMode mSelectionMode = SelectionMode.MULTIPLE;

    /**
     * Page 0's month and, from its day start, the earliest selectable day.
     */
    private Calendar mMinCal;
    /**
     * Keeps init's time of day; cells are at midnight, so the day of maxDate itself still passes
     * the after check in buildCells.
     */
    private Calendar mMaxCal;
    /**
     * Number of pages, from mMinCal's month through mMaxCal's month inclusive.
     */
    private int mMonthCount;
    private SimpleDateFormat mMonthNameFormat;
    /** The grids of the pages the pager holds now. */
    private List<MonthAdapter> mMonthAdapters = new ArrayList<MonthAdapter>();
    /** Measurements by day, for the weight and temperature calendars. */
    private Map<String, Weight> mMeasures = new HashMap<String, Weight>();

    public CalendarPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The month title pattern comes from a string resource and is formatted with the China
        // locale.
        mMonthNameFormat = new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.CHINA);
    }

    public FluentInitializer init(Date minDate, Date maxDate, int kidId, int classId) {
        mKidId = kidId;
        mClassId = classId;
        mMinCal = Calendar.getInstance();
        mMinCal.setTime(minDate);
        mMaxCal = Calendar.getInstance();
        mMaxCal.setTime(maxDate);
        // Example: min in November 2016 and max in February 2017 give (2017 - 2016) * 12 + 1 - 10
        // = 3, so 4 pages; Calendar months count from 0.
        mMonthCount = monthIndex(mMaxCal) + 1;
        setAdapter(new MonthPagerAdapter());
        // loadData runs after the adapter is set; its results come later and reach the pages
        // already built through refreshCells.
        loadData();
        return new FluentInitializer();
    }

    public void scrollToToday() {
        // ViewPager clamps the index, so a today outside the range lands on the first or last
        // page.
        setCurrentItem(monthIndex(Calendar.getInstance()), false);
    }

    /** The page of the calendar's month. */
    private int monthIndex(Calendar cal) {
        // Day of month and time are ignored. Example: min in March 2017 and a calendar in January
        // 2018 give 12 + 0 - 2 = 10.
        return (cal.get(Calendar.YEAR) - mMinCal.get(Calendar.YEAR)) * 12
                + cal.get(Calendar.MONTH) - mMinCal.get(Calendar.MONTH);
    }

    /**
     * The layout must hold a TextView with id title and a GridView with id calendar_grid, which
     * instantiateItem looks up.
     */
    protected abstract int getMonthLayoutId();

    /** Starts loading the kid's data; call refreshCells when it is in. */
    protected abstract void loadData();

    /** Puts the loaded data of the cell's day into the cell. */
    protected abstract void bindCell(MonthCellDescriptor cell);

    /**
     * Called for grid taps; MonthAdapter marks cells outside the selectable range as disabled, and
     * the grid does not report taps on disabled cells.
     */
    protected abstract void onCellClicked(MonthCellDescriptor cell);

    /** Binds the days of every page held again and redraws them. */
    protected void refreshCells() {
        // Only pages the pager holds now are listed; pages built later bind themselves in
        // buildCells, so no day is missed.
        for (MonthAdapter adapter : mMonthAdapters) {
            for (MonthCellDescriptor cell : adapter.cells) {
                bindCell(cell);
            }
            // Makes the grid call getView again with the updated cell state.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the kid's measurements of one kind (Config.Measurable) for bindMeasure.
     */
    protected void loadMeasures(final String measurable) {
        // The request and the JSON parse run on a background thread; the map and the cells are
        // only touched in onPostExecute on the main thread.
        new AsyncTask<Void, Void, WeightHandler>() {
            @Override
            protected WeightHandler doInBackground(Void... params) {
                TreeMap<String, String> param = new TreeMap<String, String>();
                param.put("clase_id", "" + mClassId);
                param.put("kid_id", "" + mKidId);
                param.put("measurable", measurable);
                String result = AppContext.getInstance().mHomeNetManager
                        .sendHttpGetRequest("/api/v1704t/kid/weights", param);
                // A null response means the request failed and becomes the network error toast
                // below.
                return result == null ? null : new Gson().fromJson(result, WeightHandler.class);
            }

            @Override
            protected void onPostExecute(WeightHandler result) {
                if (result == null) {
                    ToastUtils.showLongToast(getContext(), R.string.tips_network_error);
                } else if (result.code != 0) {
                    // A non-zero code shows the server's message and leaves the old measurements
                    // in place.
                    ToastUtils.showLongToast(getContext(), result.message);
                } else {
                    // The map is replaced, not merged, so days missing from the new response lose
                    // their mark on the next bind.
                    mMeasures.clear();
                    for (Weight weight : result.data) {
                        // Keyed by the server's date string, which bindMeasure matches against
                        // mDayFormat; for a duplicate date the last entry wins.
                        mMeasures.put(weight.date, weight);
                    }
                    refreshCells();
                }
            }
        }.execute();
    }

    /** A day with a measurement shows it and is marked. */
    protected void bindMeasure(MonthCellDescriptor cell) {
        Weight weight = mMeasures.get(mDayFormat.format(cell.getDate()));
        // Clearing text and mark on days without data matters, since refreshCells rebinds cells
        // that may have held a value.
        cell.setText(weight != null ? weight.value : null);
        cell.setSelected(weight != null);
    }

    /** 42 days from the Sunday on or before the first of the month. */
    private List<MonthCellDescriptor> buildCells(Calendar month) {
        // Example: if the 1st is a Wednesday (DAY_OF_WEEK 4), the grid starts 3 days earlier; at
        // most 6 days precede the 1st, and 6 + 31 = 37 fits in 42.
        Calendar today = Calendar.getInstance();
        Calendar cal = (Calendar) month.clone();
        // Calendar.SUNDAY is 1, so this steps back by the weekday of the 1st minus one.
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        List<MonthCellDescriptor> cells = new ArrayList<MonthCellDescriptor>();
        for (int i = 0; i < 42; i++) {
            // Comparing the month field alone is enough, since 42 days cannot reach the same month
            // of another year.
            boolean currentMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            boolean isToday = sameDay(cal, today);
            // mMinCal is cut to its day start because cells sit at midnight; otherwise a minDate
            // later than midnight would leave its own day unselectable.
            boolean selectable = currentMonth && !cal.before(dayStart(mMinCal)) && !cal.after(mMaxCal);
            MonthCellDescriptor cell = new MonthCellDescriptor(cal.getTime(), cal.get(Calendar.DAY_OF_MONTH),
                    currentMonth, isToday, selectable);
            bindCell(cell);
            cells.add(cell);
            // add rolls over month and year boundaries.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    private static Calendar dayStart(Calendar cal) {
        // Works on a clone so the caller's calendar keeps its time.
        Calendar start = (Calendar) cal.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Year plus day of year identifies a calendar day; times are ignored.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMonthCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page 0 is the 1st of mMinCal's month at midnight; position adds months, e.g.
            // position 3 from November 2016 gives February 2017.
            Calendar month = dayStart(mMinCal);
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, position);

            View page = LayoutInflater.from(getContext()).inflate(getMonthLayoutId(), container, false);
            ((TextView) page.findViewById(R.id.title)).setText(mMonthNameFormat.format(month.getTime()));
            GridView grid = (GridView) page.findViewById(R.id.calendar_grid);
            // Cells are bound here with whatever data has arrived so far.
            final MonthAdapter adapter = new MonthAdapter(buildCells(month));
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the grid's, which hides the page position of the outer
                    // method.
                    onCellClicked(adapter.cells.get(position));
                }
            });
            // The tag lets destroyItem find the adapter to drop from mMonthAdapters.
            page.setTag(adapter);
            mMonthAdapters.add(adapter);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            // Without this removal refreshCells would keep rebinding pages that are gone.
            mMonthAdapters.remove(page.getTag());
            container.removeView(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }

    private class MonthAdapter extends BaseAdapter {
        final List<MonthCellDescriptor> cells;

        MonthAdapter(List<MonthCellDescriptor> cells) {
            this.cells = cells;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Days outside the page's month or the date range are disabled in the grid.
            return cells.get(position).isSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is one of this adapter's own TextViews, so the cast holds.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setMinHeight(UIUtils.dip2px(getContext(), 44));
            }
            MonthCellDescriptor cell = cells.get(position);
            // A day with data shows its number with the data on a second line; other days show
            // just the number.
            view.setText(cell.getText() == null ? "" + cell.getValue() : cell.getValue() + "\n" + cell.getText());
            view.setTypeface(cell.isToday() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            int bg = cell.isSelected() ? R.color.calendar_selected_day_bg : R.color.calendar_bg;
            // Days of other months keep the inactive text color even when selected, while their
            // background still shows the selection.
            int text = !cell.isCurrentMonth() ? R.color.calendar_text_inactive
                    : cell.isSelected() ? R.color.calendar_text_selected : R.color.calendar_text_active;
            view.setBackgroundColor(getResources().getColor(bg));
            view.setTextColor(getResources().getColor(text));
            return view;
        }
    }
}
