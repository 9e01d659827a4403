/*
 * A FrameLayout that turns its first child against the given device orientation, at once or with a
 * 200 ms animation, while its own bounds stay as laid out.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 随手机方向旋转唯一子View的布局（拍照界面的按钮）。
 * setOrientation的角度为0/90/180/270，子View逆时针转过该角度，布局本身的大小不变。
 */
public class RotateLayout extends FrameLayout {
	private int mOrientation = 0;

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param animation true 时转动有动画
	 */
	public void setOrientation(int orientation, boolean animation) {
		// Reduces e.g. 450 to 90 so equal angles compare equal; a negative input stays negative,
		// since -90 % 360 is -90.
		orientation = orientation % 360;
		if (mOrientation == orientation) {
			return;
		}
		// The angle is stored even when there is no child yet, so a later call with the same angle
		// returns early and does not rotate a child added since.
		mOrientation = orientation;
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		if (animation) {
			child.animate().rotation(-orientation).setDuration(200).start();
		} else {
			child.setRotation(-orientation);
		}
	}
}
