/*
 * Shows an album as swipeable pages of thumbnails, each page an AutoSplitGraidView grid, with a
 * row of page dots drawn over the bottom edge. setMediaList stores the list and builds a fresh
 * PagerViewAdapter and fresh dots; the adapter then creates each page on demand through
 * getAutoSplitView, which loads each thumbnail from a local file or a remote address depending on
 * album type. Tapping a thumbnail opens the photo browser or the video player with this pager's
 * fields as extras. In local mode a thumbnail's delete callback removes its entry and rebuilds
 * adapter and dots. Album type, local flag and loaders are read when pages are created, so set
 * them before setMediaList.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.AlbumWall.AlbumBrowerActivity;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.VideoPlayActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册专用viewpager
 * @ClassName: AlbumViewPager
 */ 
public class AlbumViewPager extends ViewPager implements android.view.View.OnClickListener, CustomImageView.DeleteInterface{

    private static final String TAG="AlbumViewPager";
    //相册页面指示容器
	LinearLayout mPageIndicateContainer;
	//相册页面指示添器宽度
	public int mPageIndicateWidth;
	//相册页面指示添器高度
	public int mPageIndicateHeight;
	//相册数据源
	public List<Media> mAllMedias;
	//相册页面指示
	private ArrayList<ImageView> mImageViews=new ArrayList<ImageView>();
	//相册页面页数
	private int mPagecount;
	//相册名字
	public String mAlbumTitle;
	//相册描述
	public String mAlbumDescribe;
	//相册类型
	public String mAlbumType="photo_album";
	//加载网络相册时用图片专用加载器
	private ImageLoader mImageloader;
	//适配器
	private PagerViewAdapter mAdapter;
	/**
	 * mAdapter keeps a strong reference to the same adapter, so get() returns it when passed to
	 * setAdapter.
	 */
	private WeakReference<PagerViewAdapter> mAdapterRef;
	//相册中图片大小
	public int mImageSize=200;
	//是否在浏览本地相册
	public boolean mIsLocal = false;
	//相册浏览器中是否能操作，删除，编辑评论等
	private boolean mIsCanOperate = true;
	//孩子管家添加相册附加标签
	public boolean mIsSendFlag=false;
	//是否正在上传
	public boolean mIsUploadding=false;
	
	/**
	 * Forwarded to the photo browser as "album_teacher_id" when a photo is tapped.
	 */
	public int teacher_id = 0;

