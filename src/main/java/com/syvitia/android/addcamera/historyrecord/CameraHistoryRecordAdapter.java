/*
 * Binds CameraLog entries to list rows that show the teacher's name and mobile, a label for the
 * kind of change with a rendering of its value, and the formatted change time. Rows reuse their
 * views through a ViewHolder stored as the row's tag. The list can be swapped with UpdateListView,
 * after which the caller notifies the adapter.
 */
package com.syvitia.android.addcamera.historyrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.TimeUtils;

import java.text.ParseException;
import java.util.List;

public class CameraHistoryRecordAdapter extends BaseAdapter{

    /**
     * Held by reference, so getCount reflects whatever the activity has put into this list.
     */
    private List<CameraLog> mlist;
    private LayoutInflater mInflater;

    private Context mcontext;

    public CameraHistoryRecordAdapter(Context context, List<CameraLog> list){
        mcontext = context;
        mlist = list;
        mInflater = LayoutInflater.from(mcontext);
    }

    /**
     * Only swaps the reference; the view refreshes only after the caller calls
     * notifyDataSetChanged.
     */
    public void UpdateListView(List<CameraLog> list){
        mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries shift after a reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder, so the view lookups by id run only when a
        // row is first inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.listitem_camera_log, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.value = (TextView) convertView.findViewById(R.id.tv_value);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }

        CameraLog camlog = mlist.get(position);
        // When Teacher is null, the name and mobile views are cleared.
        if(camlog != null && camlog.Teacher != null) {
            String name = camlog.Teacher.Name;
            holder.name.setText(name);

            String mobile = camlog.Teacher.Mobile;
            holder.mobile.setText(mobile);
        } else {
            holder.name.setText("");
            holder.mobile.setText("");
        }
        if(camlog != null) {
            String type = "";
            String value = "";
            // ModifyType is matched by substring and the first matching branch wins, in this
            // order; a type that matches none leaves both labels empty. For example,
            // "enable_audio" with ModifyValue "false" takes the second branch and shows the label
            // set for false.
            if(camlog.ModifyType.contains("camera_name")) {
                type = "修改相机名称：";
                value = camlog.ModifyValue;
            } else if(camlog.ModifyType.contains("enable_audio")) {
                type = "设置音频：";
                // A ModifyValue other than exactly "true" or "false" leaves the value label empty.
                if(camlog.ModifyValue.equals("true")) {
                    value = "打开";
                } else if(camlog.ModifyValue.equals("false")) {
                    value = "关闭";
                }
            } else if(camlog.ModifyType.contains("available")) {
                type = "设置视频流：";
                if(camlog.ModifyValue.equals("true")) {
                    value = "打开";
                } else if(camlog.ModifyValue.equals("false")) {
                    value = "关闭";
                }
            } else if(camlog.ModifyType.contains("is_public")) {
                type = "设置相机公开权限：";
                if(camlog.ModifyValue.equals("true")) {
                    value = "完全公开";
                } else if(camlog.ModifyValue.equals("false")) {
                    value = "取消完全公开";
                }
            } else if(camlog.ModifyType.contains("set_school")) {
                type = "设置相机公开权限：";
                value = "学校公开";
            } else if(camlog.ModifyType.contains("set_class")) {
                type = "设置相机公开权限：";
                value = "班级公开";
            }
            holder.type.setText(type);
            holder.value.setText(value);

            String s = camlog.ModifyTime;
            try {
                // If parsing fails, the time view is cleared.
                String new_time = TimeUtils.dealDateFormat(s,"yyyy-MM-dd HH:mm:ss");
                holder.time.setText(new_time);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.time.setText("");
            }
        }
        return convertView;
    }

    /**
     * Caches the five row TextViews so that getView does not search the row again on reuse.
     */
    public class ViewHolder{
        TextView name;
        TextView mobile;
        TextView type;
        TextView value;
        TextView time;
    }
}
