/*
 * Image view with two optional overlays: a centered play icon while mIsVideo is true, and a delete
 * icon in the top-right corner for local items. The draw pass records the delete icon's padded
 * size. The touch pass uses that size to catch releases in the corner and report them through
 * DeleteInterface, and other touches go to the normal ImageView handling.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvitia.android.teacher.R;

public class CustomImageView extends ImageView {

	/**
	 * Defaults to true, so the play icon appears unless the owner clears this flag.
	 */
	public boolean mIsVideo = true;

	public AlbumViewPager.ValueContainer mValueContainer;

	private Drawable mPlayDrawable = getResources().getDrawable(
			R.drawable.video_play);

	private Drawable mDeleteDrawable;

	private OnClickListener mOnClickListener;

	private boolean mIsLocal = false;

	int mDeleteDrawableWidth = 0;
	
	int mDeleteDrawableHeight = 0;

	/**
	 * Only this constructor can enable the delete icon. The single-argument one leaves mIsLocal
	 * false and mDeleteDrawable unset, and the delete branches in drawing and touch handling are
	 * then skipped.
	 */
	public CustomImageView(Context context, boolean isLocal) {
		this(context);
		this.mIsLocal = isLocal;
		if (mIsLocal)
			mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
	}

	public CustomImageView(Context context) {
		super(context);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mIsVideo) {
			int measuredHeight = getHeight();
			int measuredWidth = getWidth();
			int drawablewidth = mPlayDrawable.getIntrinsicWidth();
			int drawableheight = mPlayDrawable.getIntrinsicHeight();
			// Centers the icon: a 300×200 view with a 60×60 icon gets left 120, top 70.
			int l = (measuredWidth - drawablewidth) / 2;
			int t = (measuredHeight - drawableheight) / 2;
			mPlayDrawable.setBounds(l, t, l + drawablewidth, t + drawableheight);
			mPlayDrawable.draw(canvas);
		}

		if (mIsLocal) {
			int measuredWidth = getWidth();
			// Adds 20 pixels to each side length, and the enlarged box also becomes the touch
			// target.
			mDeleteDrawableWidth = mDeleteDrawable.getIntrinsicWidth() + 20;
			mDeleteDrawableHeight = mDeleteDrawable.getIntrinsicHeight() + 20;
			int l = measuredWidth - mDeleteDrawableWidth;
			mDeleteDrawable.setBounds(l, 0, l + mDeleteDrawableWidth, mDeleteDrawableHeight);
			mDeleteDrawable.draw(canvas);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!mIsLocal)
			return super.dispatchTouchEvent(event);// 拦截事件,防止查询点击删除按钮，返回直接跳转
		float pointX = event.getX();
		float pointY = event.getY();
		// Before the first draw both sizes are 0, so no touch can land in the delete box.
		float min_X = getWidth() - mDeleteDrawableWidth;
		float min_Y = 0;
		float max_X = getWidth();
		float max_Y = mDeleteDrawableHeight;
		boolean distched = true;
		// Inside the box the event is consumed and returns true without reaching the superclass,
		// so the view's own click handling does not run there; only ACTION_UP calls
		// deleteCallback.
		if (pointX > min_X && pointX < max_X && pointY > min_Y
				&& pointY < max_Y) {
			if (MotionEvent.ACTION_UP == event.getAction()
					&& mDeleteInterface != null) {
				mDeleteInterface.deleteCallback(this);
			}
		} else {
			distched = super.dispatchTouchEvent(event);
		}
		return distched;
	}

	public void setDeleteInterface(DeleteInterface listener) {
		this.mDeleteInterface = listener;
	}

	DeleteInterface mDeleteInterface;

	public interface DeleteInterface {
		public void deleteCallback(CustomImageView view);
	}

}