	/**
	 * 构造函数
	 * @param context
	 */
	public AlbumViewPager(Context context){
	    super(context);
	    setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
             //当页面调到某一页时，修改相应页面显示的页数索引
                updateViews(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }});
	    // Built without init, so it reports zero pages until setMediaList supplies data.
	    mAdapter=new PagerViewAdapter();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs 属性集合
	 */
	public AlbumViewPager(Context context, AttributeSet attrs){
		super(context,attrs);
		setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
             //当页面调到某一页时，修改相应页面显示的页数索引
                updateViews(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }});
		mAdapter=new PagerViewAdapter();
	    mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
	    setAdapter(mAdapterRef.get());

	}

  @Override
  public void deleteCallback(CustomImageView view) {
      ValueContainer container=view.mValueContainer;
      // The stored position is the entry's absolute index in mAllMedias, so it can be removed
      // directly.
      if(container!=null){
          deleteMediaRefresh(container.position);
      }
  }

  /**
   * 设置是否是本地相册
   * @param islocal
   */
	public void setIsLocal(boolean islocal){
	    // One flag drives both the deletable thumbnails in getAutoSplitView and the
	    // "album_send_flag" extra for the photo browser.
	    mIsSendFlag = islocal;
		mIsLocal = islocal;
	}
	/**
	 * 设置是否正在上传
	 * @param status
	 */
	public void isUploading(boolean status){
	    mIsUploadding=status;

	}
	/**
	 * 设置图片大小
	 * @param mediacount 图片数量
	 * @param viewwidth 图片宽度
	 */
	public void initImageSize(int mediacount,int viewwidth){
	    Log.i("pager", "---initImageSize--mediacount--"+mediacount);
	    Log.i("pager", "---initImageSize--viewwidth--"+viewwidth);
        // Width per image follows the column count of the grid getPageSize picks: one image fills
        // the width, 2 or 4 use two columns, 3 or more use three. With viewwidth 600 and 4 images
        // the size is 300.
        if(mediacount==1){
            mImageSize = viewwidth;
        }else if(mediacount==2){
            mImageSize = viewwidth/2;
        }else if(mediacount==3){
            mImageSize=viewwidth/3;
        }else if(mediacount==4){
            mImageSize = viewwidth/2;
            
        }else{
            mImageSize = viewwidth/3;
        }
    }
	/**
	 * 获得拼接图片尺寸后的URL
	 * @param originalurl 原本要显示的图片的URL
	 * @return originalurl_size.jpg
	 */
	private String getCropImageUrl(String originalurl){
	    StringBuilder builder=new StringBuilder(originalurl);
	    // The size from initImageSize becomes part of the requested name, so "abc" with size 300
	    // gives "abc_300.jpg".
	    builder.append("_").append(mImageSize).append(".jpg");
	    return builder.toString();
	}
	/**
	 * 布局时放置页面指示view
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The dots container is never added as a child of the pager, so it is placed by hand,
		// centred across and flush with the bottom. With width 720, height 1000 and the 300 by 100
		// size from onMeasure, it spans 210 to 510 across and 900 to 1000 down.
		if(mPageIndicateContainer!=null){
		    //获取ViewPager的宽度
			int pagewidth=getMeasuredWidth();
			//获得ViewPager的高度
			int pageheight=getMeasuredHeight();
			
			int pageindicateleft=(pagewidth-mPageIndicateWidth)/2;
			int pageindicatetop=pageheight-mPageIndicateHeight;
			int pageindicateright=pageindicateleft+mPageIndicateWidth;
			int pageindicatebottom=pageindicatetop+mPageIndicateHeight;
			// Adding getScrollX keeps the dots fixed on screen while the page content scrolls
			// sideways.
			mPageIndicateContainer.layout(getScrollX()+pageindicateleft, pageindicatetop, getScrollX()+pageindicateright,pageindicatebottom);
		}
	}
	/**
	 * 拖动页面改变时执行该方法
	 * 每次滑动页面则相应改变表示位置
	 * @param index
	 */
	public void updateViews(int index){
	    for(int i=0;i<mPagecount;i++){
	        // Relies on mImageViews holding one dot per page, as built by initPageIndicateView.
	        mImageViews.get(i).setBackgroundResource(i==index?R.drawable.page_selected:R.drawable.page_notselected);
	    }
	}
	
	/**
	 * 设置相册内容
	 * @param allmedias
	 */
	public void setMediaList(List<Media> allmedias){
	    cleardata();
		mAllMedias=allmedias;
		// A new adapter is made so its init reads the new list's size; the list must be stored
		// first because init reads mAllMedias.
		mAdapter=new PagerViewAdapter();
        mAdapter.init();
        mAdapterRef = new WeakReference<PagerViewAdapter>(mAdapter);
        setAdapter(mAdapterRef.get());
        mAdapter.notifyDataSetChanged();
		initPageIndicateView();
		requestLayout();
	}
	
	public void  deleteMediaRefresh(int position){
	    if(mAllMedias!=null && mAllMedias.size()>position){
            if(mAllMedias.size()>0){
                // Removes from the list given to setMediaList, so the caller's list shrinks too.
                mAllMedias.remove(position);
                // Existing pages are dropped because a deletion shifts every later thumbnail and
                // can change the grid: five images in a 3 by 3 grid become four in a 2 by 2 grid.
                removeAllViews();
                // Deleting the last entry leaves local mode and sends a broadcast through the app
                // helper.
                if(mAllMedias.size()==0){
                    mIsLocal = false;
                    AppContext.getInstance().sendBroadcast("send_album_delete_all_photo", 1048581);
                }
                mAdapter=new PagerViewAdapter();
                mAdapter.init();
                setAdapter(mAdapter);
                initPageIndicateView();
                requestLayout();
                mAdapter.notifyDataSetChanged();
            }
        }
	}
	
	public void cleardata(){
	    // Only forgets the reference; the list itself is not emptied, and an empty list is kept as
	    // is.
	    if(mAllMedias!=null && mAllMedias.size()>0){
            mAllMedias=null;
        }
	    
	}
	/**
	 * 设置图片名字
	 * @param title
	 */
	public void setmAlbumTitle(String title){
	    mAlbumTitle=title;
	}
	/**
     * 设置图片描述
     * @param describe
     */
	public void setmAlbumDescribe(String describe){
	    mAlbumDescribe=describe;
	}
	/**
	 * 设置加载图片的加载器
	 * @param imageloader
	 */
	public void setImageLoader(ImageLoader imageloader){
		mImageloader=imageloader;
	}
	
	/**
	 * 设置页面指示view
	 */
	public void initPageIndicateView(){
	    // Old dots are discarded first, so repeated calls do not stack them.
	    mImageViews.clear();
		if(mPageIndicateContainer!=null){
			mPageIndicateContainer.removeAllViews();
		}
		if(mAllMedias!=null && mAllMedias.size()>0){
			mPagecount=getPageCount(mAllMedias.size());
			// A fresh container replaces the old one whenever there is data; with no data the old
			// container stays, now empty.
			mPageIndicateContainer=new LinearLayout(getContext());
			mPageIndicateContainer.setGravity(Gravity.CENTER);
			// A single page gets no dots. Example: 20 images give 3 pages and 3 dots, the first
			// marked selected.
			if(mPagecount>1){
				for(int i=0;i<mPagecount;i++){
					ImageView iv=new ImageView(getContext());
				    iv.setLayoutParams(new LinearLayout.LayoutParams(5, 5));
					// These 15 by 15 params replace the 5 by 5 ones set on the line above; with 15
					// margins each side, three dots take 135 of the 300-pixel area.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15,15));
					lp.leftMargin=15;
					lp.rightMargin=15;
					mPageIndicateContainer.addView(iv,lp);
					mImageViews.add(iv);
					iv.setBackgroundResource(i==0?R.drawable.page_selected:R.drawable.page_notselected);
				}
			}

		}
	}
    /**
     * 返回页面数
     * @param count 图片个数
     * @param pagesize 页面大小
     * @return pagecount 页面数
     */
	public int getContainerCount(int count,int pagesize){
	    // Ceiling division: 20 images at 9 per page give 20 / 9 + 1 = 3 pages, while 18 give
	    // exactly 2.
	    return count%pagesize==0?count/pagesize:count/pagesize+1;
	}
	/**
	 * 设置页数
	 * @param mediacount 图片数量
	 * @return pagecount 页数
	 */
	private int getPageCount(int mediacount){
	    // Counting always assumes nine slots; when getPageSize picks a smaller grid there are at
	    // most four images, which fit on one page either way.
	    int pagesize=AutoSplitGraidView.NINE;
		return getContainerCount(mediacount,pagesize);
	}
	
  /**
   * 返回页面指示器中图标个数
   * @param mediacount 图片数量
   * @return pagesize 页面指示的图标个数
   */
	public int getPageSize(int mediacount){
	    int pagesize;
		 // One grid is chosen for the whole album from its total: 1 image gets a single cell, 2 or
		 // 4 get 2 by 2, 3 or 5 and above get 3 by 3.
		 if(mediacount==1){
		     pagesize=AutoSplitGraidView.ONE;
	    }else if(mediacount==2){
	        pagesize=AutoSplitGraidView.FOUR;
	    }else if(mediacount==3){
            pagesize=AutoSplitGraidView.NINE;
        }else if(mediacount==4){
            pagesize=AutoSplitGraidView.FOUR;
        }else{
            pagesize=AutoSplitGraidView.NINE;
        }
		return pagesize;
	}
	/**
	 * 分页获得合适的splitview
	 * @param mediacount
	 * @param pagesize
	 * @param pageindex
	 * @return
	 */
    private AutoSplitGraidView getAutoSplitView(int mediacount,int pagesize,int pageindex){
	    AutoSplitGraidView splitview=new AutoSplitGraidView(getContext());
	
	    splitview.setGraidCount(pagesize);
	    for(int j=0;j<pagesize;j++){
	        // Absolute index into mAllMedias: page 1 with nine slots starts at 9; slots past
	        // mediacount stay empty.
	        int curindex=pageindex*pagesize+j;
	        if(curindex<mediacount){
	            CustomImageView imageview;
	            // Only local albums get thumbnails that report deletions back through
	            // deleteCallback.
	            if(mIsLocal){
	            	imageview=new CustomImageView(getContext(),true);
                    imageview.setDeleteInterface(this);
	            }else{
	            	imageview=new CustomImageView(getContext());
	            }
	            
	            // With neither loader set, the thumbnail is added blank and not clickable.
	            if(mImageloader!=null || AppContext.getInstance().mImageFetcher!=null){
	            	 ValueContainer container=new ValueContainer();
	                 container.media=mAllMedias.get(curindex);
	                 container.position=curindex;
	                 imageview.mValueContainer=container;
	                 imageview.setOnClickListener(this);
	                 if(mAlbumType.equalsIgnoreCase("photo_album")){
	                	 	container.albumtype="photo_album";
	                		imageview.mIsVideo=false;
	                		// A photo whose local file exists is loaded from disk through the
	                		// shared fetcher with a placeholder; otherwise its remote address is
	                		// requested with the size suffix from getCropImageUrl.
	                		if(!TextUtils.isEmpty(mAllMedias.get(curindex).getLocalpath()) && new File(mAllMedias.get(curindex).getLocalpath()).exists()){
	                			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                			AppContext.getInstance().mImageFetcher.loadImage(mAllMedias.get(curindex).getLocalpath(), imageview, R.drawable.photo_thumbnail);
	                		}else if(!TextUtils.isEmpty(mAllMedias.get(curindex).getUrl())){
	                			mImageloader.get(getCropImageUrl(mAllMedias.get(curindex).getUrl()), imageview);
	                		}
	                	
	                 }else if(mAlbumType.equalsIgnoreCase("video_album")){
	                	 		imageview.mIsVideo=true;
	                        container.albumtype="video_album";
	                        // Videos show their cover image. With the local file present the cover
	                        // may be remote ("http") or a local path; without it only a remote
	                        // cover is loaded, and a local cover leaves the thumbnail blank.
	                        if(!TextUtils.isEmpty(mAllMedias.get(curindex).getLocalpath()) && new File(mAllMedias.get(curindex).getLocalpath()).exists() 
	                        		&& !TextUtils.isEmpty(mAllMedias.get(curindex).getCover_url())){
	                        		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                        		if(mAllMedias.get(curindex).getCover_url().contains("http")){
	                        			mImageloader.get(mAllMedias.get(curindex).getCover_url(), imageview);
	                        		}else{
	                        			AppContext.getInstance().mImageFetcher.loadImage(mAllMedias.get(curindex).getCover_url(), imageview, R.drawable.photo_thumbnail);
	                        		}
	                        	  
	                        }else if(!TextUtils.isEmpty(mAllMedias.get(curindex).getCover_url())){
	                        		if(mAllMedias.get(curindex).getCover_url().contains("http")){//网络上的
	                        			mImageloader.get(mAllMedias.get(curindex).getCover_url(), imageview);
	                        		}
	                        }
	                      
	                 }
	            }
	            splitview.addView(imageview);
	        }
	      
        }
	    return splitview;
	}
	
	/**
	 * 添加页面指示view
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
	    super.dispatchDraw(canvas);
		Log.d("Album", "dispatchDraw");
		if(mPageIndicateContainer!=null){
			// Drawn after the pages so the dots sit on top of them.
			drawChild(canvas, mPageIndicateContainer, getDrawingTime());
		}
		
	}
    /**
     * 设置页面容器宽\高
     * @params
     */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mPageIndicateContainer!=null){
			mPageIndicateContainer.measure(widthMeasureSpec, heightMeasureSpec);
			// The dot area is fixed at 300 by 100 pixels whatever the measure result; onLayout and
			// onScrollChanged centre on these values, which stay 0 until this first runs with a
			// container present.
			mPageIndicateWidth=300;
			mPageIndicateHeight=100;
		}
	}
	@Override
	 protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Repeats the placement from onLayout on every scroll, since the container is laid out by
		// hand.
		if(mPageIndicateContainer!=null){
			int pagewidth=getMeasuredWidth();
			int pageheight=getMeasuredHeight();
			int pageindicateleft=(pagewidth-mPageIndicateWidth)/2;
			int pageindicatetop=pageheight-mPageIndicateHeight;
			int pageindicateright=pageindicateleft+mPageIndicateWidth;
			int pageindicatebottom=pageindicatetop+mPageIndicateHeight;
			mPageIndicateContainer.layout(getScrollX()+pageindicateleft, pageindicatetop, getScrollX()+pageindicateright,pageindicatebottom);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
	    return super.dispatchTouchEvent(ev);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
	    return super.onTouchEvent(event);
    }
	/**
	 * 设置相册类型
	 * @param type
	 */
	public void setAlbumType(String type){
	    // Compared case-insensitively with "photo_album" and "video_album"; any other value leaves
	    // thumbnails without images.
	    mAlbumType=type;
	}
	
	public void setTeacherID(int teacher_id) {
	    this.teacher_id = teacher_id;
	}
	
    class PagerViewAdapter extends PagerAdapter{
    	    /**
    	     * mMediaCount and mPageSize are snapshots taken by init, while getCount reads the live
    	     * list size.
    	     */
    	    private int mMediaCount;
    	    private int mPageSize;
    	    public void init(){
    		    	if(mAllMedias!=null && mAllMedias.size()>0){
    		    	 	mMediaCount=mAllMedias.size();
    			      mPageSize=getPageSize(mMediaCount);
    		       }
    	    }
    	    @Override
    	    public int getCount() {
    	        // No list or an empty one gives no pages.
    	        return mAllMedias==null || mAllMedias.size()<=0?0:getPageCount(mAllMedias.size());
    	    }
    
    	    @Override
    	    public boolean isViewFromObject(View view, Object object) {
    	        // Each page's key object is the grid view returned by instantiateItem.
    	        return view==object;
    	    }
    
    	    @Override
    	    public Object instantiateItem(View container, int position) {
    	     	// Pages are built only when the pager asks for them, so field changes after
    	     	// setMediaList reach pages not yet created.
    	     	AutoSplitGraidView splitview=getAutoSplitView(mMediaCount,mPageSize,position);
    	        ((ViewPager) container).addView(splitview);
    	        return splitview;
    	    }
    
    	    @Override
    	    public int getItemPosition(Object object) {
    	        return super.getItemPosition(object);
    	    }
    
    	    @Override
    	    public void destroyItem(View container, int position, Object object) {
    	        ((ViewPager) container).removeView((View) object);
    	    }
    	}


	/**
	 * Attached to each thumbnail so clicks and deletes know which entry and album type they belong
	 * to.
	 */
	public class ValueContainer{
	    //当前页面
	    public int position=0;
	    //当前数据
	    public Media media;
	    //数据类型
	    public String albumtype;
	}
    
	/*
	 * 返回图片类型时执行该类方法
	 * 点击时进入新的activity,其余分支操作一致
	 */
	@Override
    public void onClick(View v) {
	    // Only CustomImageView thumbnails register this listener, so the cast holds.
	    ValueContainer container=((CustomImageView)v).mValueContainer;
	    if(container!=null){
	        if(container.albumtype.equalsIgnoreCase("photo_album")){
	        	Intent intent=new Intent(getContext(),AlbumBrowerActivity.class);
	        	
	        	intent.putExtra("album_send_flag", mIsSendFlag);
	        	// The browser treats the album as local when its first entry has a local path.
	        	if(mAllMedias!=null && mAllMedias.size()>0 && !TextUtils.isEmpty(mAllMedias.get(0).getLocalpath())){
	        		intent.putExtra("islocalalbum", true);
	        	}
	        	
	        	
	            intent.putExtra("is_can_operate", mIsCanOperate);
	            intent.putExtra("album_position", container.position);
	            intent.putExtra("album_title", mAlbumTitle);
	            intent.putExtra("album_describe",mAlbumDescribe);
	        	intent.putExtra("album_status", mIsUploadding);
	        	// The list is cast to ArrayList for the extra, so setMediaList must receive an
	        	// ArrayList or this throws ClassCastException.
	        	intent.putExtra("medias", (ArrayList<Media>)mAllMedias);
	        	intent.putExtra("album_teacher_id", teacher_id);
	        	UIUtils.startActivityWrapper(getContext(),intent);
	        }else if(container.albumtype.equalsIgnoreCase("video_album")){
	        	Intent intent=new Intent(getContext(),VideoPlayActivity.class);
	        	intent.putExtra("album_title", mAlbumTitle);
                intent.putExtra("album_describe",mAlbumDescribe);
                intent.putExtra("video_path", container.media.getUrl());
                intent.putExtra("album_media_video", container.media);
                // Videos don't open while an upload is in progress; photos open either way and
                // carry the upload status.
                if(!mIsUploadding){
                    UIUtils.startActivityWrapper(getContext(), intent);
                }
	        }
	        
	    }
	    
    }

    
    public void setInAlbumBrowserCanOperate(boolean isCanOperate) {
        // Passed to the photo browser as "is_can_operate"; defaults to true.
        mIsCanOperate = isCanOperate;
    }
}
