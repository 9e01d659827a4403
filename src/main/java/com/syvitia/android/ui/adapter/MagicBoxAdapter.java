/*
 * Shows MagicItem rows, each with an optional section title, an icon loaded from iconUrl, a name
 * and an unread badge. setMagicItemDatas swaps in a copy of the given list and refreshes. getView
 * binds each recycled row and sets the visibility of the title and badge both ways, so nothing
 * from an earlier item is left showing.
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
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The magic box rows in one list; a row with a title shows it above itself.
 */
public class MagicBoxAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private List<MagicItem> mMagicDatas = new ArrayList<MagicItem>();

    public MagicBoxAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    public void setMagicItemDatas(List<MagicItem> datas) {
        // The list is copied, so later changes to the caller's list do not reach the rows until
        // this is called again.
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
        HolderView holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_magicbox, parent, false);
            holder = new HolderView();
            holder.title = (TextView) convertView.findViewById(R.id.tv_magic_item_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_magic_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_magic_name);
            holder.unread = (TextView) convertView.findViewById(R.id.tv_magic_unread_count);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        MagicItem item = mMagicDatas.get(position);
        // TextUtils.isEmpty treats null and "" alike, so both hide the title.
        if (TextUtils.isEmpty(item.title)) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setText(item.title);
            holder.title.setVisibility(View.VISIBLE);
        }
        // The placeholder is put back first so a recycled row does not keep the previous item's
        // icon while the loader fetches this one.
        holder.icon.setImageResource(R.drawable.photo_thumbnail);
        mImageLoader.get(item.iconUrl, holder.icon);
        holder.name.setText(item.name);
        // A null, zero or negative count hides the badge; an unread of 3 shows "3".
        if (item.unread != null && item.unread.intValue() > 0) {
            holder.unread.setText(String.valueOf(item.unread));
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class HolderView {
        TextView title;
        ImageView icon;
        TextView name;
        TextView unread;
    }
}
