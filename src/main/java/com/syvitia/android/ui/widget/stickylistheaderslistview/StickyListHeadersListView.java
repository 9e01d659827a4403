/*
 * A ListView with section headers for StickyListHeadersAdapter data. setAdapter wraps such an
 * adapter in AdapterWrapper, whose getView puts each row into a WrapperView with the section
 * header above it when the row starts a section. When headers are sticky, dispatchDraw draws the
 * list and then the header of the first visible row on top, moved up as the next section's first
 * row reaches it. The two listeners fire only when the pinned header id or offset changes. Any
 * other adapter goes to ListView unwrapped.
 */
package com.syvitia.android.ui.widget.stickylistheaderslistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose StickyListHeadersAdapter rows get their section header above the first row of
 * each section. With sticky headers the header of the top section stays pinned at the top until
 * the next section pushes it away. Any other adapter is shown as a plain ListView does.
 */
public class StickyListHeadersListView extends ListView {

    public interface OnStickyHeaderChangedListener {
        void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
    }

    public interface OnStickyHeaderOffsetChangedListener {
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    /**
     * Null when the adapter is not a StickyListHeadersAdapter, which turns off pinning in
     * dispatchDraw.
     */
    private AdapterWrapper mAdapter;
    private boolean mAreHeadersSticky = true;
    /**
     * When false, rows are clipped below the pinned header instead of showing behind it.
     */
    private boolean mDrawingListUnderStickyHeader = true;
    private OnStickyHeaderChangedListener mOnStickyHeaderChangedListener;
    private OnStickyHeaderOffsetChangedListener mOnStickyHeaderOffsetChangedListener;

    /**
     * The pinned header, handed back to getHeaderView as its convertView on each draw.
     */
    private View mHeader;
    /**
     * Boxed so null means nothing reported yet; setAdapter resets both so listeners hear the first
     * header and offset of a new adapter.
     */
    private Long mHeaderId;
    private Integer mHeaderOffset;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHeader = null;
        mHeaderId = null;
        mHeaderOffset = null;
        if (mAdapter != null) {
            // Stops the old delegate's changes from reaching the old wrapper.
            mAdapter.mDelegate.unregisterDataSetObserver(mAdapter.mObserver);
        }
        if (adapter instanceof StickyListHeadersAdapter) {
            mAdapter = new AdapterWrapper((StickyListHeadersAdapter) adapter);
            super.setAdapter(mAdapter);
        } else {
            mAdapter = null;
            super.setAdapter(adapter);
        }
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        mAreHeadersSticky = areHeadersSticky;
        // Redraws at once, since pinning happens only in dispatchDraw.
        invalidate();
    }

    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    public void setOnStickyHeaderChangedListener(OnStickyHeaderChangedListener listener) {
        mOnStickyHeaderChangedListener = listener;
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        mOnStickyHeaderOffsetChangedListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pinned header is the section header of the first visible row.
        int position = getFirstVisiblePosition();
        // With pinning off, headers still show inside their rows, since AdapterWrapper adds them
        // either way.
        if (!mAreHeadersSticky || mAdapter == null || getChildCount() == 0 || position >= mAdapter.getCount()) {
            super.dispatchDraw(canvas);
            return;
        }
        StickyListHeadersAdapter adapter = mAdapter.mDelegate;
        long headerId = adapter.getHeaderId(position);
        mHeader = adapter.getHeaderView(position, mHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured to the width inside the padding at its natural height and laid out at the
        // origin; the translate below places it.
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeader.layout(0, 0, width, mHeader.getMeasuredHeight());
        int headerHeight = mHeader.getMeasuredHeight();

        // the next section's first row pushes the pinned header up
        int offset = 0;
        // Scans the visible rows below the first for the first one in a different section.
        for (int i = 1; i < getChildCount() && position + i < mAdapter.getCount(); i++) {
            if (adapter.getHeaderId(position + i) != headerId) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // Example: a 40 px header and the next section's first row 25 px below the top
                // padding give offset 25 - 40 = -15, so the header is drawn 15 px higher and its
                // bottom meets that row.
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                // Only the first section change matters; rows further down cannot reach the
                // header.
                break;
            }
        }

        if (mDrawingListUnderStickyHeader) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            // The clip starts at the header's bottom edge, moved by the offset.
            canvas.clipRect(0, getPaddingTop() + headerHeight + offset, getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        }
        // Drawn after the rows so the header sits above them.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mHeader.draw(canvas);
        canvas.restore();

        // Fires when the first visible row moves into another section, not on every frame.
        if (mHeaderId == null || mHeaderId.longValue() != headerId) {
            mHeaderId = headerId;
            if (mOnStickyHeaderChangedListener != null) {
                mOnStickyHeaderChangedListener.onStickyHeaderChanged(this, mHeader, position, headerId);
            }
        }
        // Fires on each frame in which the header is being pushed and its offset changes.
        if (mHeaderOffset == null || mHeaderOffset.intValue() != offset) {
            mHeaderOffset = offset;
            if (mOnStickyHeaderOffsetChangedListener != null) {
                mOnStickyHeaderOffsetChangedListener.onStickyHeaderOffsetChanged(this, mHeader, offset);
            }
        }
    }

    /** Puts each row in a WrapperView, with the section header above the first row of a section. */
    private class AdapterWrapper extends BaseAdapter {
        final StickyListHeadersAdapter mDelegate;
        DataSetObserver mObserver;

        AdapterWrapper(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            // The list observes the wrapper, so delegate changes are relayed through it; mObserver
            // is kept so setAdapter can unregister it.
            mDelegate.registerDataSetObserver(mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled wrapper holds a row of the type the delegate
            // expects for this position.
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(getContext());
            // The delegate gets the wrapper's previous row as its convertView, so row views are
            // reused.
            View item = mDelegate.getView(position, wrapper.mItem, wrapper);
            View header = null;
            // A row starts a section at position 0 or when its header id differs from the row
            // before; ids 1, 1, 2 give headers on rows 0 and 2.
            if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
                // The wrapper's last header is offered for reuse; it stays in the field even while
                // the wrapper shows no header.
                header = mDelegate.getHeaderView(position, wrapper.mHeader, wrapper);
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }

    /** A row: the header of its section when it is the section's first row, then the row itself. */
    private static class WrapperView extends LinearLayout {
        View mItem;
        View mHeader;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        void update(View item, View header) {
            // Clearing first lets a recycled wrapper lose a header that no longer applies.
            removeAllViews();
            if (header != null) {
                mHeader = header;
                // a tap on the header is not a tap on the row below it
                mHeader.setClickable(true);
                addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mItem = item;
            addView(mItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
