/*
 * A temperature calendar: loadData asks the base class for temperature measurements, each day
 * shows its reading and is marked when it has one, and a tap on a marked day in range is passed to
 * the listener.
 */
package com.syvitia.android.ui.widget.calendarweightview;

import android.content.Context;
import android.util.AttributeSet;

import com.syvitia.android.Config;
import com.syvitia.android.teacher.R;

import java.util.Date;

/**
 * 体温日历：每天量到的体温
 */
public class CalendarPickerTempPagerView extends CalendarPagerView {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerTempPagerView view);

        void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerTempPagerView view);
    }

    private OnDateSelectedListener mListener;

    public CalendarPickerTempPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected int getMonthLayoutId() {
        // Uses the same month layout as the weight calendar.
        return R.layout.weight_month;
    }

    @Override
    protected void loadData() {
        loadMeasures(Config.Measurable.TEMPERATURE);
    }

    @Override
    protected void bindCell(MonthCellDescriptor cell) {
        bindMeasure(cell);
    }

    @Override
    protected void onCellClicked(MonthCellDescriptor cell) {
        // Days without a reading and days out of range do nothing when tapped; a missing listener
        // also means no call.
        if (cell.isSelectable() && cell.isSelected() && mListener != null) {
            mListener.onDateSelected(cell.getDate(), cell, this);
        }
    }
}
