/*
 * Each start command queues one task on the shared thread pool that fetches message-refresh data.
 * On an "e0000" code the task broadcasts the parsed result and then bulk-refreshes the stored
 * notices. START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.net.handler.MessageRrefreshHanlder;
import com.syvitia.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class RefreshMessageService extends Service
{
    private static final String TAG = RefreshMessageService.class.getSimpleName();

    ThreadPoolManager           mManager;

    NoticeDbUtils               mNoticeDbUtils;

    public RefreshMessageService()
    {
        mManager = ThreadPoolManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Created on the first start command and reused by every later task of this instance.
        if (mNoticeDbUtils == null)
            mNoticeDbUtils = new NoticeDbUtils();
        mManager.addTask(new RefreshRunnable());
        return Service.START_NOT_STICKY;
    }

    class RefreshRunnable implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                String response = AppContext.getInstance().mNetManager.sendHttpGetRequest("messages/refresh", null);
                MessageRrefreshHanlder hanlder = new Gson().fromJson(response, MessageRrefreshHanlder.class);
                // The broadcast goes out before bulkRefresh runs, so listeners can get the data
                // before the notice table holds it.
                if (hanlder != null && hanlder.code.equals("e0000"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message_refresh", hanlder);

                    AppContext.getInstance().getBroadcast()
                                    .sendBroadcast("message_refresh", 1048577, bundle);

                    mNoticeDbUtils.bulkRefresh(hanlder.data);

                }
            }
            catch (JsonSyntaxException e)
            {
                // malformed response is ignored
            }
        }
    }
}
