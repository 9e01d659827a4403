/*
 * Feeds a sticky-header list. getView binds each MagicItem's icon, name and unread badge, and
 * getHeaderView binds the header of the section containing a position. A section is a run of
 * adjacent items with the same headerId. getHeaderId reports that id, and getSectionStart walks
 * back to the run's first item, whose title and option fill the header. The data is held as a copy
 * that setMagicItemDatas replaces as a whole.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.bean.MagicItem;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.stickylistheaderslistview.StickyListHeadersAdapter;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The magic box rows under their section headers (headerId). A header shows the title of its
 * section's first row and, when that row has one, its option, which is handed to the
 * OnOptionClickListener when tapped.
 */
public class CPMagicBoxAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Receives the tapped option view from a header; set it with setOnOptionClickListener.
     */
    public interface OnOptionClickListener {
        void onClick(View v);
    }

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private List<MagicItem> mMagicDatas = new ArrayList<MagicItem>();
    /**
     * May be null, in which case option taps do nothing.
     */
    private OnOptionClickListener mOnOptionClickListener;

    public CPMagicBoxAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        mOnOptionClickListener = listener;
    }

    /**
     * Shows a copy of the rows, so the caller may rebuild its list while this one is on screen.
     */
    public void setMagicItemDatas(List<MagicItem> datas) {
        mMagicDatas = new ArrayList<MagicItem>(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMagicDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mMagicDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_magicbox_content, parent, false);
            holder = new ContentHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_magic_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_magic_name);
            holder.unread = (TextView) convertView.findViewById(R.id.tv_magic_unread_count);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }
        MagicItem item = mMagicDatas.get(position);
        // The placeholder is set first so a recycled row does not show the previous item's icon
        // until the loader sets this one.
        holder.icon.setImageResource(R.drawable.photo_thumbnail);
        mImageLoader.get(item.iconUrl, holder.icon);
        holder.name.setText(item.name);
        // The badge shows only for a positive count; null, 0 or a negative count hides it. For
        // example, unread 5 shows "5".
        if (item.unread != null && item.unread.intValue() > 0) {
            holder.unread.setText(String.valueOf(item.unread));
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_magicbox_title, parent, false);
            holder = new HeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_magic_item_title);
            holder.option = (TextView) convertView.findViewById(R.id.tv_magic_item_option);
            // Attached once when the header is inflated. It reads mOnOptionClickListener at tap
            // time, so a listener set later still reaches recycled headers.
            holder.option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnOptionClickListener != null) {
                        mOnOptionClickListener.onClick(v);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // Uses the first item of the section, not the item at position. For example, with
        // headerIds [1,1,2,2], position 3 takes its title from item 2.
        MagicItem first = mMagicDatas.get(getSectionStart(position));
        holder.title.setText(first.title);
        // A null or empty option hides the view, so a recycled header never keeps another
        // section's option.
        if (TextUtils.isEmpty(first.option)) {
            holder.option.setVisibility(View.GONE);
        } else {
            holder.option.setText(first.option);
            holder.option.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent items with the same id share one header, and getSectionStart only looks back
        // through adjacent equal ids.
        return mMagicDatas.get(position).headerId;
    }

    /**
     * Steps back while the previous item has the same headerId. For example, with headerIds
     * [7,3,3,3], position 3 returns 1 and position 0 returns 0. The cost grows with the section's
     * length.
     */
    private int getSectionStart(int position) {
        int start = position;
        while (start > 0 && mMagicDatas.get(start - 1).headerId == mMagicDatas.get(position).headerId) {
            start--;
        }
        return start;
    }

    /**
     * Kept in the row's tag so a recycled content row skips findViewById.
     */
    static class ContentHolder {
        ImageView icon;
        TextView name;
        TextView unread;
    }

    /**
     * Kept in the header's tag; the option's click listener is attached only when the holder is
     * created.
     */
    static class HeaderHolder {
        TextView title;
        TextView option;
    }
}
