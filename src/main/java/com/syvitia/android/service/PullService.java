/*
 * Polls the server every ten minutes for new albums and notices once a logged-in user starts the
 * service. A start command creates the database helpers, registers for the class-switch broadcast
 * and posts a delayed message. The handler sends each pull to the thread pool, and the pull task
 * schedules the next message only when it ends. mIsStart gates both the one-time setup and the
 * rescheduling. The two locks let onReceive swap the database helpers without cutting into a
 * running pull.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.PushBean;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.net.handler.AlbumHandler;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.net.handler.PushHander;
import com.syvitia.android.utils.ThreadPoolManager;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class PullService extends Service implements DataBroadcast.DataBroadcasterListener
{
    private String           TAG                = PullService.class.getSimpleName();

    /**
     * Set once the polling chain is scheduled, so repeated start commands cannot schedule a second
     * chain; cleared in onDestroy to end the chain.
     */
    private boolean          mIsStart           = false;
    private static final int REFRESH_START      = 0;
    /**
     * Used both for the delay before the first pull and for the delay between pulls.
     */
    private static final int DURATION           = 600000;    // 10min

    private BroadcastReceiver mReceiver;

    private ThreadPoolManager mThreadPooManager;

    private AlbumDbUtils      mAlbumDbUtils;
    private NoticeDbUtils     mNoticeDbUtils;

    /**
     * Guard mAlbumDbUtils and mNoticeDbUtils, which a pool thread reads during a pull and
     * onReceive replaces on a class switch.
     */
    private Object            ALBUMLOCK;
    private Object            NOTICELOCK;

    public PullService()
    {
        ALBUMLOCK = new Object();
        NOTICELOCK = new Object();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart can start a fresh process, so AppContext is set up here before the
        // account manager is read.
        if (AppContext.getInstance() == null)
        {
            AppContext.initialize(getApplicationContext());
        }

        // When no user is logged in, nothing is scheduled, but START_STICKY is still returned, so
        // a later start command can begin the loop.
        if (!mIsStart && AppContext.getInstance().mAccountManager.isHasLogined())
        {
            mAlbumDbUtils = new AlbumDbUtils();
            mNoticeDbUtils = new NoticeDbUtils();
            mThreadPooManager = ThreadPoolManager.getInstance();
            initIntentFilter();

            // schedule the first pull
            handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
            mIsStart = true;
        }
        return Service.START_STICKY;
    }

    /**
     * Runs on the looper of the thread that built the service and only hands work to the pool, so
     * the network calls stay off that thread.
     */
    Handler handler = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            int what = msg.what;
                            switch (what)
                            {
                                case REFRESH_START:
                                    mThreadPooManager.addTask(new PushRunnable());
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

    class PushRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Rescheduling after both pulls finish keeps runs from overlapping, and the ten
            // minutes count from the end of this run; once mIsStart is false the chain stops here.
            if (mIsStart)
            {
                pullAlbums();
                pullNotices();
                handler.sendEmptyMessageDelayed(REFRESH_START, DURATION);
            }
        }
    }

    /**
     * Asks the albums endpoint only for albums newer than the largest stored global id, stores
     * them and posts one notification for the whole batch.
     */
    private void pullAlbums()
    {
        synchronized (ALBUMLOCK)
        {
            TreeMap<String, String> paramsmap = new TreeMap<String, String>();
            int maxid = mAlbumDbUtils.getMaxGlobalId(false);
            // With a stored maximum of 0 no request is sent at all, so albums are only pulled once
            // at least one is stored locally.
            if (maxid != 0)
            {
                paramsmap.put("scope", "clase");
                paramsmap.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
                paramsmap.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
                // Sends the local maximum, e.g. 42, so the server can return only albums past it.
                paramsmap.put("album_new", "" + maxid);
            }
            else
            {
                return;
            }

            String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/albums", paramsmap);
            if (!TextUtils.isEmpty(result))
            {
                AlbumHandler handler = new Gson().fromJson(result, AlbumHandler.class);
                // On this endpoint a code of 0 means success; the chat endpoint uses "e0000"
                // instead.
                if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0)
                {
                    mAlbumDbUtils.batchInertAlbum(handler.data);
                    // One album shows its own title; several show the count with all titles
                    // joined, e.g. three albums give a "3…" heading.
                    if (handler.data.size() == 1)
                        AppContext.getInstance().mNotificationUtils
                                        .pushAlbum("新相册 !", handler.data.get(0).getTitle());
                    else
                        AppContext.getInstance().mNotificationUtils
                                        .pushAlbum(handler.data.size() + "个新相册 !", getAllAlbumTitles(handler.data));
                }
            }
        }
    }

    /**
     * Fetches notices newer than the largest stored notice id, inserts them and posts one
     * notification, in the same way as the album pull.
     */
    private void pullNotices()
    {
        synchronized (NOTICELOCK)
        {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
            // Unlike the album pull, the request is still sent when the stored maximum is 0.
            params.put("new", mNoticeDbUtils.getMaxNoticeId() + "");

            String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/messages", params);
            NotifyHandler handler = new Gson().fromJson(result, NotifyHandler.class);
            if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0)
            {
                mNoticeDbUtils.insertNotices(handler.data);
                if (handler.data.size() == 1)
                    AppContext.getInstance().mNotificationUtils
                                    .pushNotice("新通知 !", handler.data.get(0).getTitle());
                else
                    AppContext.getInstance().mNotificationUtils.pushNotice(handler.data.size() + "条新通知 !",
                                    getAllNoticeTitles(handler.data));
            }
        }
    }

    /**
     * Fetches pending push items from the push host with the auth token and the current time. It
     * notifies only when at least one item has the chat scheme.
     */
    private void pullChats()
    {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("is_wholeurl", "1");
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("token", "" + AppContext.getInstance().mAccountManager.getAuthToken());
        String result = AppContext.getInstance().mNetManager
                        .sendHttpGetRequest(Config.getHost(Config.PUSH_HOST) + "/api/1114/cpns/fetch", params);
        PushHander handler = new Gson().fromJson(result, PushHander.class);
        if (handler != null && handler.code.equals("e0000") && handler.data != null && handler.data.size() > 0
                        && handler.data.size() > 0 && getChatsCount(handler.data) > 0)
        {
            // The heading counts all returned items, while the body holds only the alerts of
            // chat-scheme items.
            AppContext.getInstance().mNotificationUtils
                            .pushChat(handler.data.size() + "条新消息 !", getAllChats(handler.data));
        }
    }

    /**
     * Joins the alerts of items whose custom URI scheme is "chjy-chat" (case ignored), each
     * followed by a space.
     */
    public String getAllChats(List<PushBean> allchats)
    {
        StringBuilder buidler = new StringBuilder();
        for (PushBean bean : allchats)
        {
            Uri url = Uri.parse(bean.custom.uri);
            if (url.getScheme().equalsIgnoreCase("chjy-chat"))
                buidler.append(bean.alert + " ");
        }
        return buidler.toString();
    }

    /**
     * Counts items whose custom URI scheme matches the same chat scheme as in getAllChats.
     */
    public int getChatsCount(List<PushBean> allchats)
    {
        int count = 0;
        for (PushBean bean : allchats)
        {
            Uri url = Uri.parse(bean.custom.uri);
            if (url.getScheme().equalsIgnoreCase("chjy-chat"))
                count++;
        }
        return count;
    }

    /**
     * Titles are joined in list order, each followed by a space, so the result ends with a space.
     */
    public String getAllAlbumTitles(List<Album> allalbums)
    {
        StringBuilder buidler = new StringBuilder();
        for (Album album : allalbums)
            buidler.append(album.getTitle() + " ");
        return buidler.toString();
    }

    public String getAllNoticeTitles(List<Notice> allnotices)
    {
        StringBuilder buidler = new StringBuilder();
        for (Notice notice : allnotices)
            buidler.append(notice.getTitle() + " ");
        return buidler.toString();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The next PushRunnable sees the flag cleared, skips its pulls and does not reschedule; a
        // message already posted still fires once.
        mIsStart = false;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle)
    {
        // After a class switch, fresh helpers make later pulls read their maximum ids against the
        // new class's data. Each swap waits for a pull holding that lock to finish.
        if (action.equalsIgnoreCase("cross_process_switchclass"))
        {
            synchronized (ALBUMLOCK)
            {
                mAlbumDbUtils = new AlbumDbUtils();
            }
            synchronized (NOTICELOCK)
            {
                mNoticeDbUtils = new NoticeDbUtils();
            }
        }
    }

    private DataBroadcast getBroadCast()
    {
        return AppContext.getInstance().getBroadcast();
    }

    /**
     * The receiver from DataBroadcast forwards matching intents to this service's onReceive.
     */
    private void initIntentFilter()
    {
        mReceiver = getBroadCast().getReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        setBroadCastIntenFilter(intentFilter);
        getBroadCast().registerReceiver(mReceiver, intentFilter);
    }

    private void setBroadCastIntenFilter(IntentFilter intentfilter)
    {
        intentfilter.addAction("cross_process_switchclass");
    }
}
