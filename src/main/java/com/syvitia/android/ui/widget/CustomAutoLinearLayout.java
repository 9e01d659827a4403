/*
 * Vertical list of article rows built by hand inside a LinearLayout. setDatas and setImageLoader
 * must be called first; autoLayoutChild then inflates one row layout per article and appends it.
 * The first article gets a large cover block, and the rest get a compact row with a thumbnail and
 * a divider. Every row shares one click listener, which reads the Article stored as the row's tag
 * and opens the article detail screen with it.
 */
package com.syvitia.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Article;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ArticleDetailActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CustomAutoLinearLayout extends LinearLayout {

	/**
	 * Starts empty, so autoLayoutChild does nothing until setDatas supplies items; a null list set
	 * later is also skipped.
	 */
	private List<Article> datas = new ArrayList<Article>();

	/**
	 * The view fields below point at the row most recently inflated. Each initLayout call rebinds
	 * them, so they are valid only for the row being built.
	 */
	private View mIssueLayout;

	private ImageView mArticleInset;

	private TextView mArticleTitle;

	private ImageView mHotArticleCover;

	private TextView mHotArticleTitle;

	private View mHotArticleLayout;

	private View mArticleLayout;

	private LayoutInflater mLayoutInflater;

	private View line;

	ImageLoader mImageLoader;

	public CustomAutoLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomAutoLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private OnClickListener mOnClickListener;

	private void init(final Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// initLayout sets the tag on each block before attaching this listener, so the
				// cast holds for every view it is attached to.
				Article article = (Article) v.getTag();
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("article_content_url", article);
				UIUtils.startActivityWrapper(context,intent);
			}
		};
	}

	/**
	 * Fills the fields from one inflated row. It overloads the framework method by parameter type
	 * and does not search this layout.
	 */
	private void findViewById(View convertView) {
		mArticleTitle = (TextView) convertView
				.findViewById(R.id.jz_tv_article_title);
		mArticleInset = (ImageView) convertView
				.findViewById(R.id.jz_iv_article_inset);
		mHotArticleTitle = (TextView) convertView
				.findViewById(R.id.jz_tv_hot_article_title);
		mHotArticleCover = (ImageView) convertView
				.findViewById(R.id.jz_iv_hot_artivle_cover);
		mHotArticleLayout = convertView.findViewById(R.id.jz_fl_hot_article);
		mArticleLayout = convertView.findViewById(R.id.jz_fl_article);
		line = convertView.findViewById(R.id.jz_article_line);
	}

	public void setDatas(List<Article> datas) {
		this.datas = datas;
	}

	public void setImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	/**
	 * Appends rows without clearing existing children, so a second call adds a second full set.
	 */
	public void autoLayoutChild() {
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				initLayout(i);
			}
		}
	}

	/**
	 * Position must be within datas. Both branches inflate the same layout and differ in which
	 * block is visible.
	 */
	public void initLayout(int position) {
		Article mArticle = datas.get(position);
		if (position == 0) {
			mIssueLayout = mLayoutInflater.inflate(
					R.layout.jz_listitem_issue, null);
			findViewById(mIssueLayout);
			mHotArticleLayout.setVisibility(View.VISIBLE);
			mArticleLayout.setVisibility(View.GONE);
			mHotArticleTitle.setText(mArticle.title);
			// The cover width is the screen width minus twice the left margin; e.g. 1080 minus 2 ×
			// 24 gives 1032, passed with the image's height and width to size the cover.
			int mScreenWidth = AppContext.mScreenWidth
					- (int) getResources().getDimension(
							R.dimen.jz_content_margin_left) * 2;
			ImageUtils.setImageViewSize(mHotArticleCover,
					mArticle.getImage_h(), mArticle.getImage_w(),
					mScreenWidth);
			mImageLoader.get(mArticle.title_image_url, mHotArticleCover);
			mHotArticleLayout.setTag(mArticle);
			mHotArticleLayout.setOnClickListener(mOnClickListener);
			addView(mIssueLayout);
		} else {
			mIssueLayout = mLayoutInflater.inflate(
					R.layout.jz_listitem_issue, null);
			findViewById(mIssueLayout);
			mHotArticleLayout.setVisibility(View.GONE);
			mArticleLayout.setVisibility(View.VISIBLE);
			// The divider is hidden only under the last article, so no line trails the list.
			if (position == datas.size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			mArticleTitle.setText(mArticle.title);
			// Compact rows load a URL formed by adding "_100.jpg" to the title image URL, while
			// the first row loads the URL as is.
			mImageLoader.get(mArticle.title_image_url + "_100.jpg",
					mArticleInset);
			mArticleLayout.setTag(mArticle);
			mArticleLayout.setOnClickListener(mOnClickListener);
			addView(mIssueLayout);
		}
	}

}
