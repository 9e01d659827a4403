/*
 * Lets the user pick photos from the device, grouped by folder, and returns the chosen paths.
 * initData reads the picture cap and the already-chosen paths from the intent. loadPhotos then
 * fills mDirs and mDirNames from the media store, and showDir points mCurrentPhotos at one
 * folder's list for the grid. Grid taps toggle paths in mSelectedPhotos, folder-list taps switch
 * folders, and the sure button returns mSelectedPhotos as allpics with RESULT_OK. loadPhotos must
 * run before the adapters are used, since both read the lists it fills.
 */
package com.syvitia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选择照片
 * 传入：camera_already_has_photo 已选的照片路径，camera_tag 从哪个界面来
 * 返回：allpics 选好的全部照片路径（含传入的）
 * 发通知、发作业最多5张，相册最多9张
 */
public class LocalPhotosActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBackBtn;
	private TextView mTitleView;
	private Button mSureBtn;
	private GridView mPhotosView;
	private View mDirBackground;
	private View mBottomBanner;
	private ListView mDirListView;
	private TextView mCurrentDirView;

	/** 目录名 -> 目录下的照片，第一项是所有照片 **/
	private Map<String, List<String>> mDirs = new LinkedHashMap<String, List<String>>();
	/**
	 * Holds the keys of mDirs in the same order, and DirAdapter positions index into it, so it is
	 * filled once after mDirs is complete.
	 */
	private List<String> mDirNames = new ArrayList<String>();
	private String mCurrentDir;
	/**
	 * Points at the list stored in mDirs for mCurrentDir, not a copy; PhotoAdapter positions index
	 * into it.
	 */
	private List<String> mCurrentPhotos = new ArrayList<String>();
	/**
	 * Holds the incoming paths as well as new picks, and is exactly what the sure button returns.
	 */
	private ArrayList<String> mSelectedPhotos;
	/**
	 * Default cap; initData lowers it to 5 for the notice and homework screens.
	 */
	private int mMaxCount = 9;
	private int mOverMaxTips = R.string.tips_over_maxcount;

	private PhotoAdapter mPhotoAdapter;
	private DirAdapter mDirAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_local_photos;
	}

	@Override
	protected void findViewById() {
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mSureBtn = (Button) findViewById(R.id.sure);
		mSureBtn.setOnClickListener(this);
		mPhotosView = (GridView) findViewById(R.id.gv_local_photos);
		mDirBackground = findViewById(R.id.lv_bg);
		mDirBackground.setOnClickListener(this);
		mBottomBanner = findViewById(R.id.bottom_banner);
		mBottomBanner.setOnClickListener(this);
		mDirListView = (ListView) findViewById(R.id.lv_local_photo_dir);
		mCurrentDirView = (TextView) findViewById(R.id.tv_current_dir);
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.title_local_photos);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		String cameraTag = getIntent().getStringExtra("camera_tag");
		// The tag is compared ignoring case; any other or missing tag keeps the cap of 9 and the
		// general tip.
		if ("SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
			mMaxCount = 5;
			mOverMaxTips = R.string.tips_over_sendnotice_maxcount;
		} else if ("PublishHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
			mMaxCount = 5;
			mOverMaxTips = R.string.tips_over_homework_maxcount;
		}
		ArrayList<String> hasPhotos = getIntent().getStringArrayListExtra("camera_already_has_photo");
		// Copied so toggling here leaves the caller's list unchanged; a missing extra starts with
		// nothing selected.
		mSelectedPhotos = hasPhotos != null ? new ArrayList<String>(hasPhotos) : new ArrayList<String>();

		loadPhotos();
		mPhotoAdapter = new PhotoAdapter();
		mPhotosView.setAdapter(mPhotoAdapter);
		mPhotosView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPhoto(mCurrentPhotos.get(position));
			}
		});
		mDirAdapter = new DirAdapter();
		mDirListView.setAdapter(mDirAdapter);
		mDirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir(mDirNames.get(position));
				showDirList(false);
			}
		});
		// Index 0 always exists because loadPhotos puts the all-photos key before reading the
		// cursor, even when no image is found.
		showDir(mDirNames.get(0));
		refreshSureButton();
	}

	/**
	 * 读取相册中的照片，新的在前，按所在目录分组
	 */
	private void loadPhotos() {
		List<String> allPhotos = new ArrayList<String>();
		// Put first so it heads both mDirs and mDirNames; every kept photo goes into this list as
		// well as its folder's list.
		mDirs.put(getString(R.string.localphotos_key_all_photos), allPhotos);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// Rows whose path is null or whose file is no longer on disk are skipped, so lists
				// and counts only hold files that exist.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				allPhotos.add(path);
				// Groups by the parent folder's last name only, so folders with the same name in
				// different places share one list.
				String dirName = new File(path).getParentFile().getName();
				List<String> dirPhotos = mDirs.get(dirName);
				if (dirPhotos == null) {
					dirPhotos = new ArrayList<String>();
					mDirs.put(dirName, dirPhotos);
				}
				dirPhotos.add(path);
			}
			cursor.close();
		}
		mDirNames.addAll(mDirs.keySet());
	}

	private void showDir(String dirName) {
		mCurrentDir = dirName;
		mCurrentPhotos = mDirs.get(dirName);
		mCurrentDirView.setText(dirName);
		// Both adapters are refreshed: the grid shows the new folder, and the folder list moves
		// its selected mark to mCurrentDir.
		mPhotoAdapter.notifyDataSetChanged();
		mDirAdapter.notifyDataSetChanged();
	}

	private void showDirList(boolean show) {
		mDirListView.setVisibility(show ? View.VISIBLE : View.GONE);
		mDirBackground.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选中或取消一张照片，超过最大数目时提示
	 */
	private void selectPhoto(String path) {
		// Removal is checked first so a selected photo can still be cleared when the cap is
		// reached. With a cap of 5 and 5 selected, tapping a selected photo drops the count to 4.
		// Tapping an unselected one only shows the tip and leaves the grid and button unchanged.
		if (mSelectedPhotos.contains(path)) {
			mSelectedPhotos.remove(path);
		} else if (mSelectedPhotos.size() >= mMaxCount) {
			ToastUtils.showShortToast(mCurrentActivity, mOverMaxTips);
			return;
		} else {
			mSelectedPhotos.add(path);
		}
		mPhotoAdapter.notifyDataSetChanged();
		refreshSureButton();
	}

	private void refreshSureButton() {
		// Shows the selected count against the cap, for example 3 and 5 on the notice screen.
		mSureBtn.setText(getString(R.string.title_sure_count, mSelectedPhotos.size(), mMaxCount));
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.back) {
			finish();
		} else if (viewid == R.id.sure) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("allpics", mSelectedPhotos);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (viewid == R.id.bottom_banner) {
			// The bottom banner toggles the folder list, while the dimmed background behind the
			// list only closes it.
			showDirList(mDirListView.getVisibility() != View.VISIBLE);
		} else if (viewid == R.id.lv_bg) {
			showDirList(false);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCurrentPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return mCurrentPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the image and checkbox are set on every call rather
			// than only when the view is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mCurrentActivity).inflate(R.layout.listitem_local_photo, parent,
						false);
			}
			String path = mCurrentPhotos.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_local_photo);
			AppContext.getInstance().mImageFetcher.loadImage(path, image, R.drawable.photo_thumbnail);
			CheckBox selecter = (CheckBox) convertView.findViewById(R.id.cb_selecter);
			// The checked state comes from mSelectedPhotos, which is why selectPhoto refreshes the
			// grid after each change.
			selecter.setChecked(mSelectedPhotos.contains(path));
			return convertView;
		}
	}

	private class DirAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDirNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mDirNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mCurrentActivity).inflate(R.layout.listitem_localphoto_dir,
						parent, false);
			}
			// Each row shows the folder's first photo as its cover and the name with the photo
			// count, for example Camera(12). It also shows a mark when the row is the folder being
			// shown.
			String dirName = mDirNames.get(position);
			List<String> photos = mDirs.get(dirName);
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv_lovalphoto_dir);
			// The all-photos list can be empty when the media store has no readable images, so the
			// cover falls back to the placeholder.
			if (photos.size() > 0) {
				AppContext.getInstance().mImageFetcher.loadImage(photos.get(0), cover, R.drawable.photo_thumbnail);
			} else {
				cover.setImageResource(R.drawable.photo_thumbnail);
			}
			((TextView) convertView.findViewById(R.id.tv_dir_name)).setText(dirName + "(" + photos.size() + ")");
			convertView.findViewById(R.id.iv_isselected_tag).setVisibility(
					dirName.equals(mCurrentDir) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
