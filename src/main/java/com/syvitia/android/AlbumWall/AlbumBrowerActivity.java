/*
 * Shows a list of album media, passed in by intent, as swipeable full-screen pages, and lets the
 * user comment on, save, download at full size, or delete the current one. initData reads the
 * media list and flags from the intent, decides from the network state and image setting whether
 * remote images may load, and fills the ViewPager through the inner PagerViewAdapter. mCurPosition
 * is kept in step by the page listener and is the shared index that all bottom-panel actions read.
 * Deletion sends a background request, then drops the media from the list, the local database and,
 * by broadcast, other screens; full-size download streams into memory and saves the decoded bitmap
 * to the gallery.
 */
package com.syvitia.android.AlbumWall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.db.common.MediaDbUtils;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.MediaCollectHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.transforms.DepthPageTransformer;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.StringUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.localcache.ImageFetcher;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @Description: 相册wall 多图浏览界面，视图由viewpager 构成，
 **/
public class AlbumBrowerActivity extends BaseActivity implements View.OnClickListener {

    public PagerViewAdapter mPageViewAdapter;
    private ViewPager mViewPager;
    /**
     * Index into mAllMedias of the page on screen; set from the intent, then by onPageSelected,
     * and read by the reply, save, download and delete actions.
     */
    public int mCurPosition;
    private View mTitleBar;
    private TextView mTitleNameView;
    private LayoutInflater mLayoutInflater;
    /**
     * Data behind the pager, taken from the "medias" extra; deleatePhoto shrinks it, and the
     * activity finishes when it becomes empty.
     */
    private List<Media> mAllMedias;
    private ImageButton mBackBtn;
    private Button mReplyBtn;
    private Button mDownLoadBtn;
    private Button mDeleateBtn;
    private Button mBtnDismiss;
    private View mBottomPanel;
    private AlertDialog mDeleatePhotoDialog;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgress;
    private AlertDialog mListDialog;
    private View mDownloadView;
    private boolean mIsSendBrowerFlag = false; // 是否是从发送相册界面跳转到当前页
    /**
     * Gates only URL loading in the adapter; media with an existing local file are shown whatever
     * this flag says.
     */
    protected boolean mIsDisplayImage = false; // 是否显示图片
    private String mAlbumTitle;
    private String mAlbumDescribe;
    public MediaDbUtils mMediaDbUtils;
    private AlbumDbUtils mAlbumDbUtils;
    /**
     * From "is_can_operate", default true; when false the reply button is hidden and never shown
     * again.
     */
    private boolean mIsCanOperate;
    private boolean mIsLocalAlbum = false;
    /**
     * From the "album_status" extra; when true the whole bottom panel is hidden, so no action is
     * offered.
     */
    private boolean mIsUploadingAlbum = false;
    private SettingManager mSettingManager;
    private ImageFetcher mImageFetcher;
    private ImageLoader mImageLoader;
    /**
     * Compared with the signed-in account's uuid to decide whether the delete button appears; it
     * defaults to 0 when the extra is missing.
     */
    private int album_teacher_id;
    /**
     * The most recent full-size download, kept so the dismiss button can cancel it.
     */
    private DownloadTask mTask;
    private TextView mProgressInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_albumbrower_layout;
    }

    @Override
    protected void findViewById() {
        mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);
        mReplyBtn = (Button) findViewById(R.id.btn_reply);
        mReplyBtn.setOnClickListener(this);
        mDownLoadBtn = (Button) findViewById(R.id.btn_download);
        mDownLoadBtn.setOnClickListener(this);
        mDeleateBtn = (Button) findViewById(R.id.btn_deleate_photo);
        mDeleateBtn.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.album_viewpager);
        // The adapter is created here but only gets data once initData fills mAllMedias, so
        // initData must run after this method.
        mPageViewAdapter = new PagerViewAdapter();
        mImageFetcher = AppContext.getInstance().mImageFetcher;

        mBtnDismiss = (Button) findViewById(R.id.dismiss_download);
        mBtnDismiss.setOnClickListener(this);
        mProgressInfo = (TextView) findViewById(R.id.tv_download_progress_info);
        mDownloadView = findViewById(R.id.download_view);
        mDownloadView.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

        mViewPager.setAdapter(mPageViewAdapter);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                mCurPosition = position;
                // Shows the one-based page number over the total, e.g. position 2 of 5 media is
                // formatted with 3 and 5.
                mTitleNameView.setText(getString(R.string.album_titledis, mCurPosition + 1, mAllMedias.size()));
                if (!mIsCanOperate) {
                    mReplyBtn.setVisibility(View.GONE);
                }
                int uuid = AppContext.getInstance().mAccountManager
                        .getUUid();
                // The delete button shows only for the account whose uuid matches the album's
                // teacher id.
                if (uuid == album_teacher_id) {
                    mDeleateBtn.setVisibility(View.VISIBLE);
                } else {
                    mDeleateBtn.setVisibility(View.GONE);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // When the screen is opened from the send-album flow, replying is not offered.
        mIsSendBrowerFlag = getIntent().getBooleanExtra("album_send_flag",
                false);
        if (mIsSendBrowerFlag) {
            mReplyBtn.setVisibility(View.GONE);
        }
        mBottomPanel = (View) findViewById(R.id.bottom_panel);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData(Bundle savedInstanceState) {
        AppContext.getInstance();
        // Clears the shared bitmap cache before the full-size pages start loading.
        AppContext.mBitmapCache.clearCache();
        mLayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        mImageLoader = new ImageLoader(mCurrentActivity, -1);
        mMediaDbUtils = new MediaDbUtils();
        mAlbumDbUtils = new AlbumDbUtils();
        Intent intent = getIntent();
        mCurPosition = intent.getIntExtra("album_position", 0);
        mAlbumTitle = intent.getStringExtra("album_title");
        mAlbumDescribe = intent.getStringExtra("album_describe");
        mIsCanOperate = getIntent().getBooleanExtra("is_can_operate", true);
        mAllMedias = (ArrayList<Media>) getIntent().getSerializableExtra(
                "medias");
        mIsLocalAlbum = getIntent().getBooleanExtra("islocalalbum", false);
        mIsUploadingAlbum = getIntent().getBooleanExtra("album_status", false);
        album_teacher_id = getIntent().getIntExtra("album_teacher_id", 0);
        // 如果传过来的图片数据为空，关闭当前页面
        if (mAllMedias != null && mAllMedias.size() > 0) {
            mPageViewAdapter.notifyDataSetChanged();
            // setCurrentItem opens on the tapped media; the title is set explicitly below because
            // onPageSelected does not fire for the starting page when it is 0.
            mViewPager.setCurrentItem(mCurPosition);
        } else {
            ToastUtils.showLongToast(mCurrentActivity,
                    R.string.notfind_album);
            finish();
            return;
        }
        mTitleNameView.setText(getString(R.string.album_titledis,  mCurPosition+1 , mAllMedias.size()));
        initBottomPanel();
        mSettingManager = AppContext.getInstance().mSettingManager;
        // Remote images load at once on Wi-Fi, or on mobile data when the image setting allows it.
        if (NetUtils.isConnectedWifi(mCurrentActivity) || (NetUtils.isConnectedMobile(mCurrentActivity) && mSettingManager.getImageSwitchState())) {
            mIsDisplayImage = true;
        } else {
            // With mobile data and the setting off, a remote album asks first, while a local album
            // just loads its files; with no network at all the screen closes, even for a local
            // album.
            if (NetUtils.hasNetwork(mCurrentActivity)) {
                if (!mIsLocalAlbum) {
                    showUseMobileNetDialog();
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity,
                        R.string.album_networkerror_alert);
                finish();
            }
        }
    }

    private void initBottomPanel() {
        // An album still uploading gets no bottom panel; otherwise the same reply and delete
        // visibility rules as onPageSelected apply.
        if (mIsUploadingAlbum) {
            mBottomPanel.setVisibility(View.GONE);
        } else {
            mBottomPanel.setVisibility(View.VISIBLE);
            if (!mIsCanOperate) {
                mReplyBtn.setVisibility(View.GONE);
            }
            int uuid = AppContext.getInstance().mAccountManager
                    .getUUid();
            if (uuid == album_teacher_id) {
                mDeleateBtn.setVisibility(View.VISIBLE);
            } else {
                mDeleateBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.back) {
            onBackPressed();
        } else if (viewid == R.id.btn_reply) {
            StartCommentActivity();
        } else if (viewid == R.id.btn_download) {
            showDownloadPhotoOption();
        } else if (viewid ==  R.id.dismiss_download) {
            // cancel(true) may interrupt the read loop; a cancelled AsyncTask skips onPostExecute,
            // so the panel and bar are reset here instead.
            mTask.cancel(true);
            mDownloadView.setVisibility(View.GONE);
            mProgressBar.setProgress(0);
        } else if (viewid ==  R.id.btn_deleate_photo) {
            showDeleatePhotoDialog();
        }
    }

    /**
     * @Title: StartCommentActivity
     * @Description 进入回复评论界面
     */
    public void StartCommentActivity() {
        // Opens the comment screen for the current media, tagged as a photo, and carries the album
        // title and description along.
        Intent intent = new Intent(mCurrentActivity,
                AlbumCommentActivity.class);

        Media media = mAllMedias.get(mCurPosition);
        intent.putExtra("album_comment_media", media);
        intent.putExtra("album_comment_type", "photo");

        intent.putExtra("album_title", mAlbumTitle);
        intent.putExtra("album_describe", mAlbumDescribe);
        startActivity(intent);
    }

    /**
     * 提示当前网络为移动网络，是否继续浏览图片
     */
    private void showUseMobileNetDialog() {

        AlertDialog mAlertDialog = new AlertDialog.Builder(mCurrentActivity)
                .create();
        mAlertDialog.setTitle(R.string.album_dialogtitle_browser);
        mAlertDialog.setMessage(getString(R.string.album_dialogcontent_browser));
        // Continuing sets the flag and refreshes the adapter; because getItemPosition returns
        // POSITION_NONE, every live page is rebuilt and starts its URL load.
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mCurrentActivity.getString(R.string.album_goon_brower),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsDisplayImage = true;
                        mPageViewAdapter.notifyDataSetChanged();
                    }
                });
        // Declining closes the screen, since remote pages would otherwise stay blank.
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mCurrentActivity.getString(R.string.btn_dialog_dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
         mAlertDialog.show();
    }

    //自定义pageradapter类
    class PagerViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager is safe before initData sets the
            // data.
            return mAllMedias != null ? mAllMedias.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page,
            // which is how a flag change or a deletion reaches pages already on screen.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager viewpager = (ViewPager) container;
            viewpager.removeView((View) object);
        }

        @Override
        public View instantiateItem(View container, final int position) {
            RelativeLayout layout =(RelativeLayout)mLayoutInflater.inflate(
                    R.layout.viewpageritem_image_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.image);
            final ProgressBar progressbar = (ProgressBar) layout
                    .findViewById(R.id.loading);
            // A local file that exists wins: the spinner is hidden and ImageFetcher loads it with
            // a thumbnail placeholder.
            if (!TextUtils.isEmpty(mAllMedias.get(position).getLocalpath())
                    && new File(mAllMedias.get(position).getLocalpath())
                            .exists()) {
                progressbar.setVisibility(View.GONE);
                mImageFetcher.loadImage(mAllMedias.get(position)
                        .getLocalpath(), imageView, R.drawable.photo_thumbnail, true);
            } else {
                // Without a local file, the URL is loaded only when remote display is allowed;
                // otherwise the page is left as inflated until a later refresh.
                if (mIsDisplayImage) {
                    mImageLoader.get(
                            mAllMedias.get(position).getUrl(), imageView,
                            progressbar);
                }
            }

            ViewPager viewpager = (ViewPager) container;
            viewpager.addView(layout);
            return layout;
        }

    }

    /** 调用后台接口实现设置为头像功能
     * @Title: setKid
     * @Description: 孩子设置头像
     */
    public MediaCollectHandler setKid(Media media) {
        // Returns null for a null or non-pickable media, or an empty server reply; otherwise it
        // sends a GET to "photos/set_kid" and parses the JSON into a MediaCollectHandler.
        if (media == null) {
            return null;
        }
        if (!media.getPickable()) {
            return null;
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("", "" + media.getG_media_id());
        params.put("", media.getType());
        String result = AppContext.getInstance().mNetManager
                .sendHttpGetRequest("photos/set_kid", params);
        if (!TextUtils.isEmpty(result)) {
            return new Gson().fromJson(result, MediaCollectHandler.class);
        }
        return null;
    }

    public void showDownloadPhotoOption() {
        // The option dialog is built once and reused; item 0 saves the image already loaded, and
        // item 1 downloads the full-size version.
        final String[] arrays = getResources().getStringArray(
                R.array.download_photo);
        if (mListDialog == null) {
            mListDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setItems(arrays, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    saveNomalPhoto();
                                    break;
                                case 1:
                                    mDownloadView.setVisibility(View.VISIBLE);
                                    mTask = new DownloadTask(mCurrentActivity);
                                    // The full-size image is fetched from the media URL with
                                    // "_origin.jpg" appended, while the progress panel stays
                                    // visible.
                                    mTask.execute(mAllMedias.get(mCurPosition).getUrl()+"_origin.jpg");
                                    break;
                            }
                        }
                    }).create();
        }
        if (!mListDialog.isShowing()) {
            mListDialog.show();
        }
    }

    /**
     * Looks for the current image in the local-file cache, then the in-memory cache, then the disk
     * cache by URL; the bitmap can still be null when none has it.
     */
    private void saveNomalPhoto() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(mAllMedias.get(mCurPosition).getLocalpath())
                && (new File(mAllMedias.get(mCurPosition).getLocalpath())
                        .exists())) {
            bitmap = mImageFetcher
                    .getCacheBitmap(mAllMedias.get(mCurPosition)
                            .getLocalpath());
        } else {
            String url = mAllMedias.get(mCurPosition).getUrl();
            bitmap = mImageLoader.getBitmap(url);
            if (bitmap == null && !TextUtils.isEmpty(url)) {
                byte[] data = ImageLoader.getDiskCache(mCurrentActivity)
                        .getFileBytes(url);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0,
                            data.length);
                }
            }
        }
        // The gallery insert reports success by its return value, and only failure is shown to the
        // user.
        boolean flag = ImageUtils.insertImageToAllbum(bitmap, mCurrentActivity);
        if (!flag) {
            ToastUtils.showLongToast(mCurrentActivity,
                    R.string.tips_download_photo_faile);
        }
    }

    /**
     * @Title: deleatePhoto
     * @Description: 多图浏览中删除单张照片
     * @param mMedia
     */
    private void deleatePhoto(Media mMedia) {
        // Removes from memory first and refreshes the pager, then deletes the local record and
        // broadcasts the removed media so the album wall can update.
        mAllMedias.remove(mMedia);
        mTitleNameView.setText(getString(R.string.album_titledis, mCurPosition+1 , mAllMedias.size()));
        mPageViewAdapter.notifyDataSetChanged();
        mMediaDbUtils.deleateMedia(mMedia);
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_delete_media", mMedia);
        AppContext.getInstance().sendBroadcast("albumwall_update", 0x100005, bundle);
        // Deleting the last media leaves nothing to show, so the screen closes.
        if (mAllMedias.size() == 0) {
            finish();
        }
    }

    private void showDeleatePhotoDialog() {
        if (mDeleatePhotoDialog == null) {
            mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setTitle(R.string.dialog_albumwall_photo_delete_title)
                    .setMessage(R.string.tips_albumwall_photo_delete)
                    .setPositiveButton(R.string.btn_dialog_sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    showProgressDialog();
                                    DeletePhotoTask task = new DeletePhotoTask();
                                    // The request is sent for the media on screen at the moment of
                                    // confirming; the progress dialog stays up until the reply
                                    // arrives.
                                    task.execute(mAllMedias.get(mCurPosition));
                                }
                            }).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).create();
        }
        mDeleatePhotoDialog.show();
    }

    /**
     * @Description: 删除照片异步任务
     */

    private class DeletePhotoTask extends AsyncTask<Media, Void, String> {

        @Override
        protected String doInBackground(Media... params) {
            // Builds the delete request from the media and album ids plus the signed-in account's
            // class id and uuid, and returns the raw reply, which may be empty.
            TreeMap<String, String> requestParams = new TreeMap<String, String>();
            Media mMedia = params[0];
            requestParams.put("g_media_id", "" + mMedia.getG_media_id());
            requestParams.put("g_album_id", "" + mMedia.getG_album_id());
            requestParams.put("media_type", "photo");
            requestParams.put("clase_id", ""
                    + AppContext.getInstance().mAccountManager
                            .getClassId());
            requestParams.put("teacher_id", ""
                    + AppContext.getInstance().mAccountManager
                            .getUUid());
            String result = AppContext.getInstance().mHomeNetManager
                    .sendHttpPostRequest("/api/v1704t/album/media/delete", requestParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // An empty reply is a server error; a parsed reply with code 0 is success; any other
            // code shows the server's message.
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showLongToast(mCurrentActivity,
                        R.string.tips_server_error);
            } else {
                ResultHandler mHandler = new Gson().fromJson(result,
                        ResultHandler.class);
                if (mHandler != null && mHandler.code == 0) {
                    ToastUtils.showLongToast(mCurrentActivity,
                            R.string.tips_deletephoto_success);
                    // The local removal uses mCurPosition at reply time, and the bounds check
                    // stops a stale index from reaching the list.
                    if (mCurPosition < mAllMedias.size()) {
                        deleatePhoto(mAllMedias.get(mCurPosition));
                    } else {
                        ToastUtils.showLongToast(mCurrentActivity,
                                R.string.tips_delete_photo_exception);
                    }
                } else {
                    if (mHandler != null) {
                        ToastUtils.showLongToast(mCurrentActivity,
                                mHandler.message);
                    } else {
                        ToastUtils.showLongToast(mCurrentActivity,
                                R.string.tips_delete_photo_exception);
                    }
                }
            }
        }
    }

    private void showProgressDialog() {
        // The progress dialog is created once and reused for each deletion.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setMessage(getString(R.string.tips_photo_in_delete));
        }
        mProgress.show();
    }

    private void dismissProgressDialog() {
        // Checking isShowing lets the dismiss run even if the dialog was already closed.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /**
     * Downloads one URL into memory off the UI thread, reports bytes read, and on success saves
     * the decoded bitmap to the gallery.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        /**
         * Set from Content-Length on the worker thread and read by onProgressUpdate; it stays 0 or
         * -1 when the server gives no length.
         */
        public int fileLength = 0;
        private Bitmap bmp;

        public DownloadTask(Context context) {
            this.context = context;
            // Makes sure the external cache directory exists before any download starts.
            File cacheDir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath());
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            // keep the CPU awake during the download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download; it is released in the
            // finally block on every path, including early returns.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wl.acquire();
            InputStream input = null;
            ByteArrayOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(20000);

                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 counts as a failed download.
                    return false;
                }

                // might be -1: server did not report the length
                fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new ByteArrayOutputStream();

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4 KB chunks; a cancel is checked once per chunk, and progress is
                // published only when the total length is known.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        return false;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total));
                    output.write(data, 0, count);
                }
                // The bitmap is decoded from the full byte buffer here; a decode that yields null
                // still returns true.
                bmp = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.toByteArray().length);
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                wl.release();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Turns bytes read into a fraction of the length: 2048 of 8192 bytes gives 0.25, so
            // the bar is set to 25.
            float progress = (float) values[0]/(float) fileLength;

            mProgressInfo.setText(getString(R.string.download_progress_info, StringUtils.getKBUnitString(values[0]),StringUtils.getKBUnitString(fileLength)));
            mProgressBar.setProgress((int)(progress * 100));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Hides the panel on both outcomes; a failed download or a failed gallery insert shows
            // the same toast.
            mDownloadView.setVisibility(View.GONE);
            if(result) {
                if(!ImageUtils.insertImageToAllbum(bmp, mCurrentActivity)) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
            }
        }
    }
}
