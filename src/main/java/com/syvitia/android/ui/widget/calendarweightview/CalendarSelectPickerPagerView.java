/*
 * A leave calendar. loadData fetches the kid's leaves into mLeaves by date, and bindCell marks
 * those days. A tap on a selectable day opens a confirmation whose text depends on whether the day
 * has a leave; confirming runs LeaveTask, which posts a new leave or deletes the existing one.
 * Only after the server accepts does the task update mLeaves, rebind every held page and tell the
 * listener.
 */
package com.syvitia.android.ui.widget.calendarweightview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Leave;
import com.syvitia.android.net.handler.LeaveHandler;
import com.syvitia.android.net.handler.LeaveListHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请假日历：选中的日子是孩子请假的日子。点一天为孩子请假，再点一次取消请假，都要先确认。
 */
public class CalendarSelectPickerPagerView extends CalendarPagerView {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, MonthCellDescriptor cell, CalendarSelectPickerPagerView view);

        void onDateUnselected(Date date, MonthCellDescriptor cell, CalendarSelectPickerPagerView view);
    }

    private OnDateSelectedListener mListener;
    /** The kid's leaves by day. */
    private Map<String, Leave> mLeaves = new HashMap<String, Leave>();

    public CalendarSelectPickerPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected int getMonthLayoutId() {
        return R.layout.month;
    }

    @Override
    protected void loadData() {
        // The request and the parse run on a background thread; mLeaves and the cells change only
        // in onPostExecute on the main thread.
        new AsyncTask<Void, Void, LeaveListHandler>() {
            @Override
            protected LeaveListHandler doInBackground(Void... params) {
                String result = AppContext.getInstance().mHomeNetManager
                        .sendHttpGetRequest("/api/v1704t/kid/leaves", kidParams());
                // A null response means the request failed and becomes the network error toast.
                return result == null ? null : new Gson().fromJson(result, LeaveListHandler.class);
            }

            @Override
            protected void onPostExecute(LeaveListHandler result) {
                if (result == null) {
                    ToastUtils.showLongToast(getContext(), R.string.tips_network_error);
                } else if (result.code != 0) {
                    ToastUtils.showLongToast(getContext(), result.message);
                } else {
                    // The map is replaced, so leaves missing from the new response are unmarked on
                    // rebind.
                    mLeaves.clear();
                    for (Leave leave : result.data) {
                        // The date string key is what bindCell and LeaveTask look up with
                        // mDayFormat; for a duplicate date the last leave wins.
                        mLeaves.put(leave.date, leave);
                    }
                    refreshCells();
                }
            }
        }.execute();
    }

    private TreeMap<String, String> kidParams() {
        // A fresh map on each call, so LeaveTask can add its own keys without touching other
        // requests.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("clase_id", "" + mClassId);
        params.put("kid_id", "" + mKidId);
        return params;
    }

    @Override
    protected void bindCell(MonthCellDescriptor cell) {
        // Only the mark is set; text stays null, so leave days show just their number.
        cell.setSelected(mLeaves.containsKey(mDayFormat.format(cell.getDate())));
    }

    @Override
    protected void onCellClicked(final MonthCellDescriptor cell) {
        if (!cell.isSelectable()) {
            return;
        }
        // The same day string fills the dialog text, keys mLeaves and is sent as the date
        // parameter.
        final String day = mDayFormat.format(cell.getDate());
        // A day with a leave asks whether to cancel it; any other day asks whether to request one.
        int message = cell.isSelected() ? R.string.kid_dialog_leavecancel : R.string.kid_dialog_leavecontent;
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.kid_dialog_leavealert)
                .setMessage(getContext().getString(message, day))
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task reads mLeaves when built, at confirmation time, so data
                        // refreshed while the dialog was open is used.
                        new LeaveTask(cell, day).execute();
                    }
                })
                .setNegativeButton(R.string.btn_dialog_dismiss, null)
                .show();
    }

    /**
     * Asks for a leave on the cell's day, or takes back the leave the day has.
     */
    private class LeaveTask extends AsyncTask<Void, Void, LeaveHandler> {
        private MonthCellDescriptor mCell;
        private String mDay;
        /**
         * The day's leave when the task was built: null means this task requests a leave,
         * otherwise it deletes this one.
         */
        private Leave mLeave;

        LeaveTask(MonthCellDescriptor cell, String day) {
            mCell = cell;
            mDay = day;
            mLeave = mLeaves.get(day);
        }

        @Override
        protected LeaveHandler doInBackground(Void... params) {
            TreeMap<String, String> param = kidParams();
            String result;
            if (mLeave == null) {
                param.put("date", mDay);
                result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("/api/v1704t/kid/leave", param);
            } else {
                // A delete names the leave by its id, not by date.
                param.put("leave_id", "" + mLeave.leave_id);
                result = AppContext.getInstance().mHomeNetManager.sendHttpDeleteRequest("/api/v1704t/kid/leave", param);
            }
            // A null response means the request failed.
            return result == null ? null : new Gson().fromJson(result, LeaveHandler.class);
        }

        @Override
        protected void onPostExecute(LeaveHandler result) {
            if (result == null) {
                ToastUtils.showLongToast(getContext(), R.string.tips_network_error);
            } else if (result.code != 0) {
                ToastUtils.showLongToast(getContext(), result.message);
            } else {
                if (mLeave == null) {
                    // Stores the leave the server returned, so a later cancel can send its
                    // leave_id.
                    mLeaves.put(mDay, result.data);
                } else {
                    mLeaves.remove(mDay);
                }
                // Rebinding all held pages flips the mark on this day.
                refreshCells();
                // The listener hears of a change only after the server accepted it; the branch
                // follows mLeave, not the cell's current mark.
                if (mListener != null) {
                    if (mLeave == null) {
                        mListener.onDateSelected(mCell.getDate(), mCell, CalendarSelectPickerPagerView.this);
                    } else {
                        mListener.onDateUnselected(mCell.getDate(), mCell, CalendarSelectPickerPagerView.this);
                    }
                }
            }
        }
    }
}
