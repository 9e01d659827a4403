/*
 * Backs the bus ListView with the activity's bus list and lets the user delete a bus from it.
 * getView numbers each row from 1 and stores the row position in the delete icon's tag. A tap
 * records that position in delete_pos and opens a confirmation dialog. Confirming takes the bus at
 * delete_pos, shows a progress dialog and runs DeleteSyncTask with the bus id. On a status 1 reply
 * that bus is removed from the list and the rows are redrawn; both dialogs are built once and
 * reused.
 */
package com.syvitia.android.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.List;

public class SettingBusAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater mInflater;
	private List<Bus> bus;
	private AlertDialog tips_dialog;
	/**
	 * -1 until a delete icon is tapped; afterwards it holds the last tapped row, which the confirm
	 * button reads when pressed.
	 */
	private int delete_pos = -1;
	private ProgressDialog mProgress;
	public SettingBusAdapter(Context context, List<Bus> bus)
	{
		this.mcontext = context;
		this.bus = bus;
		mInflater = LayoutInflater.from(mcontext);
	}
	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged to redraw.
	 */
	public void updateData(List<Bus> bus)
	{
		this.bus = bus;
	}
	@Override
	public int getCount() {
		return bus.size();
	}

	@Override
	public Object getItem(int position) {
		return bus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A recycled view keeps its holder, so only the texts, the tag and the listener are set on
	 * each call; for example position 0 shows "1".
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_setting_bus, null);
			ViewHolder vHolder = new ViewHolder();
			vHolder.tv_bus_id = (TextView) convertView.findViewById(R.id.tv_bus_id);
			vHolder.tv_bus_number = (TextView) convertView.findViewById(R.id.tv_bus_number);
			vHolder.iv_bus_delete = (ImageView)convertView.findViewById(R.id.ib_bus_delete);
			convertView.setTag(vHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv_bus_id.setText(""+(position+1));
		holder.tv_bus_number.setText(bus.get(position).getbus_number());
		holder.iv_bus_delete.setTag(position);
		// One listener serves every row; it tells rows apart by the position stored in the tag.
		holder.iv_bus_delete.setOnClickListener(this.onClickListener);
		return convertView;
	}
	
	public class ViewHolder {
		TextView tv_bus_id;
		TextView tv_bus_number;
		ImageView iv_bus_delete;
	}
	
	// the delete button's tag holds the row position
	final View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			delete_pos = (Integer)v.getTag();
			// Positions outside the current list are ignored, so the later bus.get in the dialog
			// stays in range.
			if(delete_pos >= 0 && delete_pos < bus.size())
			{
				showTipsDialog();
			}
		}
	};	
	
    private void showTipsDialog() {
        // The dialog is built once; its confirm handler reads delete_pos when pressed, so it
        // always acts on the most recently tapped row.
        if (tips_dialog == null) {
            tips_dialog = new AlertDialog.Builder(mcontext).setTitle(R.string.dialog_title_tips)
                    .setMessage(R.string.map_setting_delete_tips_message)
                    .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            tips_dialog.dismiss();
                            showProgressDialog();
                            // The Bus object itself goes to the task, so the removal after the
                            // reply matches this entry by object even if row positions have
                            // changed.
                            Bus target = bus.get(delete_pos);
                            String id = target.get_id();
                            new DeleteSyncTask(target).execute(id);     
                        }
                    }).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tips_dialog.dismiss();
                        }
                    }).create();
        }
        tips_dialog.show();
    }

    private void showProgressDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mcontext);
            mProgress.setTitle(R.string.btn_delete);
            mProgress.setMessage(mcontext.getString(R.string.add_filter_del));
        }
        mProgress.show();
    }
    
    /**
     * Sends the delete request for one bus id in the background and, on success, removes the
     * captured Bus from the shared list.
     */
    class DeleteSyncTask extends AsyncTask<String, Void, String> {
		private final Bus target;

		DeleteSyncTask(Bus target) {
			this.target = target;
		}

		@Override
	    protected String doInBackground(String... params) {
			String result = null;
			String path = NetMapManager.url + NetMapManager.API_delete_data;
			String requestdata = HandlerMapData.HandleDeleteLabelData(params[0]);
			// When no request body can be built, nothing is sent and the null result shows the
			// failure message.
			if(requestdata!= null)
			{			
				result = NetMapManager.HttpPostData(path, requestdata);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(mProgress != null)
		        mProgress.dismiss();
			if(result != null)
			{
				Gson gson = new Gson();
				DeleteCallBack back = gson.fromJson(result, DeleteCallBack.class);
				// Status 1 means the server deleted the bus; any other status leaves the list
				// unchanged.
				if(back.status == 1)
				{	
					// This removes the tapped entry from the list the activity passed in. That is the same
					// object the activity checks for duplicates, so the deleted number can be
					// added again.
					bus.remove(target);
					notifyDataSetChanged();
					ToastUtils.showLongToast(mcontext, R.string.map_setting_delete_success);
				}
				else
				{	
					ToastUtils.showLongToast(mcontext, R.string.map_setting_delete_fail);
				}
			}
			else
			{
				ToastUtils.showLongToast(mcontext, R.string.map_setting_delete_fail);
			}
		}		
	}	
}
