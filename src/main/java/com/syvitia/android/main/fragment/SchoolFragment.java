/*
 * Shows a grid of six school features and opens the matching activity when one is tapped. The base
 * fragment takes the layout from getLayoutId. findViewById binds the title and the grid and
 * installs the click listener, initTitle sets the title text, and initData builds the adapter from
 * the parallel icon and label arrays. No broadcast receiver is used: registerReceiver returns
 * false and the filter hook adds nothing.
 */
package com.syvitia.android.main.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumWallActivity;
import com.syvitia.android.homework.HomeWorkListActivity;
import com.syvitia.android.main.adapter.GridViewAdapter;
import com.syvitia.android.map.MapBusActivity;
import com.syvitia.android.schoolnotice.NotifyActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CPMagicBoxActivity;
import com.syvitia.android.ui.fragment.BaseFragment;

public class SchoolFragment extends BaseFragment {
    private TextView title_name,tv_ip;
    private GridView gv_school_content;
    /**
     * Icons pair by index with iconName and with the cases in the click switch. Reordering one of
     * the three without the others makes a tap open a screen that doesn't match its icon.
     */
    private int[] icon = new int[]{R.drawable.school_item_class,R.drawable.school_item_bus,
            R.drawable.school_item_homework,R.drawable.school_item_notice,
            R.drawable.school_item_albumwall,R.drawable.school_item_group};
    /**
     * Six labels, one per icon. The adapter gets both arrays, so their lengths must stay equal.
     */
    private String[] iconName = new String[]{"视频直播","校车定位","家庭作业","校园公告","照片墙","家长群"};
    private GridViewAdapter madapter;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_maintab_school;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        title_name = (TextView) viewcontainer.findViewById(R.id.title_name);
        gv_school_content = (GridView) viewcontainer.findViewById(R.id.gv_school_content);
        gv_school_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is the index into icon and iconName, so position 2 opens the
                // homework list. Any position outside 0 to 5 falls to default and does nothing.
                switch (position){
                    case 0:
                        Intent intent_camlist = new Intent(getActivity(),SchoolVideoActivity.class);
                        startActivity(intent_camlist);
                        break;
                    case 1:
                        Intent intent_buslocation = new Intent(getActivity(),MapBusActivity.class);
                        startActivity(intent_buslocation);
                        break;
                    case 2:
                        Intent intent_hw = new Intent(getActivity(),HomeWorkListActivity.class);
                        startActivity(intent_hw);
                        break;
                    case 3:
                        Intent intent_notice = new Intent(getActivity(),NotifyActivity.class);
                        startActivity(intent_notice);
                        break;
                    case 4:
                        Intent intent_well = new Intent(getActivity(),AlbumWallActivity.class);
                        startActivity(intent_well);
                        break;
                    case 5:
                        Intent intent_chatgroup = new Intent(getActivity(),CPMagicBoxActivity.class);
                        startActivity(intent_chatgroup);
                        break;
                    default:
                        break;
                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("fragment", "----SchoolFragment-------onResume------");
    }

    @Override
    protected boolean registerReceiver() {
        // Returning false tells the base fragment that no receiver is needed, which is why
        // setBroadcastFilter can stay empty.
        return false;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.tab_display_school);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Needs gv_school_content to be bound already by findViewById. mCurrentActivity is the
        // activity field held by BaseFragment.
        madapter = new GridViewAdapter(mCurrentActivity,iconName,icon);
        gv_school_content.setAdapter(madapter);
    }


}
