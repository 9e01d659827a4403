/*
 * Decorates a list adapter with a fade-in. Count, items, ids and observer registration go straight
 * to the wrapped adapter; getView takes the wrapped adapter's view and, for each position above
 * the highest one faded so far, fades it from alpha 0 to 1 over 300 ms. Rows therefore fade once
 * while scrolling down and not when scrolling back up. Nothing fades until setAbsListView has been
 * called.
 */
package com.syvitia.android.ui.widget.listviewanimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Wraps an adapter and fades each row in the first time it is shown in the list given to
 * setAbsListView; the rows of the first screen start after the initial delay. The list observes the
 * wrapped adapter, so its changes reach the list.
 */
public class AlphaInAnimationAdapter extends BaseAdapter {

    private static final long DURATION = 300;

    private BaseAdapter mDecoratedBaseAdapter;
    private AbsListView mAbsListView;
    private long mInitialDelayMillis;
    /**
     * Highest position faded so far; -1 lets position 0 fade. It never goes down, so positions
     * reused after a data change do not fade again.
     */
    private int mLastAnimatedPosition = -1;

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    public void setAbsListView(AbsListView listView) {
        mAbsListView = listView;
    }

    public void setInitialDelayMillis(long initialDelayMillis) {
        mInitialDelayMillis = initialDelayMillis;
    }

    @Override
    public int getCount() {
        return mDecoratedBaseAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDecoratedBaseAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDecoratedBaseAdapter.getItemId(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches the
        // list directly; this adapter's own notify methods would reach no observer.
        mDecoratedBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
        // Positions at or below the last faded one return their view untouched.
        if (mAbsListView != null && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            animator.setDuration(DURATION);
            // No child rows means the first screen is still being filled, so only those rows wait
            // for the initial delay; later rows start at once.
            if (mAbsListView.getChildCount() == 0) {
                animator.setStartDelay(mInitialDelayMillis);
            }
            animator.start();
        }
        return view;
    }
}
