package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.GroupData;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

/**
 * 群对话的刷新
 * @ClassName ChatRefreshService
 */
public class ChatRefreshService extends Service {

    /**
     * This is the same what value as the delayed message in RefreshRunnable, so onDestroy's
     * removeMessages clears the pending repeat.
     */
    private static int REFRESHCAHT = 0;
    public GroupDbUtils mDbUtils = new GroupDbUtils();
    private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start posts one message. That message queues a RefreshRunnable, which keeps polling
        // itself every 5000 ms.
        mRefreshandler.sendEmptyMessage(REFRESHCAHT);
        return super.onStartCommand(intent, flags, startId);
    }

    Handler mRefreshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ThreadPoolManager.getInstance().addTask(new RefreshRunnable());
        }
    };

    class RefreshRunnable implements Runnable{
        @Override
        public void run() {
            // The network request and the database reads run on the pool thread, not on the
            // handler's thread.
            String result = getChartGroupDatas(mDbUtils.queryAllDatas());
            LogUtils.d("RefreshRunnable","resutl = "+result);
            try {
                GroupChatSessionHandler handler = new Gson().fromJson(result, GroupChatSessionHandler.class);
                Bundle bundle = new Bundle();
                int allunreads = handlerResult(handler);
                bundle.putInt("groupchat_unreads",allunreads);
                AppContext.getInstance().getBroadcast().sendBroadcast("groupchat_refresh",
                        1048577, bundle);
                // Rescheduling is skipped once onDestroy has set the handler to null, which stops
                // the loop. An exception thrown before this point also ends the loop until the
                // next start.
                if(mRefreshandler != null){
                    mRefreshandler.sendEmptyMessageDelayed(0, 5000);
                }
            }catch (Exception e){

            }
        }
    };

    /**
     * @param groups 获取群聊天信息
     * @return 返回结果
     */
    private String getChartGroupDatas(List<Groups> groups){
        TreeMap<String, String> params = new TreeMap<String, String>();
        // For each group, the request sends "cg_" plus the group id, mapped to the last chat id
        // stored locally. For example, group 12 with last chat 305 gives cg_12=305. Groups with no
        // stored chat are left out. With no groups, the request is still sent with no parameters.
        if(groups != null && groups.size() > 0){
            for(Groups group:groups){
                int chat_id = getLastGroupsChatCid(group.getG_cgroup_id());
                if(chat_id != -1){
                    params.put("cg_" + group.getG_cgroup_id(), chat_id + "");
                }
            }
        }
        return AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups", params);
    }

    private int getLastGroupsChatCid(Long groupId){
        GroupsChat mChat = mGroupsChatDbUtils.queryMaxGroupsChat(groupId.intValue());
        // A value of -1 marks a group with no locally stored chat.
        return mChat != null ? mChat.getG_chat_id().intValue() : -1;
    }

    private int handlerResult(GroupChatSessionHandler handler){
        // This sums the unread counts of all returned groups. For example, counts 2, 0 and 5 give
        // 7. It returns 0 when the response has no data.
        int allunreads = 0;
        if(handler != null && handler.data != null){
            GroupData alldata = handler.data;
            if(alldata.data != null && alldata.data.size() > 0){
                for(Groups group:alldata.data){
                    allunreads += group.getUnread().intValue();
                }
            }
        }
        return allunreads;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRefreshandler.removeMessages(REFRESHCAHT);
        mRefreshandler = null;
    }
}
