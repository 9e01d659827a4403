/*
 * Bottom-anchored dialog that lists classes and lets the user pick one. onCreate builds the list
 * from the data given to the constructor and shows only the dismiss button. showDialog sets the
 * animation and position before showing. A tap on a row switches the account's current class
 * through the shared app context, refreshes the list, broadcasts the change and closes the dialog.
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

public class ClassesListDialog extends AlertDialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The adapter receives this same list in onCreate, so positions from onItemClick index
	 * straight into it.
	 */
	private List<Classes> allClasses;

	private Context mComtext;

	public ClassesListDialog(Context context, List<Classes> datas) {
		super(context);
		mComtext = context;
		this.allClasses = datas;
	}

	private ListView mClassesContainer;

	private ClassListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_classlist_layout);
		((TextView) findViewById(R.id.title_name))
				.setText(R.string.title_classeslist);
		Button mDismissButton = (Button) findViewById(R.id.bt_dismiss);
		mDismissButton.setVisibility(View.VISIBLE);
		mDismissButton.setOnClickListener(this);
		((Button) findViewById(R.id.bt_ok)).setVisibility(View.GONE);
		mClassesContainer = (ListView) findViewById(R.id.lv_classes_list);
		mAdapter = new ClassListAdapter(mComtext, allClasses);
		mClassesContainer.setAdapter(mAdapter);
		mClassesContainer.setOnItemClickListener(this);
	}

	/**
	 * Window attributes are set before show(); calling show() directly would skip the animation
	 * and bottom placement.
	 */
	public void showDialog() {
		Window mWindow = getWindow();
		mWindow.setWindowAnimations(R.style.AnimPull);
		// The offset from the bottom edge is 109/650 of the screen width; with a 1080-pixel width,
		// integer division gives 181.
		int height = AppContext.getInstance().mScreenWidth * 109 / 650;
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.y = height;
		mWindow.setAttributes(lp);
		// Touches outside the dialog do not close it; only the dismiss button or a row tap does.
		setCanceledOnTouchOutside(false);
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Classes mClasses = allClasses.get(position);
		// A class already marked selected (getIsselected() == 1) is not switched again. The list
		// is still refreshed, the broadcast still sent and the dialog still closed.
		if (mClasses != null && mClasses.getIsselected() != 1) {
			AppContext.getInstance().mAccountManager.switchClass(mClasses);
		}
		mAdapter.notifyDataSetChanged();
		AppContext.getInstance().sendBroadcast(
				"switch_classes",
				1048581);
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_dismiss) {
			dismiss();
		}
	}

}
