/*
 * Builds a sectioned, non-sticky list: chat groups read from the local database, followed by three
 * fixed sections of education, leisure and other entries. initData sets up the adapter and list,
 * sends a "chat_groups" network request, and starts LoadMagicDatasTask. That task rebuilds the
 * shared mMagicDatas list in the background and hands it to the adapter on the UI thread. A
 * "chat_groups" broadcast with a success result stores the groups in the database and starts
 * another reload. The adapter's option button switches between showing all groups and only unread
 * ones, and a tapped item is passed to MagicBoxManager to open.
 */
package com.syvitia.android.ui;

import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.MagicItem;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.manager.MagicBoxManager;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.CPMagicBoxAdapter;
import com.syvitia.android.ui.widget.stickylistheaderslistview.StickyListHeadersListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class CPMagicBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	private static final String TAG = "CPMagicBoxActivity";
	private StickyListHeadersListView mContentLv;
	private CPMagicBoxAdapter mAdapter;
    public GroupDbUtils mDbUtils;

	/*
	 * 标题
	 */
	private TextView mTitleName;
    /**
     * True lists every stored group and false lists only groups with unread chats; the value also
     * picks the section's option text and header id.
     */
    private boolean mGroupsShowAllFlag;
    private MagicBoxManager mMagicBoxManager;
    private List<MagicItem> mMagicDatas;
    private SharePreferenceUtil  mSpUtils;
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();
	@Override
	protected int getLayoutId() {
		return R.layout.activity_magicbox;
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_magicbox);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
       // The show-all choice is read from the "caihong" preferences under "magicbox_groups_show"
       // and defaults to true, so a first run shows every group.
       mSpUtils = new SharePreferenceUtil(mCurrentActivity, "caihong");
       mGroupsShowAllFlag = mSpUtils.getBooleanValue("magicbox_groups_show",true);
       mMagicBoxManager = MagicBoxManager.getInstance();
       // A new ImageLoader is built here and handed only to the adapter, which uses it for the
       // item icons.
       ImageLoader mImageLoader  = new ImageLoader(mCurrentActivity, -1);

        mAdapter = new CPMagicBoxAdapter(mCurrentActivity, mImageLoader);
        mAdapter.setOnOptionClickListener(new CPMagicBoxAdapter.OnOptionClickListener() {
            @Override
            public void onClick(View v) {
               // Flipping the flag does not filter the current list; the task rebuilds every
               // section from the database with the other query.
               mGroupsShowAllFlag = !mGroupsShowAllFlag;
               new LoadMagicDatasTask().execute();
            }
        });
		mContentLv.setAdapter(mAdapter);
		mContentLv.setOnItemClickListener(this);
		mContentLv.setOnStickyHeaderChangedListener(this);
		mContentLv.setOnStickyHeaderOffsetChangedListener(this);

		// The list draws beneath the header view, and with areHeadersSticky false each header
		// scrolls away with its section.
		boolean drawingListUnderStickyHeader = true;
		mContentLv.setDrawingListUnderStickyHeader(drawingListUnderStickyHeader);
		boolean areHeadersSticky = false;
		mContentLv.setAreHeadersSticky(areHeadersSticky);
        mDbUtils = new GroupDbUtils();
        // The list must exist before the task starts, because every loader method appends to it.
        mMagicDatas  = new ArrayList<MagicItem>();
        // The request only starts a network call, and its reply comes back later through onReceive
        // as "chat_groups". The task below therefore first shows whatever groups the database
        // already holds.
        getChartGroupDatas();
        new LoadMagicDatasTask().execute();
	}

    @Override
    protected void setBroadcastFilter(IntentFilter mFilter) {
       // onReceive acts only on "chat_groups" and "magic_box"; the other registered actions reach
       // the base handler and do nothing here.
       mFilter.addAction("chat_groups");
       mFilter.addAction("cache_clear");
       mFilter.addAction("groupchat_refresh");
        mFilter.addAction("update_groups_session");
        mFilter.addAction("magic_box");

    }

    @Override
    protected boolean registerReceiver() {
       return  true;
    }

    @Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		mContentLv = (StickyListHeadersListView) findViewById(R.id.lv_content);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are read back from the adapter by position, so the click hands over the same
		// MagicItem the task built.
		MagicItem magicItem = (MagicItem) parent.getAdapter().getItem(position);
        mMagicBoxManager.startMagicItemActivity(mCurrentActivity,magicItem);
	}

    @Override
    public void onReceive(String action, int code, Bundle data) {
        super.onReceive(action, code, data);

        if(action.equals("chat_groups")){
            // Only a reply with this code and a result code of "e0000" is written to the database,
            // and the list is then rebuilt from it.
            if(code == 1048581){
                // The reply travels in the bundle under "chat_groups_key" as a parsed handler
                // whose code field holds the server result.
                GroupChatSessionHandler handler = (GroupChatSessionHandler) data.get("chat_groups_key");
                if("e0000".equals(handler.code)){
                    // The group list sits two levels deep in the handler, and it is written to the
                    // database before the reload so the task's query sees it.
                    mDbUtils.branchInsert(handler.data.data);
                    new LoadMagicDatasTask().execute();
                }
            }
        }else if(action.equalsIgnoreCase("magic_box")){
               // A "magic_box" broadcast is only logged.
               LogUtils.e(TAG,"you  have  a  message ");
        }
    }

    /**
     * Call order fixes section order: groups come first (header 0 or 1), then education (2),
     * leisure (3) and others (4). doInBackground fills mMagicDatas off the UI thread, and
     * onPostExecute passes that same list to the adapter on the UI thread.
     */
    class LoadMagicDatasTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            getDatasFromDb();
            getEsrMagicItem();
            getBuyInfoMagicItem();
            getOtherMagicItem();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mAdapter.setMagicItemDatas(mMagicDatas);
        }
    }


    private void getDatasFromDb(){
        // Clearing first makes each reload start from an empty list, so repeated runs do not stack
        // duplicate entries.
        mMagicDatas.clear();
        String  option;
        List<Groups> mGroups;
        if(mGroupsShowAllFlag){
            mGroups = mDbUtils.queryAllDatas();
            option = getString(R.string.header_operation_groups_showall);
        }else {
            mGroups = mDbUtils.queryHasUnreadChatGroups();
            option = getString(R.string.header_operation_groups_showunread);
        }

        // A null query result adds no group entries, but the fixed sections are still appended
        // afterwards.
        if(mGroups !=null) {
            for (int i = 0; i < mGroups.size(); i++) {
                Groups mGroup = mGroups.get(i);
                MagicItem magicItem = new MagicItem();
                magicItem.option = option;
                magicItem.title = getString(R.string.header_title_groups);
                // The header id differs by mode, for example 0 for all groups and 1 for unread
                // only, so the adapter treats the two group views as separate sections.
                if(mGroupsShowAllFlag){
                    magicItem.headerId = 0;
                }else {
                    magicItem.headerId = 1;
                }
                magicItem.iconUrl = mGroup.getAvatar();
                magicItem.itemType = "groups";
                magicItem.name = mGroup.getTitle();
                // Unread count comes from the locally stored count on each group row.
                magicItem.unread = mGroup.getLocal_unread();
                // The whole Groups row is kept on the item so that MagicBoxManager can use it when
                // the item is tapped.
                magicItem.data = mGroup;
                mMagicDatas.add(magicItem);
            }
        }

    }
    /**
     * 教育相关
     */
    private void getEsrMagicItem(){
        String[] name = new String[] { "育儿资讯", "培育方案", "音视频课堂", "育儿问答" };
        // Every education entry gets an empty item type.
        String[] type = new String[] { "", "", "", "" };
        for (int i = 0; i < name.length; i++) {
            MagicItem magicItem = new MagicItem();
            // Only the first entry of each section gets the title text; the rest leave title
            // unset.
            if(i==0){
                magicItem.title  = "教育相关";
            }
            magicItem.headerId  = 2;
            magicItem.name  = name[i];
            magicItem.itemType =type[i];
            mMagicDatas.add(magicItem);
        }
    }

    private void getBuyInfoMagicItem(){
        String[] name = new String[] { "兴趣圈", "宝宝值得买"};
        // The type array is longer than the name list; the loop is bounded by name.length, so only
        // the first two types are read.
        String[] type = new String[] { "", "", "", "" };
        for (int i = 0; i < name.length; i++) {
            MagicItem magicItem = new MagicItem();
            if(i==0){
                magicItem.title ="休闲娱乐";
            }
            magicItem.headerId  = 3;
            magicItem.name  = name[i];
            magicItem.itemType =type[i];
            mMagicDatas.add(magicItem);
        }
    }
    private void getOtherMagicItem(){
        String[] name = new String[] { "我的设置", "使用帮助"};
        // The first entry, "我的设置", gets type "settings" and the second gets an empty type.
        String[] type = new String[] { "settings", "", "", "" };
        for (int i = 0; i < name.length; i++) {
            MagicItem magicItem = new MagicItem();
            if(i==0){
                magicItem.title  = "其他项目";
            }
            magicItem.headerId  = 4;
            magicItem.name  = name[i];
            magicItem.itemType =type[i];
            mMagicDatas.add(magicItem);
        }
    }

    /**
     * 请求聊天群组数据
     */
    private void getChartGroupDatas(){
       // The request is sent with an empty sorted parameter map.
       TreeMap<String,String> params  = new TreeMap<String, String>();
       AppContext.getInstance().mNetManager.sendGetRequest("chat_groups",params);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
			int itemPosition, long headerId) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
        // Every change in the header offset is written to the error log with its value.
        LogUtils.e(TAG, "offset = " + offset);
	}

    /**
     * 从服务器获取相册数据
     */
    private void getEsrFromServer(){
        // Sends a GET for "album/discussions" with an empty parameter map.
        TreeMap<String,String> params  = new TreeMap<String, String>();
        AppContext.getInstance().mNetManager.sendGetRequest("album/discussions",params);
    }

}
