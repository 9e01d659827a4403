/*
 * An ImageView that clips all its drawing to the oval inscribed in its full view bounds, so a
 * square view shows a circle.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside an oval, for avatars. */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it follows size changes; the two fields are reused
		// so onDraw allocates nothing.
		mClip.reset();
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.addOval(mBounds, Path.Direction.CW);
		// The save and restore keep the clip to the image's own drawing.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
