/*
 * Image view that paints a delete icon in its top-right corner and reacts only to touches inside
 * that icon. dispatchDraw sizes and places the icon on every draw and stores its padded size.
 * dispatchTouchEvent then uses that size as the hit area, and a release inside it calls the
 * listener set through setOnClickListener.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvitia.android.teacher.R;

public class CancellableImageView extends ImageView {

	private boolean isCancellable = false;

	private int drawablewidth;

	private int drawableheight;

	private Drawable mDeleteDrawable;

	public AlbumViewPager.ValueContainer mValueContainer;

	private OnClickListener mOnClickListener;

	public CancellableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
	}

	public CancellableImageView(Context context) {
		super(context);
		mDeleteDrawable = getResources().getDrawable(R.drawable.delete_icon);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int measuredHeight = getHeight();
		int measuredWidth = getWidth();
		// The icon box is the intrinsic size plus 20 pixels; for a 40×40 icon in a 200-pixel-wide
		// view it spans x 140 to 200 and y 0 to 60.
		drawablewidth = mDeleteDrawable.getIntrinsicWidth()+20;
		drawableheight = mDeleteDrawable.getIntrinsicHeight()+20;
		int l = measuredWidth - drawablewidth;
		mDeleteDrawable.setBounds(l, 0, l + drawablewidth, drawableheight);
		mDeleteDrawable.draw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float pointX = event.getX();
		float pointY = event.getY();
		// Until the first draw both stored sizes are 0, so min_X equals max_X and no touch can
		// fall strictly between them.
		float min_X = getWidth() - drawablewidth;
		float min_Y = 0;
		float max_X = getWidth();
		float max_Y = drawableheight;
		// The superclass handler is never called. Touches outside the box return false, so the
		// gesture is not taken; inside, every action returns true and only ACTION_UP fires the
		// listener.
		boolean flag = true;
		if (pointX > min_X && pointX < max_X && pointY > min_Y
				&& pointY < max_Y) {
			if (MotionEvent.ACTION_UP == event.getAction()
					&& mOnClickListener != null) {
				mOnClickListener.onClick(this);
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * The listener is kept here instead of being passed to the superclass, so it runs only for
	 * releases inside the icon box.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

}
