/*
 * Shows a multi-select weight calendar pager for one kid, spanning one year back to two years
 * ahead and scrolled to today. The kid id, class id and name come from the launching intent. The
 * ids are handed to the calendar view, and the name fills the title. findViewById hides the class
 * title view and shows the name view, back finishes the activity, and the only subscribed
 * broadcast is "cache_clear".
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.calendarweightview.CalendarPickerPagerView;
import com.syvitia.android.ui.widget.calendarweightview.MonthCellDescriptor;

import java.util.Calendar;
import java.util.Date;

/**
 * 成长日历
 */
public class CalendarWeightActivity extends BaseActivity implements View.OnClickListener {

    private CalendarPickerPagerView mCalenarPickView;
    private ImageButton mBackBtn;

    private int mKid_id;
    private int mClass_id;
    private String mKid_Name;

    private View mTitleBar;
    private TextView  mTitleNameView;
    private AlertDialog mTips;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendarweight_layout;
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The kid id is read as a long and narrowed to int, and missing extras give 0 for both
        // ids.
        mKid_id   = (int) getIntent().getLongExtra("kid_id", 0);
        mClass_id = getIntent().getIntExtra("class_id", 0);
        mKid_Name = getIntent().getStringExtra("kid_name");

        // The range is relative to now: opened in year Y, it spans the same date in Y-1 through
        // the same date in Y+2.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 2);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The same view is assigned again here after findViewById stored it.
        mCalenarPickView = (CalendarPickerPagerView) findViewById(R.id.calendar_view);
        // Both listener methods are empty, so selecting or clearing a date triggers nothing in
        // this activity.
        mCalenarPickView.setOnDateSelectedListener(new CalendarPickerPagerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date, MonthCellDescriptor mCellDescriptor,
                                       CalendarPickerPagerView view) {
            }
            @Override
            public void onDateUnselected(Date date, MonthCellDescriptor mCellDescriptor, CalendarPickerPagerView view) {
            }

        });
        // init receives the date range plus kid and class ids, and its result is switched to
        // MULTIPLE selection.
        mCalenarPickView.init(lastYear.getTime(), nextYear.getTime(),mKid_id,mClass_id)
                .inMode(CalendarPickerPagerView.SelectionMode.MULTIPLE);

        mCalenarPickView.scrollToToday();
        // The weight title format is filled with the kid name.
        mTitleNameView.setText(getString(R.string.weight_titlerecord, mKid_Name));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter mFilter) {
        mFilter.addAction("cache_clear");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void findViewById() {
        // The superclass lookup runs first because mTitleClassView, hidden below, is set there.
        super.findViewById();
        mCalenarPickView = (CalendarPickerPagerView) findViewById(R.id.calendar_view);
        mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitleClassView.setVisibility(View.GONE);

        mTitleBar  = findViewById(R.id.title_bar);
        // The name view is found inside the title bar and made visible for the title set in
        // initData.
        mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);
        mTitleNameView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private void showTipsDialog(){
        // Keeping the dialog in mTips lets the button listener dismiss the same instance.
        mTips = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.tips_calendar_print)
                .setPositiveButton(R.string.btn_i_know,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mTips.dismiss();
                    }
                }).create();
        mTips.show();
    }
}
