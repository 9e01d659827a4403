/*
 * Fetches new chat messages for one chat group once per start command, off the main thread. Each
 * start reads the group id from the intent, finds the highest chat id already stored locally and
 * queues a task that asks the server for messages newer than it. New messages are broadcast under
 * "pollmessage_refresh" and then saved in bulk to the local database.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 轮询
 * @ClassName PollService.
 */
public class PollService extends Service {

    private static final String TAG = PollService.class.getSimpleName();
	private int mGroupId;

    ThreadPoolManager mThreadPoolManager = null;
    private GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();

    public PollService() {
        mThreadPoolManager = ThreadPoolManager.getInstance();
    }

    /**
     * Binding is not supported; the service is used only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which queues
        // nothing.
        if(intent != null){
            // A missing "group_id" extra falls back to group 0.
            mGroupId = intent.getIntExtra("group_id", 0);
            int maxchatId = mGroupsChatDbUtils.queryMaxGroupsChatId(mGroupId);
            LogUtils.d(TAG,"maxchatId ="+maxchatId);
            PollRunnable runnable = new PollRunnable(mGroupId,maxchatId);
            mThreadPoolManager.addTask(runnable);
        }
        return START_STICKY;
    }

    class PollRunnable implements  Runnable{
        /**
         * The runnable keeps its own copy of the group and chat ids, so a later start command that
         * changes the service's mGroupId does not affect tasks already queued.
         */
        private int mGroupId;
        private int mMaxChatId;

        public PollRunnable(int groupId,int maxChatId){
            this.mGroupId = groupId;
            this.mMaxChatId = maxChatId;
        }

        @Override
        public void run() {
            TreeMap<String, String> paramsmap = new TreeMap<String, String>();
            paramsmap.put("cgroup_id", ""+mGroupId);
            paramsmap.put("new", ""+mMaxChatId);
            String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/chats", paramsmap);
            if(!TextUtils.isEmpty(response)){
                MessageHandler handler = new Gson().fromJson(response, MessageHandler.class);
                // Only the code "e0000" is treated as success; an empty response or any other code
                // drops the result silently.
                if(handler.code.equalsIgnoreCase("e0000")){
                    if(handler.data != null && handler.data.size() > 0){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("group_message", (ArrayList) (handler.data));
                        // Listeners are notified before the messages are stored, so a listener
                        // that reads the database at that moment may not yet see them.
                        AppContext.getInstance().getBroadcast().sendBroadcast("pollmessage_refresh",
                                1048581, bundle);
                        mGroupsChatDbUtils.batchInsertGroupsChat(handler.data);
                    }
                }
            }
        }
    }
}
