/*
 * A weight calendar: loadData asks the base class for weight measurements, each day shows its
 * weight and is marked when it has one, and a tap on a marked day in range is passed to the
 * listener.
 */
package com.syvitia.android.ui.widget.calendarweightview;

import android.content.Context;
import android.util.AttributeSet;

import com.syvitia.android.Config;
import com.syvitia.android.teacher.R;

import java.util.Date;

/**
 * 体重日历：每天称到的体重
 */
public class CalendarPickerPagerView extends CalendarPagerView {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView view);

        void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarPickerPagerView view);
    }

    private OnDateSelectedListener mListener;

    public CalendarPickerPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected int getMonthLayoutId() {
        // Shares the month layout with the temperature calendar.
        return R.layout.weight_month;
    }

    @Override
    protected void loadData() {
        loadMeasures(Config.Measurable.WEIGHT);
    }

    @Override
    protected void bindCell(MonthCellDescriptor cell) {
        bindMeasure(cell);
    }

    @Override
    protected void onCellClicked(MonthCellDescriptor cell) {
        // Days without a weight and days out of range do nothing when tapped; a missing listener
        // also means no call.
        if (cell.isSelectable() && cell.isSelected() && mListener != null) {
            mListener.onDateSelected(cell.getDate(), cell, this);
        }
    }
}
