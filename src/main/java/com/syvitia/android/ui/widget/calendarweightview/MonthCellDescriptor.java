/*
 * One day of a calendar grid. Its date, day number, and whether it is in the page's month, is
 * today and can be picked are fixed when buildCells creates it; the selected mark and the data
 * text are set by the calendars' bind steps and read by the grid adapter when it draws.
 */
package com.syvitia.android.ui.widget.calendarweightview;

import java.util.Date;

/**
 * 日历中的一天：value 是几号；text 是这天的数据（体重、体温），没有时为 null
 */
public class MonthCellDescriptor {
    private final Date date;
    private final int value;
    private final boolean isCurrentMonth;
    private final boolean isToday;
    private final boolean isSelectable;
    /**
     * False until a bind step sets it.
     */
    private boolean isSelected;
    /**
     * Null means no data for the day, and the grid then shows only the day number.
     */
    private String text;

    public MonthCellDescriptor(Date date, int value, boolean currentMonth, boolean today, boolean selectable) {
        this.date = date;
        this.value = value;
        this.isCurrentMonth = currentMonth;
        this.isToday = today;
        this.isSelectable = selectable;
    }

    public Date getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public boolean isToday() {
        return isToday;
    }

    /**
     * Only the days of the page's own month, within the calendar's dates, can be picked.
     */
    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
