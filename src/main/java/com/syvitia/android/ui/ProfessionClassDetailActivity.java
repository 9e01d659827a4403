/*
 * Shows one media album's header details and hosts the fragment that lists its lessons. initData
 * reads the serialized album from the media_album extra and fills the cover, title, author and
 * lesson count. It then passes the same album to ProfessionalClassDetailFragment under the same
 * key.
 */
package com.syvitia.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.fragment.ProfessionalClassDetailFragment;
import com.syvitia.android.utils.ImageLoader;

/**
 * 专家课堂详情：专辑（extra media_album）的封面、标题、作者和课程数，下面是
 * ProfessionalClassDetailFragment（课程列表和音频面板），它从参数media_album得到专辑。
 */
public class ProfessionClassDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView mTitleName;
	private ImageView mCover;
	private TextView mAlbumTitle;
	private TextView mAuthor;
	private TextView mTotalClass;
	private MediaAlbum mMediaAlbum;

	@Override
	protected int getLayoutId() {
		return R.layout.jz_activity_professionclass_detail_layout;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mCover = (ImageView) findViewById(R.id.special_cover);
		mAlbumTitle = (TextView) findViewById(R.id.special_title);
		mAuthor = (TextView) findViewById(R.id.special_author);
		mTotalClass = (TextView) findViewById(R.id.special_totalclass);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_profession_detailtitle);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The album extra is required, because every line below reads from it.
		mMediaAlbum = (MediaAlbum) getIntent().getSerializableExtra("media_album");
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		mImageLoader.get(mMediaAlbum.getCover_url(), mCover);
		mAlbumTitle.setText(mMediaAlbum.getTitle());
		mAuthor.setText(mMediaAlbum.getAuthor());
		// A null lesson list is shown as 0 lessons.
		mTotalClass.setText(getString(R.string.jz_profession_totalclasses,
				mMediaAlbum.data == null ? 0 : mMediaAlbum.data.size()));
		// After recreation the fragment manager restores the fragment it already holds. A new one
		// is added only on first creation, so fl_content never stacks two copies.
		if (savedInstanceState == null) {
			ProfessionalClassDetailFragment fragment = new ProfessionalClassDetailFragment();
			Bundle args = new Bundle();
			args.putSerializable("media_album", mMediaAlbum);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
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
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
