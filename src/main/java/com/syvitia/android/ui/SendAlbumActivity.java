/*
 * Lets the user give a title, text and visibility scope to local media, then save it and hand it
 * to UploadService for upload. initData picks the mode: with an "allpics" extra it shows pictures
 * in the pager, otherwise it shows one video with its cover in a SurfaceView. In video mode the
 * MediaPlayer gets its data source early, but prepareAsync waits until surfaceCreated has attached
 * a display. Send checks the title, the network and the mobile-data setting before
 * handleSendAlbumData stores the album, broadcasts it, starts the upload and finishes. Back opens
 * a warning dialog in video mode and returns to CameraActivity in photo mode.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.PublishScopeDbUtils;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.AlbumViewPager;
import com.syvitia.android.utils.DialogFactory;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself serves as the click, MediaPlayer, surface and warning-dialog listener, so
 * each callback below is wired to this one instance.
 */
public class SendAlbumActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback,
        DialogFactory.WarningDialogListener{
    private AlbumViewPager mAlbumViewPager;// 发送相册的图片
    private EditText mTitleView;
    private EditText mTextView;
    private Album mAlbum;
    /**
     * True only in video mode; onClick and onBackPressed use it to choose between the quit dialog
     * and returning to the camera.
     */
    boolean mIsVideoAlbumType = false;
    private Button mBtnSend;
    private ImageButton back_button;

    private TextView title_name;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private MediaPlayer mMediaPlayer;
    /**
     * Set only after setDataSource succeeds; surfaceCreated clears it, so prepareAsync runs at
     * most once even if the surface is recreated.
     */
    private boolean mPrepareNeeded = false;
    private TextView tv_media_des;
    /**
     * A non-null list from the "allpics" extra selects photo mode in initData.
     */
    private List<String> allPicPaths;
    private String captureImgPath;
    private String videoPath;
    private String videodirpath;
    /**
     * Built only in video mode, and shown only when mIsVideoAlbumType is true, so photo mode never
     * touches it while it is null.
     */
    private Dialog mQuitDialog;
    private AlbumDbUtils mAlbumDbUtils;
    private Button mLimits;

    /*相册可视范围*/
    private Map<String,String> mDefaultScopes;
    private PublishScopeDbUtils mPublishSopeDbutils;
    private TextView mPublishScope;
    private Dialog mPublishScopeDialog;
    /**
     * Keys of mDefaultScopes, reordered by sortScopes so the default title sits at index 0;
     * mPublishScopeIndex indexes this array.
     */
    private String[] mDefaultScopeTitles;
    /**
     * Starts at 0, which after sortScopes is the default scope when that title exists.
     */
    private int mPublishScopeIndex=0;
    private AlertDialog mTips;

    PublishScopeClickListener mPublishScopeClickListener = new PublishScopeClickListener();

    /**
     * Single-choice handler: it records the index, shows the chosen title, looks up its scope
     * value and closes the dialog.
     */
    private class PublishScopeClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPublishScopeIndex = which;
            mPublishScope.setText(mDefaultScopeTitles[which]);
            mCurrentScope = mDefaultScopes.get(mDefaultScopeTitles[which]);
            mPublishScopeDialog.dismiss();
        }
    }
    private String mCurrentScope;
    /**
     * Read from the account manager at the end of initData and stamped on the album when it is
     * sent.
     */
    private int claseId = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sendalbum_layout;
    }

    @Override
    protected void findViewById() {
        mTitleView = (EditText) findViewById(R.id.et_title);
        mTextView = (EditText) findViewById(R.id.et_text);
        mAlbumViewPager = (AlbumViewPager) findViewById(R.id.pager_photos);
        mBtnSend = (Button) findViewById(R.id.send);
        mBtnSend.setOnClickListener(this);
        mBtnSend.setVisibility(View.VISIBLE);
        title_name = (TextView) findViewById(R.id.title_name);
        back_button = (ImageButton) findViewById(R.id.back);
        back_button.setVisibility(View.VISIBLE);
        back_button.setOnClickListener(this);
        tv_media_des = (TextView) findViewById(R.id.tv_media_des);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_preview);
        mPublishScope = (TextView) findViewById(R.id.tv_publishscope);
        mPublishScope.setOnClickListener(this);
        UIUtils.setViewSize(mAlbumViewPager, AppContext.mScreenWidth
                - UIUtils.dip2px(mCurrentActivity, 20));
    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.title_allbum_publish);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mAlbumDbUtils = new AlbumDbUtils();
        allPicPaths = getIntent().getStringArrayListExtra("allpics");
        if (allPicPaths != null) {
            mAlbum = Album.getLocalAlbumByLocalMedia(allPicPaths);
            init(false);
        } else {
            // The activity is the dialog's listener; only onWarningDialogCancel acts, and it
            // finishes without sending.
            mQuitDialog = DialogFactory
                    .createWarningDialog(
                            mCurrentActivity,
                            0,
                            R.string.common_alert,
                            R.string.camera_alertdialg_sendalbumwarning,
                            R.string.common_goonedit, R.string.camera_video_rerecord,
                            0,0, this,true);
            videoPath = getIntent().getStringExtra("album_media_video_path");
            captureImgPath = getIntent().getStringExtra("album_media_video_capture");
            mAlbum = Album.getLocalAlbumByLocalMedia(videoPath,captureImgPath);
            init(true);
        }

        // The map and title array must exist before the next lines index mDefaultScopeTitles; an
        // empty scope resource would make index 0 throw.
        mDefaultScopes = new HashMap<String,String>();
        mPublishSopeDbutils = new PublishScopeDbUtils();
        initPublishScope();
        mPublishScope.setText(mDefaultScopeTitles[mPublishScopeIndex]);
        claseId = AppContext.getInstance().mAccountManager.getClassId();
    }

    /**
     * Switches the visible preview to match the mode and prepares either the player or the pager.
     */
    public void init(boolean isVideo) {
        mIsVideoAlbumType = isVideo;
        if (isVideo) {
            mSurfaceView.setVisibility(View.VISIBLE);
            mAlbumViewPager.setVisibility(View.GONE);
            tv_media_des.setText(R.string.video_preview);
            // Guard so the player and surface callback are set up only once.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                try {
                    // Only the first media item is played; if setDataSource throws, mPrepareNeeded
                    // stays false and the player is never prepared.
                    if(mAlbum!=null && mAlbum.data.size()>0){
                        mMediaPlayer.setDataSource(mAlbum.data.get(0).getLocalpath());
                        mPrepareNeeded = true;
                        // The cover image stays as the surface background until the first tap
                        // clears it, so the video frame can show.
                        mSurfaceView.setBackground(ImageUtils.getImageDrawable(mAlbum.data.get(0).getCover_url()));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Looping makes a tap-to-play preview repeat until it is paused.
                mMediaPlayer.setLooping(true);
                mHolder = mSurfaceView.getHolder();
                mHolder.addCallback(this);
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            // Each tap toggles between pause and start.
            mSurfaceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSurfaceView.setBackground(null);
                    if (mMediaPlayer != null) {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        } else {
                            mMediaPlayer.start();
                        }
                    }
                }
            });
        } else {
            mSurfaceView.setVisibility(View.GONE);
            mAlbumViewPager.setVisibility(View.VISIBLE);
            tv_media_des.setText(R.string.photo_selection);
            // The pager receives the album's media list as local files in uploading mode; its
            // mAllMedias later supplies the count sent.
            if(mAlbum!=null){
                mAlbumViewPager.setMediaList(mAlbum.data);
                mAlbumViewPager.setIsLocal(true);
                mAlbumViewPager.isUploading(true);
            }
        }
    }

    @Override
    public void onReceive(String action, int id, Bundle bundle) {
        super.onReceive(action, id, bundle);
        // The action is registered in setBroadcastFilter, and registerReceiver returns true to
        // enable it; receiving it closes this screen.
        if("send_album_delete_all_photo".equalsIgnoreCase(action)){
            finish();
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("send_album_delete_all_photo");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewid = view.getId();
        if(viewid == R.id.send){
            // The checks run in order: a non-empty title, then a network, then either the
            // upload-on-mobile switch is on or the connection is not mobile; otherwise the user is
            // asked first.
            if (!TextUtils.isEmpty(mTitleView.getText().toString())) {
                if (NetUtils.hasNetwork(mCurrentActivity)) {
                    if(AppContext.getInstance().mSettingManager.getUploadDateSwitchState()||
                            !NetUtils.isConnectedMobile(getApplicationContext())){
                        handleSendAlbumData();
                    }else {
                        showMobileTipDialog();
                    }
                } else {
                    ToastUtils.showLongToast(mCurrentActivity,
                            R.string.networkerror_please_checknetwork);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity,
                R.string.album_titlenotnull);
            }
        }else if(viewid == R.id.tv_publishscope){
            showPublishScopeDialog(mPublishScopeIndex);
        }else if(viewid == R.id.back){
            if (mIsVideoAlbumType) {
                mQuitDialog.show();
            } else {
               backToCameraActivity();
            }
        }
    }

    public void handleSendAlbumData(){
        mAlbum.setTitle(mTitleView.getText().toString());
        mAlbum.setText(mTextView.getText().toString());
        // The scope is looked up again from the selected index rather than from mCurrentScope.
        mAlbum.setScope(mDefaultScopes.get(mDefaultScopeTitles[mPublishScopeIndex]));
        // The count comes from the pager's current list; if that list is null, the album's
        // existing count is kept.
        if(mAlbumViewPager.mAllMedias!=null){
            mAlbum.setNumbers(mAlbumViewPager.mAllMedias.size());
        }
        // Ids and class id are set before the insert, so the stored row, the broadcast bundle and
        // the service intent all see the same values.
        mAlbum.resetMediaClentId();
        mAlbum.setClase_id(claseId);
        mAlbumDbUtils.insertAlbum(mAlbum, true);
        /* 广播告诉相册有一条自己的相册数据新增 */
        Bundle bundle = new Bundle();
        bundle.putSerializable("albums", mAlbum);
        // 发送本地相册新增的广播
        AppContext.getInstance().sendBroadcast("addlocal_album", 1048581,
                bundle);

        // 启动服务上传相册内容
        Intent intent = new Intent(this, UploadService.class);
        intent.putExtra("album", mAlbum);
        startService(intent);
        AppContext.getInstance().getBroadcast()
                .sendBroadcast("album_save", 1048581);
        // Disabling the button blocks a second tap from sending twice before finish takes effect.
        mBtnSend.setEnabled(false);
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeking to 1 ms after preparing renders an early frame without starting playback.
        mMediaPlayer.seekTo(1);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached on every surface creation, but preparation happens only once.
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        if (mPrepareNeeded) {
            mPrepareNeeded = false;
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onWarningDialogOK(int id) {

    }

    @Override
    public void onWarningDialogCancel(int id) {
        // Finishes the activity without saving or uploading anything.
        finish();
    }

    @Override
    public void onWarningDialogMiddle(int id) {

    }

    @Override
    public void onBackPressed() {
        if (mIsVideoAlbumType) {
            mQuitDialog.show();
        } else {
            backToCameraActivity();
            // In photo mode backToCameraActivity already calls finish; super.onBackPressed then
            // runs the default back handling.
            super.onBackPressed();
        }
    }

    /**
     * Each resource entry has the form "title|value", split on a literal pipe (escaped for the
     * regex); an entry without a pipe throws, and a duplicate title overwrites the earlier value.
     */
    private void initPublishScope(){
        String[] scopes = getResources().getStringArray(R.array.album_defaultscopes);
        for(String s : scopes){
            String[] values = s.split("\\|");
            mDefaultScopes.put(values[0],values[1]);
        }

        // toArray with a zero-length array returns a new array sized to the key set; HashMap key
        // order is unspecified, so sortScopes fixes which title comes first.
        mDefaultScopeTitles = new String[0];
        mDefaultScopeTitles = mDefaultScopes.keySet().toArray(mDefaultScopeTitles);
        sortScopes();
    }


    /**
     * Any dialog still showing is cancelled before a new one is built with the current selection
     * checked.
     */
    private void showPublishScopeDialog(int defaultchecked) {
        if(mPublishScopeDialog!=null && mPublishScopeDialog.isShowing()){
            mPublishScopeDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
        builder.setSingleChoiceItems(mDefaultScopeTitles, defaultchecked, mPublishScopeClickListener);

        mPublishScopeDialog = builder.create();
        mPublishScopeDialog.show();
    }

    /**
     * Moves the default scope title to index 0 by swapping; for titles [A, B, D] with default D,
     * tempIndex is 2 and the result is [D, B, A]. If the default is absent or already first,
     * nothing changes.
     */
    private void sortScopes(){
        String defaultScope = getString(R.string.album_defaultscope);
        int tempIndex = 0;
        for(int i=0;i<mDefaultScopeTitles.length;i++){
            if(mDefaultScopeTitles[i].equals(defaultScope)){
                tempIndex = i;
            }
        }
        if(tempIndex != 0){
            mDefaultScopeTitles[tempIndex] = mDefaultScopeTitles[0] ;
            mDefaultScopeTitles[0] = defaultScope;
        }
    }

    /**
     * The album travels back in the intent with FLAG_ACTIVITY_SINGLE_TOP; this activity is
     * finished before the camera is started.
     */
    public void backToCameraActivity(){
        Intent intent = new Intent(mCurrentActivity, CameraActivity.class);
        intent.putExtra("album",mAlbum);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        finish();
        UIUtils.startActivityWrapper(mCurrentActivity,intent);
    }

    /**
     * Confirming turns the upload-on-mobile switch on permanently and then sends, so later sends
     * skip this dialog; cancelling only closes it.
     */
    public void showMobileTipDialog() {
        mTips= new AlertDialog.Builder(mCurrentActivity)
                // 设置对话框标题
                .setTitle(R.string.dialog_title_tips)
                // 设置显示的内容
                .setMessage(R.string.tip_user_Mobile)
                // 添加左面按钮点击事件
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTips.dismiss();
                    }
                })

                // 添加右面按钮点击事件
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTips.dismiss();
                        AppContext.getInstance().mSettingManager.setUploadDataSwitchStatus(true);
                        handleSendAlbumData();
                    }
                }).create();
        mTips.show();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mMediaPlayer!=null){
            mMediaPlayer.release();
        }
    }

}
