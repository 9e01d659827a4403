/*
 * Lets the user pick one class from a list in a dialog and, on OK, broadcasts the chosen entry.
 * The selection is kept in two places that stay in step: each entry's isselected flag, which the
 * adapter draws from, and mCurrentSelectPosition, which OK reads. Callers should use showDialog
 * rather than show to get the window position, the animation and the two-button-only closing.
 */
package com.syvitia.android.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.ClassListAdapter;

import java.util.List;

public class AddDeviceSelectClassesListDialog extends AlertDialog implements AdapterView.OnItemClickListener, View.OnClickListener{
    private List<Classes> allClasses;
    private ListView mClassesContainer;
    private Button mDismissButton;
    private Button mOkButton;
    private Context mComtext;
    private ClassListAdapter mAdapter;
    
    /**
     * Index into allClasses of the chosen entry; stays 0 when no entry is flagged, so OK then
     * sends the first entry, and the list must not be empty.
     */
    private int mCurrentSelectPosition = 0;

    public AddDeviceSelectClassesListDialog(Context context, List<Classes> datas) {
        super(context);

        mComtext = context;

        // Kept by reference and handed to the adapter in onCreate, so flag changes made in
        // onItemClick are visible to the caller too.
        allClasses = datas;

        for (int i = 0; i < allClasses.size(); i++) {
            // Every entry needs a non-null isselected value, or intValue throws.
            if (allClasses.get(i).getIsselected().intValue() == 1) {
                mCurrentSelectPosition = i;
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_classlist_layout);
        TextView tv_title = (TextView) findViewById(R.id.title_name);
        tv_title.setText(R.string.title_classeslist);
        mDismissButton = (Button) findViewById(R.id.bt_dismiss);
        mOkButton = (Button) findViewById(R.id.bt_ok);
        mOkButton.setOnClickListener(this);
        mDismissButton.setOnClickListener(this);

        mClassesContainer = (ListView) findViewById(R.id.lv_classes_list);
        mAdapter = new ClassListAdapter(mComtext, allClasses);
        mClassesContainer.setAdapter(mAdapter);
        mClassesContainer.setOnItemClickListener(this);
    }

    public void showDialog() {
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.AnimPull);
        AppContext.getInstance();
        // The offset from the bottom edge scales with screen width: a 1080-pixel-wide screen gives
        // 1080 * 109 / 650 = 181 pixels.
        int height = AppContext.mScreenWidth * 109 / 650;
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.y = height;
        mWindow.setAttributes(lp);
        // Together with the empty onBackPressed, this leaves the two buttons as the user's only
        // way to close the dialog.
        setCanceledOnTouchOutside(false);
        show();
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rewrites every flag so exactly one entry is 1, then redraws so the mark moves to the
        // tapped row.
        mCurrentSelectPosition = position;
        int length = allClasses.size();
        for (int i = 0; i < length; i++) {
            if (i == mCurrentSelectPosition) {
                allClasses.get(i).setIsselected(1);
            } else {
                allClasses.get(i).setIsselected(0);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, so any other id is OK.
        if (v.getId() == R.id.bt_dismiss) {
            dismiss();
        } else {
            Classes mClasses = allClasses.get(mCurrentSelectPosition);
            Bundle bundle = new Bundle();
            bundle.putSerializable("add_device_selclass", mClasses);
            AppContext.getInstance().getBroadcast().sendBroadcast("add_device_selclass", 1048576, bundle);
            dismiss();
        }
    }
}
