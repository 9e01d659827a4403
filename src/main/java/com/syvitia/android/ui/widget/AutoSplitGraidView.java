/*
 * Lays out its children in one of three grids, a single cell, 2 by 2 or 3 by 3, chosen by
 * setGraidCount, with a 3-pixel gap around and between cells. Children are placed row by row in
 * the order added; their sizes come only from onLayout, since onMeasure does not measure them.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 自动分割的布局
 * 新增时由系统分配位置
 */
public class AutoSplitGraidView extends ViewGroup {
    /**
     * Values double as cell counts and switch cases; any other count lays out no children.
     */
    public static final int ONE=1;
	public static final int FOUR=4;
	public static final int NINE=9;
	private static final int PADDING = 3;
	private int mGraidCount=ONE;

	public AutoSplitGraidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public AutoSplitGraidView(Context context) {
        super(context);
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int containerwidth = getWidth();
        // Height is taken from the width, so the grid fills a square area at the top of the view.
        int containerheight = getWidth();
		int pt=getTopPaddingOffset();
		int pl=getLeftPaddingOffset();
		int pr=getRightPaddingOffset();
		int pb=getBottomPaddingOffset();
		int viewwidth = 0;
		int viewheight = 0;
		int baseleft = 0;
		int basetop = 0;
		int viewcount = 0;
			switch (mGraidCount) {
			case ONE:
				viewcount = getChildCount();
	
				if(viewcount>=1){
					// Only the first child is placed in this mode.
					getChildAt(0).layout(pl + PADDING, pt + PADDING, containerwidth - pr - PADDING, containerheight - pb - PADDING);
				}
				break;
			case FOUR:
				int linesizefour = 2;
				// Two cells share the width minus three gaps: 300 pixels with no offsets give (300
				// - 9) / 2 = 145, so columns start at 3 and 151.
				viewwidth = (containerwidth - pl - pr - 3 * PADDING) / 2;
				viewheight = (containerheight - pt - pb - 3 * PADDING) / 2;
				baseleft = pl + PADDING;
				basetop = pt + PADDING;
				viewcount = getChildCount();
				for (int i = 0; i < viewcount; i++) {
					getChildAt(i).layout(baseleft, basetop, baseleft +viewwidth, basetop + viewheight);
					// Every second child ends a row; a fifth child would start a third row below
					// the square.
					if((i + 1) % linesizefour == 0){
						baseleft = pl + PADDING;
						basetop = basetop + viewheight + PADDING;
					} else {
						baseleft = baseleft + viewwidth + PADDING;
					}
				}
				break;
			case NINE:
				// Three cells share the width minus four gaps: 300 pixels give (300 - 12) / 3 =
				// 96, with columns at 3, 102 and 201.
				viewwidth = (containerwidth - pl - pr - 4 * PADDING) / 3;
				viewheight = (containerheight - pt - pb - 4 * PADDING) / 3;
				int linesizenine = 3;
				baseleft = pl + PADDING;
				basetop = pt + PADDING;
				viewcount = getChildCount();
				for (int i = 0; i < viewcount; i++) {
					getChildAt(i).layout(baseleft, basetop, baseleft + viewwidth, basetop + viewheight);
					if((i + 1) % linesizenine == 0){
						baseleft = pl + PADDING;
						basetop = basetop + viewheight + PADDING;
					} else {
						baseleft = baseleft + viewwidth + PADDING;
					}
				}
			}
		
	}
	       
	public void setGraidCount(int graidcount){
		mGraidCount=graidcount;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
