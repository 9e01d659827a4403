package com.syvitia.android.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

/**
 * Wraps a scrolling view that refreshes when it is pulled down past its start, or up past its
 * end, as far as its Mode allows. While a refresh runs the pull is ignored until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** The older name of PULL_FROM_END. */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The pulled distance counts half. */
	private static final float FRICTION = 2.0f;

	/** The indicator of a pull from the start, and of one from the end. */
	protected final LoadingLayout mHeaderLayout;
	protected final LoadingLayout mFooterLayout;

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mReleaseDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private boolean mFromStart;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the wrapped view and puts the two indicators in it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first row from the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last row to the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Sets the label of both indicators, e.g. when the list was last updated. */
	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return new LoadingLayoutProxy();
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialY = event.getY();
			mIsBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			startDragIfReady(event.getY() - mInitialY);
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		float distance = event.getY() - mInitialY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfReady(distance);
			}
			if (mIsBeingDragged) {
				indicator().showPulling(Math.abs(distance) / FRICTION >= mReleaseDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(distance) / FRICTION >= mReleaseDistance) {
					refresh();
				} else {
					indicator().hide();
				}
			}
			return true;
		}
		return false;
	}

	private void startDragIfReady(float distance) {
		if (distance > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
			mIsBeingDragged = true;
			mFromStart = true;
		} else if (distance < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
			mIsBeingDragged = true;
			mFromStart = false;
		}
	}

	private LoadingLayout indicator() {
		return mFromStart ? mHeaderLayout : mFooterLayout;
	}

	private void refresh() {
		mRefreshing = true;
		indicator().showRefreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** What getLoadingLayoutProxy() gives: sets both indicators at once. */
	public final class LoadingLayoutProxy {
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.mSubText.setText(label);
			mFooterLayout.mSubText.setText(label);
		}
	}

	/** The indicator row: a state text with the last-updated label under it; hidden when idle. */
	protected static class LoadingLayout extends LinearLayout {
		final View mContent;
		final ProgressBar mProgress;
		final TextView mText;
		final TextView mSubText;

		LoadingLayout(Context context) {
			super(context);
			mContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
			mProgress = (ProgressBar) mContent.findViewById(R.id.pull_to_refresh_progress);
			mText = (TextView) mContent.findViewById(R.id.pull_to_refresh_text);
			mSubText = (TextView) mContent.findViewById(R.id.pull_to_refresh_sub_text);
			addView(mContent);
			hide();
		}

		void showPulling(boolean releaseToRefresh) {
			mContent.setVisibility(VISIBLE);
			mProgress.setVisibility(GONE);
			mText.setText(releaseToRefresh ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		}

		void showRefreshing() {
			mContent.setVisibility(VISIBLE);
			mProgress.setVisibility(VISIBLE);
			mText.setText(R.string.pull_to_refresh_refreshing_label);
		}

		void hide() {
			mContent.setVisibility(GONE);
		}
	}
}
