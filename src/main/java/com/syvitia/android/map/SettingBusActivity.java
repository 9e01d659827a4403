/*
 * Shows the school's buses and lets the user add one by number. initData gets the current account,
 * shows a progress dialog and starts GetSyncTask. That task fetches the bus list for the school id
 * of the account's first class and passes the parsed list to initListView. The confirm view checks
 * the typed number against Allbus, then addBusData builds a JSON body that PostSyncTask posts. On
 * success PostSyncTask sends message 1 to the handler, which starts a new GetSyncTask. Both tasks
 * dismiss the shared mProgress dialog when they finish.
 */
package com.syvitia.android.map;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBusActivity extends BaseActivity {

	private ImageButton iback;
	private EditText et_bus_num;
	private TextView tv_sure;
	private ListView lv_bus;
	
	private ProgressDialog mProgress;
	/**
	 * Current bus list; a successful fetch replaces it with a new list object, which the adapter
	 * then holds and removes deleted entries from.
	 */
	private List<Bus> Allbus;
	private SettingBusAdapter msettingBusAdapter;
	
	private Account account;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_bus;
	}

	@Override
	protected void initTitle() {

	}
	@Override
	protected void findViewById() {
		super.findViewById();
		this.iback = (ImageButton)findViewById(R.id.setting_bus_back);
		this.iback.setOnClickListener(this.onClickListener);
		
		this.et_bus_num = (EditText)findViewById(R.id.tv_car_num);
		
		this.tv_sure = (TextView)findViewById(R.id.tv_sure);
		this.tv_sure.setOnClickListener(this.onClickListener);
		
		this.lv_bus = (ListView)findViewById(R.id.lv_school_bus);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Allbus = new ArrayList<Bus>();
		account = AppContext.getInstance().mAccountManager.getCurrentAccount();	
		showProgressDialog();
		new GetSyncTask().execute("");
	}
	/**
	 * Builds the adapter on the first successful load and afterwards hands it the new list object;
	 * updateData only swaps the reference, so notifyDataSetChanged is needed to redraw the rows.
	 */
	private void initListView()
	{
		if(msettingBusAdapter == null)
		{
			msettingBusAdapter = new SettingBusAdapter(SettingBusActivity.this, Allbus);
			lv_bus.setAdapter(msettingBusAdapter);
		}
		else
		{
			msettingBusAdapter.updateData(Allbus);
			msettingBusAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}
	
	@Override
	protected boolean registerReceiver() {
		return false;
	}	
	/**
	 * The back button closes the activity; the confirm view adds the typed number unless it is
	 * empty or already listed.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int viewId = v.getId();
				if (viewId == R.id.setting_bus_back)
				{
					SettingBusActivity.this.finish();
				}
				else if (viewId == R.id.tv_sure)
				{
					String bus_num = et_bus_num.getText().toString();
					int isInsent = 0;
					if(bus_num != null && bus_num.length() > 0)
					{
						// skip adding a bus number that is already in the list
						for(int j = 0; j<Allbus.size(); j++)
						{
							String bus_id = Allbus.get(j).getbus_number();
							// The match is exact on the raw input, so "12" and " 12" count as
							// different buses.
							if(bus_id.equals(bus_num))
							{
								isInsent = 1;
								break;
							}
						}
						
						if(isInsent == 0)
						{
							showProgressDialog();
							addBusData(bus_num);
						}
						else
						{
							ToastUtils.showLongToast(mCurrentActivity, "该校车已经存在！");
						}
					}
					else
					{
						ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_bus_tips);
					}
				}
			}
	};

	// message 1 reloads the bus list from the server
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				new GetSyncTask().execute("");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Both the school name and the bus number are URL-encoded as UTF-8 before going into the JSON,
	 * and HandlerMapData turns the JSON text into the post body; nothing is sent when the account
	 * has no class.
	 */
	public void addBusData(String bus_num)
	{
		Classes mclass = getSchoolClass();
		if(mclass != null)
		{
			JSONObject json = new JSONObject();
			try {
				String school_name = URLEncoder.encode(mclass.getSchool_name(),"utf-8");
				String sbus_num = URLEncoder.encode(bus_num, "utf-8");
				json.put("_name", school_name);
				// The location is a fixed value, the same for every bus added.
				json.put("_location", "118.827707,31.883435");
				json.put("bus_number", sbus_num);
				json.put("school_id", mclass.getSchool_id());
				String data = HandlerMapData.HandlePostLabelData(json.toString());
				new PostSyncTask().execute(data);
			} catch (JSONException e) {
				e.printStackTrace();
				if(mProgress != null && mProgress.isShowing())
					mProgress.dismiss();
				ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_add_fail);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}				
	}
	
	/**
	 * Treats the first class of the current account as the school and returns null when the
	 * account has no classes, in which case addBusData sends nothing and GetSyncTask returns no
	 * result.
	 */
	public Classes getSchoolClass()
	{
		Classes mclass = null;
		List<Classes> mclasses = account.classes;
		if(mclasses != null && mclasses.size()>0)
		{
			mclass = mclasses.get(0);
		}
		return mclass;
	}
	
	/**
	 * Posts the body built by addBusData on a background thread and handles the JSON reply on the
	 * UI thread.
	 */
	class PostSyncTask extends AsyncTask<String, Void, String> {
		@Override
        protected String doInBackground(String... params) {
			String url = NetMapManager.url + NetMapManager.API_post_data;
            String result = NetMapManager.HttpPostData(url, params[0]);
            return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			if(result != null)
			{
				Gson gson = new Gson();
				PostCallBack back = gson.fromJson(result, PostCallBack.class);
				// Status 1 means the server accepted the bus; the list is then reloaded from the
				// server through the handler instead of being changed locally.
				if(back.status == 1)
				{
					handler.sendEmptyMessage(1);
					ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_add_success);
				}
				else
				{
					ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_add_fail);
				}
			}
			else
			{
				ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_add_fail);
			}
		}		
	}

	/**
	 * Requests the school's buses in the background; the result is null when there is no class or
	 * no reply.
	 */
	class GetSyncTask extends AsyncTask<String, Void, String> {
		@Override
        protected String doInBackground(String... params) {
			String result = null;
			Classes mclass = getSchoolClass();
			if(mclass != null)
			{
				String school_id = "" + mclass.getSchool_id();

				String url = NetMapManager.url + NetMapManager.API_get_data;
				String request_busdata = HandlerMapData.HandleGetBusData(school_id);
				result = NetMapManager.HttpGetData(url, request_busdata);
			}
            return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			if(result != null)
			{
				Gson gson = new Gson();
				GetBusCallBack back = gson.fromJson(result, GetBusCallBack.class);
				// If status is 1 but datas is null, the list stays as it was and no message is
				// shown.
				if(back.status == 1)
				{
					if(back.datas != null)
					{
						Log.i("busmap", "get bus message data ------------ " + back.datas);
						// Clearing empties the previous list object, which the adapter still holds
						// until initListView passes it the new one.
						Allbus.clear();
						Allbus = back.datas;
						initListView();
					}
				}
				else
				{
					ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_get_fail);
				}
			}
			else
			{
				// A null result, from a failed request or a missing class, shows an error and
				// closes the activity.
				ToastUtils.showLongToast(mCurrentActivity, R.string.map_setting_get_fail);
				finish();
			}
		}		
	}
	/**
	 * The dialog is created once and reused by the first load and by every add.
	 */
	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}	
}
