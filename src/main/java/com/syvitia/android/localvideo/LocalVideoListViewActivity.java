/*
 * Lists the videos found by a VideoProvider and hands a tapped video to SendAlbumActivity.
 * initData loads the list once and gives the same list to the adapter, so a tapped position
 * indexes it directly. A tap is handled only while Wi-Fi reports available; otherwise a tip dialog
 * is toggled. Videos under 300 MiB have one frame extracted with MediaMetadataRetriever and saved
 * as a PNG. The video path and that PNG's path (or "") are passed as extras, and this screen then
 * finishes. Larger files only get a toast.
 */
package com.syvitia.android.localvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.SendAlbumActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LocalVideoListViewActivity extends BaseActivity implements View.OnClickListener {

	ListView mJieVideoListView;
	LocalVideoListViewAdapter mJieVideoListViewAdapter;

	private TextView mTitleClass;
	private TextView mTitleView;
	private ImageButton mImageBtnBack;
	
	/**
	 * Shared by the adapter and the click handler, so list rows and positions always line up.
	 */
	List<Video> listVideos;
	int videoSize;

	public Dialog tipDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_localvideo_list;
	}

	@Override
	protected void initTitle() {
		// Relies on mTitleView, which is assigned in findViewById, so findViewById must already
		// have run.
		mTitleView.setText(R.string.localvideo_title);
	}

	@Override
	protected void findViewById() {
		super.findViewById();

		mImageBtnBack = (ImageButton) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);

		mJieVideoListView = (ListView) findViewById(R.id.jievideolistfile);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		AbstructProvider videoProvider = new VideoProvider(mCurrentActivity);
		listVideos = videoProvider.getList();

		videoSize = listVideos.size();

		mJieVideoListViewAdapter = new LocalVideoListViewAdapter(this, listVideos);
		mJieVideoListView.setAdapter(mJieVideoListViewAdapter);
		mJieVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Only Wi-Fi availability is checked; mobile data alone leads to the tip dialog
				// instead.
				boolean isnetwork = checkNetworkConnection(mCurrentActivity);
				if(isnetwork){
					
					 Video video = (Video) listVideos.get(position);
					 
					// The limit is 300 * 1024 * 1024 = 314,572,800 bytes, and the test is strict,
					// so a file of exactly that size also gets the toast.
					if(video.getSize() < (300L * 1024L * 1024L)){ //大于300M，不处理
						
						String ffmpeg_link = video.getPath();
				        // Null when the retriever could not open the file or read a frame; the
				        // video is still sent in that case.
				        Bitmap mbitmap = getVideoThumbnail(ffmpeg_link);
				        
				        // Stays "" when no frame was extracted or saveImage failed, so the next
				        // screen always gets a String extra, possibly empty.
				        String mPhotoCapturePath = "";
				        if (mbitmap != null) {
				        	mPhotoCapturePath = saveImage(mbitmap);
				        }
						 
						Intent intent = new Intent(mCurrentActivity, SendAlbumActivity.class);
						intent.putExtra("album_media_video_path", ffmpeg_link);
						intent.putExtra("album_media_video_capture", mPhotoCapturePath);
						mCurrentActivity.startActivity(intent);
						// Closing the list means leaving SendAlbumActivity does not come back to
						// this picker.
						finish();
						
					}else{
						
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_localvideo_size);
					}
					
				}else{
					
					showTipDialog();
				}
			}
		});

		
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
		int id = v.getId();
		switch (id) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	private void showTipDialog() {
		
		// Built once and then reused, so later calls see the same dialog instance.
		if (tipDialog == null) {
			
			tipDialog=new AlertDialog.Builder(mCurrentActivity).setMessage(R.string.tips_localvideo_send)   
		     .setPositiveButton(R.string.btn_sure,new DialogInterface.OnClickListener() {//添加确定按钮    
				 		
		             @Override    
		             public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件  
		            	   tipDialog.dismiss();
		             }
		         }).create();
			
		}
			
			// Calls toggle the dialog: a second tap while it is showing dismisses it rather than
			// stacking another.
			if (tipDialog.isShowing()) {
				tipDialog.dismiss();
			} else {
				tipDialog.show();
			}

		

	}
	
	public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is consulted; other network types are never looked at.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    
        return wifi.isAvailable();
    }
	
	public Bitmap getVideoThumbnail(String filePath) {

        Bitmap bitmap = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);

            // With no time argument the retriever picks a representative frame itself; the result
            // may be null.
            bitmap = retriever.getFrameAtTime();
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Released in finally so the retriever is freed whether or not a frame was read.
                retriever.release();
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
	
	
	/**
	 * Writes the bitmap as "<millis>.png" in the DCIM path. Returns "" when external storage is
	 * not mounted or the write throws.
	 */
	public String saveImage(Bitmap btImage) {
		String ImageCapturePath = "";
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String mDirCachePath = ImageLoader.getDCIMPath(this);;

			Long tsLong = System.currentTimeMillis();
			// The returned path and the File written below use the same directory and the same
			// tsLong, so they name one file, e.g. "<dcim>/12345.png".
			ImageCapturePath = mDirCachePath + File.separator + tsLong + ".png";
			File dir = new File(mDirCachePath);
			if (!dir.exists()) {
				// The mkdirs result is not checked; if the directory still cannot be used, the
				// stream open below throws and "" is returned.
				dir.mkdirs();
			}

			File file = new File(mDirCachePath, tsLong + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);

				// PNG is lossless, so Android ignores the quality value of 90 here.
				btImage.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The path was filled in before writing, so it is cleared here so callers never
				// get a path to a file that failed to write.
				ImageCapturePath = "";
			} catch (IOException e) {
				e.printStackTrace();
				ImageCapturePath = "";
			}
		}
		
		
		return ImageCapturePath;
	}

}
