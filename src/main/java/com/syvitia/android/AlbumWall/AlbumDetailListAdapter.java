/*
 * Holds a growing list of album discussions and renders each as a list row with avatar, author
 * name, formatted date, an optional photo and text. Callers append loaded batches with addData,
 * put one newly posted entry at the top with addOneData, and can ask getMiniID for the smallest
 * discussion_id held. Both mutators call notifyDataSetChanged so the list redraws. getView
 * recycles rows by keeping a ViewHolder in each view's tag, so every per-item field is reset on
 * each bind.
 */
package com.syvitia.android.AlbumWall;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailListAdapter extends BaseAdapter {
    private final ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Created empty in the constructor and only grown by the two add methods; row positions index
     * straight into it.
     */
    private List<AlbumDiscussion> discussion_list;
    private Context context;
    public AlbumDetailListAdapter(Context context, ImageLoader imageloader) {
        super();
        this.context = context;
        this.mImageLoader = imageloader;
        discussion_list = new ArrayList<AlbumDiscussion>();
        mInflater = LayoutInflater.from(context);
    }
    class ViewHolder {
        public TextView tv_comment_name, tv_comment_time, tv_comment_content;
        public ImageView image_avatar;
        public LinearLayout ll_image;
    }
    public void addData(List<AlbumDiscussion> data) {
        // A null or empty batch is ignored without triggering a redraw.
        if (data == null || data.size() <= 0) return;
        discussion_list.addAll(data);
        notifyDataSetChanged();
    }
    public void addOneData(AlbumDiscussion data) {
        if (data == null) return;
        // Inserted at index 0 so the newest entry shows first; every existing row shifts down one
        // position.
        discussion_list.add(0, data);
        notifyDataSetChanged();
    }
    /**
     * Returns 0 when the list is empty, otherwise the lowest id by a full scan, since order is not
     * assumed; for ids 12, 7, 9 it starts at 12, drops to 7 and returns 7.
     */
    public int getMiniID() {
        int id = 0;
        if (discussion_list == null || discussion_list.size() <= 0) return id;
        id = discussion_list.get(0).discussion_id;
        for (int i = 0; i < discussion_list.size(); i++) {
            if (discussion_list.get(i).discussion_id < id) id = discussion_list.get(i).discussion_id;
        }
        return id;
    }
    public int getCount() {
        return discussion_list.size();
    }
    public Object getItem(int i) {
        return discussion_list.get(i);
    }
    public long getItemId(int i) {
        // The position doubles as the id, so ids change for all rows after addOneData inserts at
        // the front.
        return i;
    }
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder mViewHolder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder stored with setTag.
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_album_detail_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.image_avatar = (ImageView) view.findViewById(R.id.iv_comment_avatar);
            mViewHolder.tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
            mViewHolder.tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            mViewHolder.ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
            mViewHolder.tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
            view.setTag(mViewHolder);
        } else mViewHolder = (ViewHolder) view.getTag();
        AlbumDiscussion discussion = discussion_list.get(i);
        if (discussion != null) {
            // The avatar is cleared when there is no URL so a recycled row does not keep the
            // previous item's picture.
            if (!TextUtils.isEmpty(discussion.avatar))mImageLoader.get(discussion.avatar, mViewHolder.image_avatar);
            else mViewHolder.image_avatar.setImageDrawable(null);
            mViewHolder.tv_comment_name.setText(discussion.name);
            String stime = discussion.created_at;
            // created_at holds seconds as a decimal string, scaled to milliseconds for DateFormat;
            // "1500000000" becomes 1500000000000.
            Long time = Long.parseLong(stime) * 1000;
            mViewHolder.tv_comment_time.setText(DateFormat.format(context.getString(R.string.time_yy_mm_dd_format), time));
            String photo_url =discussion.photo_url;
            // A recycled row may still hold the previous item's photo view, so the container is
            // emptied before any new one is added.
            mViewHolder.ll_image.removeAllViews();
            if (photo_url != null && photo_url.length() > 0) {
                ImageView imageView = new ImageView(context);
                // Fixed 300 by 200 pixel size with 10 pixel margins on every side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 200);
                lp.setMargins(10, 10, 10, 10);
                imageView.setLayoutParams(lp);
                mViewHolder.ll_image.addView(imageView);
                mImageLoader.get(photo_url, imageView);
            }
            String content =discussion.text;
            if (content != null && content.length() > 0) {
                mViewHolder.tv_comment_content.setText(content);
            } else {
                mViewHolder.tv_comment_content.setText(discussion.Title);
            }
        }
        return view;
    }
}
