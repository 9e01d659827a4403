/*
 * Shows a teacher one homework task: its text, pictures and audio clips, a two-group list of
 * children who have and have not submitted, and an editable list of comment sentences. initData
 * reads the Task from the launching intent, builds the content rows and asks the shared network
 * manager for statistics. The reply arrives as a broadcast in onReceive, which sorts children into
 * the finished and unfinished lists, appends any stored comment and posts a message. handler then
 * refreshes the views and dismisses the progress dialog. Typed sentences gather in
 * list_task_content and are joined and sent by a PUT when the publish button is tapped, while
 * audio rows are downloaded into a cache folder by DownloadAudioTask before playback.
 */
package com.syvitia.android.homework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.homework.object.MediaManager;
import com.syvitia.android.homework.object.ResultTaskListHandler;
import com.syvitia.android.homework.object.ResultTaskStatisticsHandler;
import com.syvitia.android.homework.object.ResultTaskStatisticsHandler.childFinish;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAllKidsTaskActivity extends BaseActivity {
	//notify message
	private static final int GET_TASK_STATISTICS_SUCCESS = 1;
	private static final int GET_TASK_STATISTICS_FAIL = 2;
	/**
	 * Both comment outcomes are posted from onReceive; FAIL covers a failed broadcast as well as a
	 * delivered reply whose code is not 0.
	 */
	private static final int PUT_TASK_COMMENT_SUCCESS = 3;
	private static final int PUT_TASK_COMMENT_FAIL = 4;

	private TextView titleName;
	private ListView lv_task_content;
	private ListView lv_task_comment;
	/**
	 * Rows of lv_task_content; the item click handler indexes this list by row position, so it
	 * must stay the list mTaskAdapter was built from.
	 */
	private List<TaskContent> task_content_list;
	/**
	 * Comment sentences, both the one loaded from the server and those typed locally; this backs
	 * lv_task_comment and is the source of the PUT body.
	 */
	private List<TaskContent> list_task_content;
	private EditText et_text;
	private Button btn_send;
	private Task task;
	private ProgressDialog mProgress;
	private ImageButton iback;
	private Button btn_publish;
	/**
	 * Kept across downloads so that starting a new clip can reset the previous row's icon before
	 * animating the new one.
	 */
	private ImageView viewanim;  	//动画效果
	private ImageLoader mImageLoader;
	private TaskContentListAdapter mTaskAdapter;
	private TaskContentListAdapter mTaskAdapter_commet;
	/**
	 * The adapter keeps references to these two lists, so children added here appear once it is
	 * notified.
	 */
	private List<childFinish> kids_finish_list;		//完成作业的学生列表
	private List<childFinish> kids_unfinish_list;	//未完成作业的学生列表
	private ExpandableListView kids_task_process_list;	//作业完成情况
	private KidsTaskProcessAdapter mKidTaskProcessAdapter;
	
	/**
	 * Shared by the back, publish and add-sentence buttons and dispatched on the clicked view's
	 * id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back) {
				// 返回
				finish();
			} else if (id == R.id.send) {
				// 发送
				handlePostComment();
			}else if(id == R.id.btn_send){
				// 添加评论句
				String commet_text = et_text.getText().toString().trim();
				// Blank or whitespace-only input adds nothing.
				if(commet_text != null && commet_text.length()>0){
					TaskContent commet = new TaskContent();
					commet.setType("text");
					commet.setContent(commet_text);
					// The sentence is only kept locally; it reaches the server when the publish
					// button runs handlePostComment.
					list_task_content.add(commet);
					initCommentListView();
					et_text.setText("");
				}
			}
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_check;
	}
	@Override
	protected void initTitle() {
		// titleName is assigned in findViewById, so this needs that method to have run first.
		titleName.setText(R.string.homework_check_title);
	}
	@Override
	protected void findViewById() {
		iback = (ImageButton)findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		titleName = (TextView) findViewById(R.id.title_name);
		btn_publish = (Button)findViewById(R.id.send);
		btn_publish.setVisibility(View.VISIBLE);
		btn_publish.setOnClickListener(onClickListener);
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(onClickListener);
		et_text = (EditText)findViewById(R.id.et_text);
		lv_task_content = (ListView) findViewById(R.id.lv_task_content);
		lv_task_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Items built in initTaskContentListView always have a type set, so the equals
				// calls below have a non-null receiver.
				TaskContent con = task_content_list.get(position);
				String type = con.getType();
				if(type.equals("voice")){//下载音频文件
					// Each tap starts a new download task; passing the row view lets the task
					// animate that row's icon.
					new DownloadAudioTask(CheckAllKidsTaskActivity.this,view).execute(con.getContent());
				}else if(type.equals("picture")){
					 String url = con.getContent();
					 if(url != null && url.length()>0){
						 Intent intent = new Intent(CheckAllKidsTaskActivity.this,ShowPictureActivity.class); 
						 intent.putExtra("homework_picture_url",url);
						 startActivity(intent);
					 }
				}
			}
		});
		kids_task_process_list = (ExpandableListView)findViewById(R.id.kids_task_process_list);
		kids_task_process_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,	long id) {
				// Group 0 holds finished children and group 1 unfinished ones, matching the order
				// in KidsTaskProcessAdapter.
				if(groupPosition == 0){	//点击已完成列表
					Intent intent = new Intent(mCurrentActivity,KidSolutionActivity.class);
					childFinish click_kid = kids_finish_list.get(childPosition);
					String kid_name = click_kid.child_name;
					int solution_id = click_kid.solution_id;
					intent.putExtra("click_finish_kid_name", kid_name);
					intent.putExtra("click_finish_solution_id", solution_id);
					startActivity(intent);
				}else{
					ToastUtils.showLongToast(mCurrentActivity, "该学生未提交作业！");
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		lv_task_comment = (ListView)findViewById(R.id.lv_task_comment);
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		// If the extra is missing, task stays null and initTaskContentListView, getTaskList and
		// handlePostComment all do nothing.
		task = (Task)getIntent().getSerializableExtra("click_task");
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		kids_finish_list = new ArrayList<childFinish>();
		kids_unfinish_list = new ArrayList<childFinish>();
		task_content_list = new ArrayList<TaskContent>();
		list_task_content = new ArrayList<TaskContent>();
		// Both calls need the lists allocated just above.
		initTaskContentListView();
		getTaskList();
	}
	
	/**
	 * 初始化作业内容listview
	 */
	public void initTaskContentListView(){
		// Rows are added in the order text, pictures, audio, and empty strings are skipped.
		// Example: content "Read page 5", images ["a.jpg", ""], audios ["b.mp3"] give three rows:
		// text, picture a.jpg, voice b.mp3.
		if(task != null){
			if(task.getcontent() != null && task.getcontent().length()>0){
				TaskContent con = new TaskContent();
				con.setType("text");
				con.setContent(task.getcontent());
				task_content_list.add(con);
			}
			List<String> images = task.getimages();
			if(images!=null && images.size()>0){
				for(int i=0;i<images.size();i++){
					if(images.get(i).length()>0){
						TaskContent con = new TaskContent();
						con.setType("picture");
						con.setContent(images.get(i));
						task_content_list.add(con);
					}
				}
			}
			List<String> audios = task.getaudios();
			if(audios!=null && audios.size()>0){
				for(int i=0;i<audios.size();i++){
					if(audios.get(i).length()>0){
						TaskContent con = new TaskContent();
						con.setType("voice");
						con.setContent(audios.get(i));
						task_content_list.add(con);
					}
				}
			}
			//更新界面listview
			if(mTaskAdapter == null){
				mTaskAdapter = new TaskContentListAdapter(mCurrentActivity,task_content_list, mImageLoader);
				lv_task_content.setAdapter(mTaskAdapter);
			}else{
				mTaskAdapter.updateListItem(task_content_list);
				mTaskAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//初始化评论列表
	private void initCommentListView(){
		if(mTaskAdapter_commet == null){
			mTaskAdapter_commet = new TaskContentListAdapter(mCurrentActivity,list_task_content,mImageLoader);
			lv_task_comment.setAdapter(mTaskAdapter_commet);
		}else{
			mTaskAdapter_commet.updateListItem(list_task_content);
			mTaskAdapter_commet.notifyDataSetChanged();
		}
	}
	
	//获取作业完成统计
	public void getTaskList(){
		if(task != null){
			int id = task.gettask_id();
			// The numeric id is sent as a path segment after the statistics base path.
			String task_id = id+"";
			showProgressDialog();
			// The result arrives later as the notify_hw_get_task_statistics broadcast handled in
			// onReceive; the dialog stays up until handler dismisses it.
			AppContext.getInstance().mNetManager.nSendGetRequest("/homework/v1/teacher/statistics/",task_id,Config.HomeWorkState.STATE_HW_GET_TASK_STATISTICS);
		}
	}
	
	//提交评论
	public void handlePostComment(){
		if(task == null){
			return;
		}
		String task_id = task.gettask_id()+"";
		// Example: task id 42 gives the relative path "42/comment" under the statistics base path.
		String http_path = task_id + "/comment";
		//构建评论
		String comment = "";
		// Only "text" entries are joined, each followed by ";". Example: sentences "Good" and
		// "Neat" give "Good;Neat;". The comment loaded from the server is in this list too, so it
		// is sent again with any new sentences.
		for(int i=0; i<list_task_content.size();i++){
			String type = list_task_content.get(i).type;
			if(type != null && type.equals("text")){
				comment += list_task_content.get(i).content + ";";
			}
		}
		// With no text entries nothing is sent and no dialog is shown; if building the JSON
		// throws, the dialog is not shown either.
		if(comment.length() > 0){
			JSONObject json = new JSONObject();
			try {
				json.put("comment", comment);
				showProgressDialog();
				AppContext.getInstance().mNetManager.sendPutJsonRequest("/homework/v1/teacher/statistics/",http_path,json,Config.HomeWorkState.STATE_HW_PUT_TASK_COMMENT);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These action strings must match the ones compared in onReceive.
		filter.addAction("notify_hw_get_task_statistics");
		filter.addAction("notify_hw_put_task_comment");
	}
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		if(action.equals("notify_hw_get_task_statistics")){
			// Any result code other than 1048580 is taken as a delivered reply; that one value
			// takes the failure branch.
			if(resultCode != 1048580){
				Log.i("HOME", "---------get task list success!------------");
				ResultTaskStatisticsHandler TaskStahandler = (ResultTaskStatisticsHandler)bundle.get("bundle_hw_get_task_statistics");
				List<childFinish> childs = TaskStahandler.data.all_child;
				// Each child goes into exactly one of the two lists according to its finished
				// flag.
				for(int index = 0;index<childs.size();index++){
					boolean fin = childs.get(index).finished;
					if(fin ==true){
						kids_finish_list.add(childs.get(index));
					}else{
						kids_unfinish_list.add(childs.get(index));
					}
				}
				//获取评论
				String comment = TaskStahandler.data.comment;
				if(comment !=null && comment.length()>0){
					TaskContent comt = new TaskContent();
					comt.setType("text");
					comt.setContent(comment);
					list_task_content.add(comt);
				}
				// View updates are left to handler instead of being done here.
				handler.sendEmptyMessage(GET_TASK_STATISTICS_SUCCESS);
			}else{
				Log.i("HOME", "---------get task list fail!------------");
				handler.sendEmptyMessage(GET_TASK_STATISTICS_FAIL);
 			}
		}else if(action.equals("notify_hw_put_task_comment")){
			if(resultCode != 1048580){
				Log.i("HOME", "---------put task comment success!------------");
				ResultTaskListHandler commenthandler = (ResultTaskListHandler)bundle.get("bundle_hw_put_task_comment");
				// A delivered reply still counts as a failure unless its code is 0.
				int code = commenthandler.code;
				if(code == 0){
					handler.sendEmptyMessage(PUT_TASK_COMMENT_SUCCESS);
				}else{
					handler.sendEmptyMessage(PUT_TASK_COMMENT_FAIL);
				}
			}else{
				Log.i("HOME", "---------put task comment fail!------------");
				handler.sendEmptyMessage(PUT_TASK_COMMENT_FAIL);
			}
		}
	}
	
	/**
	 * Every branch dismisses the dialog; unknown message codes are reported like a failed comment
	 * upload, and a successful upload shows no toast.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_TASK_STATISTICS_SUCCESS:
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				initKidTaskProcessListView();
				initCommentListView();
				break;
			case GET_TASK_STATISTICS_FAIL:
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				ToastUtils.showLongToast(mCurrentActivity, R.string.hw_kids_task_matters_get_fail);
				break;
			case PUT_TASK_COMMENT_SUCCESS:
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				break;
			case PUT_TASK_COMMENT_FAIL:
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				ToastUtils.showLongToast(mCurrentActivity, R.string.hw_put_task_comment_fail);
				break;
			default:
				if(mProgress != null && mProgress.isShowing()){
					mProgress.dismiss();
				}
				ToastUtils.showLongToast(mCurrentActivity, R.string.hw_put_task_comment_fail);
				break;
			}
		};
	};
	
	//初始化作业完成情况ExpandableListView
	private void initKidTaskProcessListView(){
		// The adapter is created on the first successful statistics reply and refreshed on later
		// ones.
		if(mKidTaskProcessAdapter == null){
			mKidTaskProcessAdapter = new KidsTaskProcessAdapter(this, kids_finish_list, kids_unfinish_list);
			kids_task_process_list.setAdapter(mKidTaskProcessAdapter);
		}else{
			mKidTaskProcessAdapter.updateExpandableList(kids_finish_list, kids_unfinish_list);
			mKidTaskProcessAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The dialog is created once and reused, and is shown again for each request, including each
	 * audio download.
	 */
	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}
	
	
	/*******************下载文件*************************************/
    private class DownloadAudioTask extends AsyncTask<String, Integer, String>{
    	/**
    	 * Used to find the external cache directory both here and in doInBackground.
    	 */
    	private Context context;
    	/**
    	 * Set in doInBackground and read by DownloadFile and onPostExecute, so it is only valid
    	 * after the background step has computed it.
    	 */
    	private String filepath;
    	private View view;
    	public DownloadAudioTask(Context context,View view)
    	{
    		this.context = context;
    		this.view = view;
    		
    		// The "chjy" folder is created on the thread that constructs the task, before execute
    		// runs, so the download can write into it.
    		File apkdir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath()+File.separator+"chjy");
    		if(!apkdir.exists())
    		{
    			apkdir.mkdirs();
    		}
    		// The dialog stays up until onPostExecute dismisses it, whatever the outcome.
    		showProgressDialog();
    	}

		@Override
		protected String doInBackground(String... sUrl) {	
			String flag = "fail";
			String url = sUrl[0];
			if(url == null || url.length()<=0){
				return flag;
			}
			// The cache file name is the URL's last "/" segment: a URL ending in "/voice/b.mp3" is
			// cached as "b.mp3", so different URLs with the same last segment share one file.
			String names[] = url.split("/");
			if(names.length>0){
				String filename = names[names.length-1];
				filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath()+File.separator+"chjy"+File.separator+filename;
				File file = new File(filepath);
				// A file already in the cache counts as success with no network access.
				if( file != null && file.exists()){
					return "success";
				}else{
					flag = DownloadFile(url);
				}
			}
			return flag;
		}
		
		private String DownloadFile(String path){
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(path);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();

	            // expect HTTP 200 OK, so we don't mistakenly save error report
	            // instead of the file
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
	            	return "fail";
	            } 
	            // download the file
	            input = connection.getInputStream();
	            // Opening the output truncates any existing file at filepath.
	            output = new FileOutputStream(filepath);

	            byte data[] = new byte[4096];
	            int count;
	            while ((count = input.read(data)) != -1) {
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            // A partial file is deleted so a later tap does not find it and treat it as a
	            // finished download.
	            new File(filepath).delete();
	            return "fail";
	        } finally {
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            }catch (IOException ignored) {}
	            if (connection != null)
	            	connection.disconnect();
	        }
			// Reached only when the copy loop ran to the end of the stream without an exception.
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				if(mProgress!=null&&mProgress.isShowing()){
					mProgress.dismiss();
				}
				if(result.equals("success")){
				// Resets the previously playing row's icon to the static audio image before this
				// row takes over the animation.
				if(viewanim != null){
					viewanim.setImageResource(R.drawable.audio);
					viewanim = null;
				}
					// The row view passed at construction is searched, so the icon of the tapped
					// row is the one animated.
					viewanim = (ImageView) view.findViewById(R.id.tv_task_img);
					viewanim.setImageResource(R.drawable.play_audion);
                //增加动画
					AnimationDrawable anim = (AnimationDrawable)viewanim.getDrawable();
					anim.start(); 

				
				// When playback completes, the icon in viewanim is set back to the static audio
				// image.
				MediaManager.playSound(filepath, new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						viewanim.setImageResource(R.drawable.audio);
					}
				});
			}else{
				ToastUtils.showLongToast(mCurrentActivity, "获取语音失败！");
			}
		}
    }
}
