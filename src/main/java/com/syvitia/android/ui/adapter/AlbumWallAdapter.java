/*
 * Backs a list of album cards, each showing its photos or video in an AlbumViewPager along with
 * the publisher, date, title, description, comment count, an upload mask and a video delete icon.
 * Every row is built from mAllAlbums, which the append methods re-sort newest first by created_at,
 * while setAlbumList installs a list as given. Background runnables on ThreadPoolManager and two
 * AsyncTasks change albums in place after uploads or new comment counts, then refresh through
 * handler or onPostExecute. Lookups by global album id are binary searches that expect the list to
 * be in descending g_album_id order.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumCommentActivity;
import com.syvitia.android.AlbumWall.AlbumDetailActivity;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.db.common.MediaDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.AlbumViewPager;
import com.syvitia.android.ui.widget.SharedOptionDialog;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumWallAdapter extends BaseAdapter {
    private static final String TAG = "AlbumWallAdapter";
    /**
     * Message code that handler maps to notifyDataSetChanged; both pool runnables send it when
     * they finish.
     */
    private static final int UPLOAD_REFRESH = 0;
    /**
     * Holds every row; the synchronized methods lock the adapter, but setAlbumList swaps this
     * reference for the caller's list, so later changes act on that list.
     */
    public List<Album> mAllAlbums = new ArrayList<Album>();
    private TimeComparator mTimeComparator;
    /**
     * Used for the max-comment media lookup and for reloading video media; onSwitchClass replaces
     * it.
     */
    private MediaDbUtils mDbUtils;
    public Context mContext;
    private ImageLoader mImageLoader;
    public LayoutInflater mLayoutInflater;
    public String mAlbumTitle, mAlbumDescribe;

    public AlbumWallAdapter(Context context, ImageLoader imageloader) {
        mContext = context;
        if (context != null) {
            // The inflater is only fetched for a non-null context, and getView needs it to inflate
            // new rows.
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mImageLoader = imageloader;
        mDbUtils = new MediaDbUtils();
        mTimeComparator = new TimeComparator();
        Collections.sort(mAllAlbums, mTimeComparator);
    }

    /**
     * Empties the list and renews the DB helper when the class changes; it does not notify the
     * view, so the caller decides when to redraw.
     */
    public synchronized void onSwitchClass() {
        mDbUtils = new MediaDbUtils();
        mAllAlbums.clear();
    }

    @Override
    public int getCount() {
        return mAllAlbums != null ? mAllAlbums.size() : 0;
    }

    @Override
    public Album getItem(int position) {
        // Returns null for an empty list, which makes getView return null; an out-of-range
        // position on a non-empty list still reaches List.get.
        return mAllAlbums != null && mAllAlbums.size() > 0 ? mAllAlbums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        Album album = getItem(position);
        if (album == null)
            return null;
        // A recycled row keeps its ViewHolder in the tag, so findViewById only runs when a row is
        // first inflated.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_albumwall_layout, null);
            viewholder = new ViewHolder();
            viewholder.photoCount = (TextView) convertView.findViewById(R.id.tv_photo_photo_count);
            viewholder.album = (AlbumViewPager) convertView.findViewById(R.id.album_show);
            viewholder.publish_user = (TextView) convertView.findViewById(R.id.tv_album_publish_user);
            viewholder.time = (TextView) convertView.findViewById(R.id.tv_item_time_detial);
            viewholder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
            viewholder.mShareBtn = (TextView) convertView.findViewById(R.id.tv_share);
            viewholder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            viewholder.mDescription = (TextView) convertView.findViewById(R.id.tv_description);
            viewholder.mUploadMaskIcon = (ImageView) convertView.findViewById(R.id.iv_upload_mask);
            viewholder.mVideoDeleteIcon = (ImageView) convertView.findViewById(R.id.iv_video_delete);
            viewholder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.uploadprogress);
            viewholder.rl_notify = (RelativeLayout) convertView.findViewById(R.id.rl_notify);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Each helper sets both the visible and the hidden state, so a recycled row does not keep
        // another album's icons or text.
        initUploadMaskIcon(viewholder, album);
        initDeleteIcon(viewholder, album);
        initPublishUser(viewholder, album);
        initViewByPhotoOrView(viewholder, album);
        initTimeByFormat(viewholder, album);

        if (TextUtils.isEmpty(album.getText())) {
            viewholder.mDescription.setVisibility(View.GONE);
        } else {
            viewholder.mDescription.setVisibility(View.VISIBLE);
            viewholder.mDescription.setText(album.getText());
            // The position goes in the tag, and the listener reads it at click time, so a recycled
            // view opens the album it shows now.
            viewholder.mDescription.setTag(position);
            viewholder.mDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    turnToDetailActivity(pos);
                }
            });
        }

        if (album.data != null && album.data.size() > 0) {
            // The pager width is the screen width less 40dp of margins; on a 1080px screen at
            // density 3 that is 1080 - 120 = 960px.
            int targetWidth = AppContext.getInstance().mScreenWidth - UIUtils.dip2px(mContext, 40.0F);
            ViewGroup.LayoutParams params = viewholder.album.getLayoutParams();
            // Height comes from the item count, e.g. 960px wide with 2 items gives 480px.
            params.height = getAlbumHeight(targetWidth, album.data.size());
            params.width = targetWidth;

            viewholder.album.setAlbumType(album.getType());
            viewholder.album.setTeacherID(album.getTeacher_id());
            viewholder.album.setmAlbumTitle(album.getTitle());
            viewholder.album.setmAlbumDescribe(album.getText());

            viewholder.album.setMediaList(album.data);
            viewholder.album.initImageSize(album.data.size(), targetWidth);
            viewholder.album.setImageLoader(mImageLoader);
            viewholder.album.setLayoutParams(params);
            viewholder.album.setVisibility(View.VISIBLE);
            // Same pending-upload test as initUploadMaskIcon: a local client id with status 0
            // means the album is still uploading.
            if (album != null && album.getClient_album_id() > 0 && album.getStatus() == 0) {
                viewholder.album.isUploading(true);
            } else {
                viewholder.album.isUploading(false);
            }
        } else {
            viewholder.album.setVisibility(View.GONE);
        }

        viewholder.title.setText(album.getTitle());
        viewholder.title.setTag(position);
        viewholder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                turnToDetailActivity(pos);
            }
        });

        // A null discussion total is shown as 0.
        int comment_count = 0;
        if (album.getTotal_discussions() != null) {
            comment_count = album.getTotal_discussions();
        }

        viewholder.commentCount.setText("" + comment_count);
        viewholder.rl_notify.setTag(position);
        viewholder.rl_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                turnToDetailActivity(pos);
            }
        });

        return convertView;
    }

    /**
     * Shows the school name first, then the teacher name, and otherwise sets an empty string to
     * clear text left in a recycled row.
     */
    private void initPublishUser(ViewHolder viewholder, Album album) {
        String publish_school = album.getSchool_name();
        String publish_teacher = album.getTeacher_name();
        if (publish_school != null && publish_school.length() > 0) {
            viewholder.publish_user.setText(publish_school);
        } else if (publish_teacher != null && publish_teacher.length() > 0) {
            viewholder.publish_user.setText(publish_teacher);
        } else {
            viewholder.publish_user.setText("");
        }
    }

    private void initTimeByFormat(ViewHolder viewholder, Album album) {
        // created_at is in seconds and DateFormat wants milliseconds, e.g. 1,000,000,000 becomes
        // 1,000,000,000,000.
        long time = album.getCreated_at() * 1000L;//转换时间
        viewholder.time.setText(DateFormat.format(mContext.getString(R.string.time_yy_mm_dd_format), time));
    }

    /**
     * Video albums hide the photo count and photo albums show it; for any other type the recycled
     * row's previous visibility stays.
     */
    private void initViewByPhotoOrView(ViewHolder viewholder, Album album) {
        if (album.getType().equalsIgnoreCase("video_album")) {
            viewholder.photoCount.setVisibility(View.GONE);
        } else if (album.getType().equalsIgnoreCase("photo_album")) {
            viewholder.photoCount.setVisibility(View.VISIBLE);
            viewholder.photoCount.setText("" + album.getNumbers());
        }
    }

    /**
     * Progress bar and mask show while the album has a client id and status 0;
     * UploadMaskRefreshRunnable sets status 1, which hides them on the next redraw.
     */
    private void initUploadMaskIcon(ViewHolder viewholder, Album album) {
        int albumStatus = album.getStatus();
        int clientId = album.getClient_album_id();
        if (clientId != 0 && albumStatus == 0) {
            viewholder.uploadProgress.setVisibility(View.VISIBLE);
            viewholder.mUploadMaskIcon.setVisibility(View.VISIBLE);
            return;
        }
        viewholder.uploadProgress.setVisibility(View.GONE);
        viewholder.mUploadMaskIcon.setVisibility(View.GONE);
    }

    /**
     * The delete icon only appears on video albums that already have a global id. A click
     * broadcasts the album's first media under the shown action and number.
     */
    private void initDeleteIcon(ViewHolder viewholder, final Album album) {
        int albumId = album.getG_album_id();
        if (albumId != 0 && "video_album".equalsIgnoreCase(album.getType())) {
            viewholder.mVideoDeleteIcon.setVisibility(View.VISIBLE);
            // AlbumWallActivity asks first, then deletes the video
            viewholder.mVideoDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Reads data.get(0), so the album must hold at least one media when clicked.
                    bundle.putSerializable("album_media", album.data.get(0));
                    AppContext.getInstance().sendBroadcast("albumwall_video_delete", 1048581, bundle);
                }
            });
            return;
        }
        viewholder.mVideoDeleteIcon.setVisibility(View.GONE);
    }

    static class ViewHolder {
        TextView photoCount;
        AlbumViewPager album;
        TextView publish_user;
        TextView time;
        TextView title;
        TextView mShareBtn, commentCount, mDescription;
        ImageView mUploadMaskIcon, mVideoDeleteIcon;
        ProgressBar uploadProgress;
        RelativeLayout rl_notify;
    }

    /**
     * Replaces the list reference without sorting or removing duplicates, then redraws.
     */
    public void setAlbumList(List<Album> list) {
        this.mAllAlbums = list;
        notifyDataSetChanged();
    }

    /**
     * Adds only albums not already present, then re-sorts newest first, so where they land depends
     * on created_at and not on the append position.
     */
    public synchronized void appendAlbumListLast(List<Album> list) {
        addDatas(mAllAlbums.size(), list);
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * Same as appendAlbumListLast except for the insert index; the sort that follows decides the
     * final order.
     */
    public synchronized void appendAlbumListFirst(List<Album> list) {
        addDatas(0, list);
        Collections.sort(mAllAlbums, mTimeComparator);
        notifyDataSetChanged();
    }

    /**
     * Inserts each missing album at the same index, so [A, B] added at 0 ends up as B, A before
     * any sort; contains relies on Album.equals to skip duplicates.
     */
    public synchronized void addDatas(int index, List<Album> list) {
        for (Album m : list) {
            if (!mAllAlbums.contains(m)) {
                mAllAlbums.add(index, m);
            }
        }
    }

    /**
     * A single album is inserted and sorted only when absent; a duplicate causes no redraw.
     */
    public synchronized void appendAlbumFirst(Album album) {
        if (!mAllAlbums.contains(album)) {
            mAllAlbums.add(0, album);
            Collections.sort(mAllAlbums, mTimeComparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Orders albums by created_at, newest first: 200 against 100 gives -1, so 200 comes first. A
     * null album or a null time compares as equal.
     */
    public class TimeComparator implements Comparator<Album> {
        @Override
        public int compare(Album album1, Album album2) {
            int ret = 0;
            if (album1 != null && album2 != null) {
                if (album1.getCreated_at() != null && album2.getCreated_at() != null) {
                    if (album1.getCreated_at() > album2.getCreated_at()) {
                        ret = -1;
                    } else if (album1.getCreated_at() < album2.getCreated_at()) {
                        ret = 1;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Smallest positive global id, with 0 standing for unset: ids [0, 5, 3] give 3, and a list
     * with no positive id returns 0.
     */
    public int getMinGlobalId() {
        int theleastglobalid = 0;
        int count = this.mAllAlbums.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if ((theleastglobalid > mAllAlbums.get(i).getG_album_id() || theleastglobalid == 0)
                        && mAllAlbums.get(i).getG_album_id() > 0) {
                    theleastglobalid = mAllAlbums.get(i).getG_album_id();
                }
            }
        }
        return theleastglobalid;
    }

    /**
     * Largest positive global id: ids [0, 5, 3] give 5, and 0 when none are positive.
     */
    public int getMaxGlobalId() {
        int themaxglobalid = 0;
        int count = this.mAllAlbums.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if ((themaxglobalid < mAllAlbums.get(i).getG_album_id() || themaxglobalid == 0)
                        && mAllAlbums.get(i).getG_album_id() > 0) {
                    themaxglobalid = mAllAlbums.get(i).getG_album_id();
                }
            }
        }
        return themaxglobalid;
    }

    /**
     * The comment screen gets the type as photo or video, the media with the most comments from
     * the DB when there is one, and the album title and text.
     */
    public void startAllbumCommentAcitivity(Album album) {
        Intent intent = new Intent(mContext, AlbumCommentActivity.class);
        if ("photo_album".equals(album.getType())) {
            intent.putExtra("album_comment_type", "photo");
        } else if ("video_album".equals(album.getType())) {
            intent.putExtra("album_comment_type", "video");
        }
        Media media = mDbUtils.getMaxCommentMedia(album.getG_album_id());
        if (media != null) {
            intent.putExtra("album_comment_media", media);
        }
        intent.putExtra("album_title", album.getTitle());
        intent.putExtra("album_describe", album.getText());
        mContext.startActivity(intent);
    }

    /**
     * Copies the new discussion total onto the matching in-memory album off the UI thread.
     */
    public void refreshAlbumDiscusses(Album album) {
        new ComentCountRefreshTask().execute(album);
    }

    /**
     * The array carries the client album id at index 0 and the new global id at index 1, so it
     * needs at least two entries.
     */
    public synchronized void refreshAlbumUploadMask(Integer[] clientId) {
        ThreadPoolManager.getInstance().addTask(new UploadMaskRefreshRunnable(clientId[0], clientId[1]));
    }

    public synchronized void refreshMedia(Media media) {
        ThreadPoolManager.getInstance().addTask(new updateAlbumMediaRunnable(media));
    }


    /**
     * Finds the album by client album id and its media by client media id, then copies the
     * server's global album and media ids onto both. The break only leaves the inner loop, so
     * every album with that client id is checked.
     */
    class updateAlbumMediaRunnable implements Runnable {
        Media media;

        public updateAlbumMediaRunnable(Media media) {
            this.media = media;
        }

        @Override
        public void run() {
            for (Album album : mAllAlbums) {
                // intValue compares the numbers, not the Integer objects.
                if (album.getClient_album_id().intValue() == media.getClient_album_id().intValue()) {
                    for (Media mMemoryMedia : album.data) {
                        if (mMemoryMedia.getClient_media_id().intValue() == media.getClient_media_id().intValue()) {
                            album.setG_album_id(media.getG_album_id());
                            mMemoryMedia.setG_album_id(media.getG_album_id());
                            mMemoryMedia.setG_media_id(media.getG_media_id());
                            break;
                        }
                    }
                }
            }
            // notifyDataSetChanged must run on the handler's thread rather than the pool thread,
            // so the refresh is posted.
            handler.sendEmptyMessage(UPLOAD_REFRESH);
        }
    }

    /**
     * Marks an uploaded album done under the adapter's monitor, the same lock the synchronized
     * methods take. It sets status 1, stores the new global id, calls resetGalbumId and, for
     * videos, reloads media from the DB by client id.
     */
    class UploadMaskRefreshRunnable implements Runnable {
        int clientId = 0;
        int globalId = 0;

        public UploadMaskRefreshRunnable(Integer tclientId, Integer new_globalId) {
            this.clientId = tclientId;
            this.globalId = new_globalId;
        }

        @Override
        public void run() {
            synchronized (AlbumWallAdapter.this) {
            for (Album album : mAllAlbums) {
                if (album.getClient_album_id() == clientId) {
                    LogUtils.d(TAG, "album.getClient_album_id() == clientAlbumId");
                    album.setStatus(1);
                    album.setG_album_id(globalId);
                    album.resetGalbumId();
                    if ("video_album".equals(album.getType())) {
                        album.data = mDbUtils.queryMediaByAlbumClientId(clientId);
                    }
                    break;
                }
            }
            }
            handler.sendEmptyMessage(UPLOAD_REFRESH);
        }
    }


    /**
     * Lighter variant that only sets status 1 on the first matching album, then redraws in
     * onPostExecute.
     */
    class UploadMaskRefreshTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int clientAlbumId = params[0];
            for (Album album : mAllAlbums) {
                if (album.getClient_album_id() == clientAlbumId) {
                    LogUtils.d(TAG, "album.getClient_album_id() == clientAlbumId");
                    album.setStatus(1);
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the adapter.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
            case UPLOAD_REFRESH:
                notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Finds the in-memory album with the same global id as the passed album, copies its discussion
     * total across and redraws after the background step.
     */
    class ComentCountRefreshTask extends AsyncTask<Album, Void, Void> {

        @Override
        protected Void doInBackground(Album... params) {
            Album mAlbum = getAlbumByAlbumId(params[0].getG_album_id());
            if (mAlbum != null) {
                mAlbum.setTotal_discussions(params[0].getTotal_discussions());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notifyDataSetChanged();
        }

        /**
         * Binary search under the list's own monitor that expects descending g_album_id order.
         * With ids [9, 7, 4, 2] and target 4: mid 1 holds 7, and 4 < 7 moves low to 2; mid 2 holds
         * 4 and returns.
         */
        private Album getAlbumByAlbumId(int albumId) {
            synchronized (mAllAlbums) {
                int low = 0;
                int high = mAllAlbums.size() - 1;
                while (low <= high) {
                    int mid = (low + high) / 2;
                    if (albumId > mAllAlbums.get(mid).getG_album_id()) {
                        high = mid - 1;
                    } else if (albumId < mAllAlbums.get(mid).getG_album_id()) {
                        low = mid + 1;
                    } else {
                        return mAllAlbums.get(mid);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Removes the media from its album, and once the album holds no media, also drops the album
     * from the list and from the DB through the given helper.
     */
    public void deleteMedia(AlbumDbUtils mAlbumDbUtils, Media mMedia) {
        if (mMedia != null) {
            Album mAlbum = getAlbumByMessageId(mMedia.getG_album_id());
            if (mAlbum != null) {
                Media media = getMediaByMediaId(mMedia.getG_media_id(), mAlbum);
                if (media != null) {
                    mAlbum.data.remove(media);
                }
                if (mAlbum.data.size() == 0) {
                    mAllAlbums.remove(mAlbum);
                    mAlbumDbUtils.deleteAlbum(mAlbum);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same descending-id binary search as getAlbumByAlbumId, without taking a lock; returns null
     * when the id is absent.
     */
    public Album getAlbumByMessageId(int albumId) {
        int low = 0;
        int high = mAllAlbums.size() - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (albumId > mAllAlbums.get(mid).getG_album_id()) {
                high = mid - 1;
            } else if (albumId < mAllAlbums.get(mid).getG_album_id()) {
                low = mid + 1;
            } else {
                return mAllAlbums.get(mid);
            }
        }
        return null;
    }

    /**
     * Expects data in ascending g_media_id order. high starts at size, so the mid check stops the
     * search past the end. With ids [3, 6, 8] and target 9: low goes to 2, then 3, mid 3 reaches
     * size and it returns null.
     */
    private Media getMediaByMediaId(int mediaId, Album mAlbum) {
        int low = 0;
        int high = mAlbum.data.size();
        while (low <= high) {
            int mid = (low + high) / 2;
            if (mid >= mAlbum.data.size()) {
                break;
            }
            if (mAlbum.data.get(mid).getG_media_id() < mediaId) {
                low = mid + 1;
            } else if (mAlbum.data.get(mid).getG_media_id() > mediaId) {
                high = mid - 1;
            } else {
                return mAlbum.data.get(mid);
            }
        }
        return null;
    }

    /**
     * Opens the full-screen share dialog with the album attached and the share_album type.
     */
    private void showSharedOptionDialog(Album album) {
        SharedOptionDialog mDialog = new SharedOptionDialog(mContext, R.style.Dialog_Fullscreen);
        mDialog.setAlbumData(album);
        mDialog.setShareType("share_album");
        mDialog.getWindow().setWindowAnimations(R.style.Dialog_Show_Anim);
        mDialog.show();
    }

    /**
     * Finds the album for the media's global album id, then marks its first media as not pickable
     * and saves it through the helper's media utils.
     */
    public void updateVideoMedia(Media media, AlbumDbUtils mAlbumDbUtils) {
        if (media != null) {
            int low = 0;
            int high = mAllAlbums.size() - 1;
            int media_albumId = media.getG_album_id();
            int mid = 0;
            while (low <= high) {
                mid = (low + high) / 2;
                if (media_albumId > mAllAlbums.get(mid).getG_album_id()) {
                    high = mid - 1;
                } else if (media_albumId < mAllAlbums.get(mid).getG_album_id()) {
                    low = mid + 1;
                } else {
                    break;
                }
            }
            // A match breaks out with low <= high; otherwise the search ran out and there is
            // nothing to update.
            if (low > high) {
                return;
            }
            Album album = mAllAlbums.get(mid);
            if (album != null && album.data.size() > 0) {
                album.data.get(0).setPickable(false);
                mAlbumDbUtils.getMediaUtils().updateMedia(album.data.get(0));
            }
        }
    }

    public void turnToDetailActivity(int pos) {
        // Positions at or past the end are ignored, so a stale tag after the list shrinks opens
        // nothing.
        if (mAllAlbums != null && mAllAlbums.size() > pos) {
            Album album = mAllAlbums.get(pos);
            Intent intent = new Intent(mContext, AlbumDetailActivity.class);
            intent.putExtra("album_detail", album);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns a height from the first argument, which getView passes as the row width, by media
     * count. 1, 4 and 7 to 8 items give the full width; 2 gives half, 3 a third and 5 to 6 two
     * thirds, so 960 with 5 items gives 640. 0 or 9 and more give the full width.
     */
    public int getAlbumHeight(int targerheight, int size) {
        int height = 0;
        if (size > 0 && size < 9) {
            int i = size % 9;
            if (i == 1) {
                height = targerheight;
            } else if (i == 2) {
                height = targerheight / 2;
            } else if (i == 3) {
                height = targerheight / 3;
            } else if (i == 4) {
                height = targerheight;
            } else if (i > 4 && i < 7) {
                height = targerheight * 2 / 3;
            } else if (i >= 7 && i <= 9) {
                height = targerheight;
            }
        } else {
            height = targerheight;
        }
        return height;
    }
}
