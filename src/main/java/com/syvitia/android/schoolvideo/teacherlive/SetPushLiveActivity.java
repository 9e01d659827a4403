/*
 * Lets a teacher pick orientation and resolution for a live session, then launches
 * StreamingActivity with those settings. The session arrives as a serialized TeacherLiveEntity
 * extra, and initData copies its push URL into mStreamKey and shows its thumbnail and name. The
 * radio-group listeners write isOritationSwitcherChecked and mSelectedResolutionIndex, and the UI
 * handler reads both when it builds the streaming intent. onClickStart only posts a message; the
 * handler does the navigation and then finishes this screen.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;

public class SetPushLiveActivity extends BaseActivity {
    // UI references.

	private ImageButton mImageBtnBack;
    private TextView mTitleView;
    private TextView mTitleClassView;
	
	private LinearLayout mLoadingAnimation = null;
    private Button mStartButton = null;
    private ImageView live_image;
    private TextView live_title;
    
    /**
     * Push URL taken from the entity; it stays empty when no entity extra arrived, which makes
     * onClickStart refuse to start.
     */
    private String mStreamKey = "";

    /**
     * True means landscape; the default false makes initUIElements check the portrait button.
     */
    private boolean isOritationSwitcherChecked = false;

    private int[] mSupportedBitrateValues = new int[]{2000, 1200, 800, 600};//不同分辨率下支持的码率值

    /**
     * Flattened width/height pairs: index i reads [2i] and [2i+1], so index 2 gives 640x480 and
     * index 3 gives 480x360.
     */
    private int[] mSupportedResolutionValues = new int[]{1920, 1080, 1280, 720, 640, 480, 480, 360};//支持的分辨率值

    /**
     * Only 2 and 3 are reachable from the radio buttons, and the same index also picks the frame
     * rate and bitrate, so 2 yields 12 fps at 800 and 3 yields 9 fps at 600.
     */
    private int mSelectedResolutionIndex = 2;//初始化选择分辨率为640*480

    private int[] mSupportedFramerateValues = new int[]{18, 15, 12, 9};

    private TeacherLiveEntity entity ;
    private Handler mUIEventHandler = null;
    
    @Override
	protected int getLayoutId() {
		return R.layout.activity_setting_teacherlive;
	}

	@Override
	protected void initTitle() {
		// Needs findViewById to have run first, since mTitleView is assigned there.
		mTitleView.setText("设置直播视频");
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		View view = findViewById(R.id.set_teacherlive_bar);
		
		mImageBtnBack = (ImageButton) view.findViewById(R.id.back);
		mTitleView = (TextView) view.findViewById(R.id.title_name);
		mTitleClassView = (TextView) view.findViewById(R.id.title_class);
		
		mImageBtnBack.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClassView.setVisibility(View.GONE);
		
		mImageBtnBack.setOnClickListener(mOnClickListener);
		
		// Also wires the orientation and resolution groups and assigns live_image and live_title,
		// which initData later writes to.
		initUIElements();
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
			
		// Null when the extra is missing; then mStreamKey stays empty and the title and image keep
		// their layout values.
		entity = (TeacherLiveEntity)getIntent().getSerializableExtra("TeacherLiveEntity");
		 //用户操作事件，需要在UI主线程处理
        initUIHandler();

    	final ImageLoader mImageLoader = new ImageLoader(this,R.drawable.photo_thumbnail);
    	mImageLoader.setMaxImageSize(512);
    	
		if(entity != null){
			mStreamKey = entity.getPush_url();
			String mThumbnailurl = entity.getThumbnail();
			// Loading is skipped for a null or empty URL, leaving the layout's image in place.
			if(!TextUtils.isEmpty(mThumbnailurl)){
				Drawable drawable = getResources().getDrawable(R.drawable.camera_thumbnail);
				mImageLoader.get(mThumbnailurl, live_image, drawable);
			}
			live_title.setText(entity.getName());
			}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * Only the back button is wired to this listener here; it closes the screen without starting a
	 * stream.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back) {
				finish();
			}
		}
	};

    @Override
    public void onDestroy() {
        // Drops every pending message so a queued start message cannot launch StreamingActivity
        // after this activity is destroyed.
        mUIEventHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initUIElements() {
        mLoadingAnimation = (LinearLayout) findViewById(R.id.loading_anim);
        live_image = (ImageView) findViewById(R.id.iv_live_image);
        live_title = (TextView) findViewById(R.id.tv_live_title);

        RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        final RadioButton radioLandscape = (RadioButton) findViewById(R.id.radioLandscape);
        final RadioButton radioPortrait = (RadioButton) findViewById(R.id.radioPortrait);
        // Registered before the initial setChecked below, so the listener also runs for the
        // default selection and sets the flag and colours.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioLandscape) {
                    isOritationSwitcherChecked = true;
                    radioLandscape.setTextColor(Color.WHITE);
                    radioPortrait.setTextColor(0xff666666);
                } else {
                    isOritationSwitcherChecked = false;
                    radioLandscape.setTextColor(0xff666666);
                    radioPortrait.setTextColor(Color.WHITE);
                }
            }
        });

        // Restores the button matching the current flag; with the default false, portrait is
        // checked and highlighted.
        if (isOritationSwitcherChecked) {
            radioLandscape.setChecked(true);
            radioLandscape.setTextColor(Color.WHITE);
        } else {
            radioPortrait.setChecked(true);
            radioPortrait.setTextColor(Color.WHITE);
        }

        RadioGroup radioGroup0 = (RadioGroup) findViewById(R.id.radioGroup0);
        final RadioButton radio480P = (RadioButton) findViewById(R.id.radio480p);
        final RadioButton radio360P = (RadioButton) findViewById(R.id.radio360p);
        radioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both buttons are dimmed first so only the newly checked one ends up white.
                radio480P.setTextColor(0xff666666);
                radio360P.setTextColor(0xff666666);
                switch (checkedId) {
                    case R.id.radio480p:
                        mSelectedResolutionIndex = 2;
                        radio480P.setTextColor(Color.WHITE);
                        break;
                    case R.id.radio360p:
                        mSelectedResolutionIndex = 3;
                        radio360P.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Checks the button for the default index 2; an index other than 2 or 3 would leave both
        // buttons unchecked.
        switch (mSelectedResolutionIndex) {
            case  2:
                radio480P.setChecked(true);
                radio480P.setTextColor(Color.WHITE);
                break;
            case  3:
                radio360P.setChecked(true);
                radio360P.setTextColor(Color.WHITE);
                break;
        }

        mStartButton = (Button) findViewById(R.id.btn_start);
    }

    //用于管理UI事件
    private static final int UI_EVNET_HIDE_LOADING_ANIMATION = 0;
    private static final int UI_EVENT_SHOW_STREAMING_ACTIVITY = 1;
    private static final int UI_EVENT_HINT_NO_STREAMING_URL = 2;
    
    private void initUIHandler() {
        // Handler() binds to the looper of the thread that calls initUIHandler, so messages are
        // handled on that thread.
        mUIEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UI_EVNET_HIDE_LOADING_ANIMATION:
                        mLoadingAnimation.setVisibility(View.GONE);
                        mStartButton.setEnabled(true);
                        break;
                    case UI_EVENT_SHOW_STREAMING_ACTIVITY:
                        Intent intent = new Intent(SetPushLiveActivity.this, StreamingActivity.class);
                        intent.putExtra("push_url", mStreamKey.trim());
                        // Example with index 3: res_w is values[6]=480, res_h is values[7]=360,
                        // frame_rate is 9 and bitrate is 600.
                        intent.putExtra("res_w", mSupportedResolutionValues[2 * mSelectedResolutionIndex]);
                        intent.putExtra("res_h", mSupportedResolutionValues[2 * mSelectedResolutionIndex + 1]);
                        intent.putExtra("frame_rate", mSupportedFramerateValues[mSelectedResolutionIndex]);
                        intent.putExtra("bitrate", mSupportedBitrateValues[mSelectedResolutionIndex]);
                        intent.putExtra("oritation_landscape", isOritationSwitcherChecked);
                        // onClickStart posts the start message only when mStreamKey is non-empty,
                        // which needs a non-null entity from initData.
                        intent.putExtra("teacherlive_id", entity.getId());
                        startActivity(intent);
                        // Finishing removes this settings screen from the back stack, so leaving
                        // the stream does not return here.
                        finish();
                        break;
                    case UI_EVENT_HINT_NO_STREAMING_URL:
                        Toast.makeText(SetPushLiveActivity.this, "未获取到有效的推流地址，已使用上次推流的地址！", Toast.LENGTH_SHORT).show();
                        // After the toast it re-posts the start message, so streaming goes ahead
                        // with whatever mStreamKey holds.
                        mUIEventHandler.sendEmptyMessage(UI_EVENT_SHOW_STREAMING_ACTIVITY);
                }
                super.handleMessage(msg);
            }
        };
    }
    
   
    public void onClickStart(View v) {

    	// TextUtils.isEmpty treats both null and the empty string as empty, so either case shows
    	// the warning and sends no message.
    	if(!TextUtils.isEmpty(mStreamKey)){
            mUIEventHandler.sendEmptyMessage(UI_EVENT_SHOW_STREAMING_ACTIVITY);
    	}else{
    		 Toast.makeText(SetPushLiveActivity.this, "注意：推流地址不能为空！！", Toast.LENGTH_SHORT).show();
    	}

    }
}
