/*
 * Posts the app's status-bar notifications through one NotificationManager taken from the
 * application context. Album, notice and chat alerts share one private path that wraps a tap
 * intent for the main tabs screen with a per-kind flag, and each kind reuses a fixed id, so a new
 * alert replaces the previous one of its kind. The download notification is an ongoing progress
 * bar whose builder is kept between calls: prepareNotifaction must run before
 * updateDownloadProgress, and clearNotify cancels it and drops the builder.
 */
package com.syvitia.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.teacher.R;

/**
 * 通知栏工具类（AppContext.mNotificationUtils）。
 * New albums, notices and chat messages each have one notification; tapping it opens the main
 * screen with the extra "notify_flag" (1 album wall, 2 notices, 3 chat). The app update download
 * shows a progress notification.
 */
public class NotificationUtils {

    /**
     * One fixed id per kind; calling notify with an id already shown replaces that notification
     * instead of adding another.
     */
    private static final int NOTIFY_ID_ALBUM = 1;
    private static final int NOTIFY_ID_NOTICE = 2;
    private static final int NOTIFY_ID_CHAT = 3;
    private static final int NOTIFY_ID_DOWNLOAD = 4;

    /**
     * These values go into the notify_flag extra and also serve as PendingIntent request codes, so
     * they must stay distinct.
     */
    private static final int FLAG_ALBUM = 1;
    private static final int FLAG_NOTICE = 2;
    private static final int FLAG_CHAT = 3;

    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * 下载进度通知，prepareNotifaction时创建
     */
    private NotificationCompat.Builder mDownloadBuilder;

    public NotificationUtils(Context context) {
        // The application context outlives any Activity passed in, so storing it keeps no Activity
        // alive.
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 新相册
     */
    public void pushAlbum(String title, String text) {
        push(NOTIFY_ID_ALBUM, FLAG_ALBUM, title, text);
    }

    /**
     * 新通知
     */
    public void pushNotice(String title, String text) {
        push(NOTIFY_ID_NOTICE, FLAG_NOTICE, title, text);
    }

    /**
     * 新聊天消息
     */
    public void pushChat(String title, String text) {
        push(NOTIFY_ID_CHAT, FLAG_CHAT, title, text);
    }

    private void push(int id, int notifyFlag, String title, String text) {
        Intent intent = new Intent(mContext, CaihongMainTabsActivity.class);
        intent.putExtra("notify_flag", notifyFlag);
        // CLEAR_TOP removes activities above an existing main screen so the tap lands on that one
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The flag is also the request code, so each kind keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyFlag, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once it is tapped; the ticker and the title both
        // reuse title.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis())
                .build();
        mNotificationManager.notify(id, notification);
    }

    /**
     * 显示下载通知（进度为0）
     */
    public void prepareNotifaction(String title, String text, int iconRes) {
        mDownloadBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(iconRes)
                .setTicker(text)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setProgress(100, 0, false);
        // The bar starts at 0 of 100 until the first updateDownloadProgress supplies real byte
        // totals.
        mNotificationManager.notify(NOTIFY_ID_DOWNLOAD, mDownloadBuilder.build());
    }

    /**
     * 更新下载进度
     *
     * @param total    总字节数
     * @param progress 已下载字节数
     */
    public void updateDownloadProgress(int total, int progress) {
        // Max becomes total and current becomes progress; for example, total 2000 and progress 500
        // show a quarter-full bar. The same id updates the one notification in place.
        mDownloadBuilder.setProgress(total, progress, false);
        mNotificationManager.notify(NOTIFY_ID_DOWNLOAD, mDownloadBuilder.build());
    }

    /**
     * 下载结束，移除下载通知
     */
    public void clearNotify() {
        mNotificationManager.cancel(NOTIFY_ID_DOWNLOAD);
        // With the builder dropped, a later progress update needs a new prepareNotifaction call
        // first.
        mDownloadBuilder = null;
    }
}
