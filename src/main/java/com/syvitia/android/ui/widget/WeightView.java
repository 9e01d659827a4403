/*
 * A TextView showing a title line with the weight below it, formatted by a string resource. Each
 * setter stores its value and rewrites the whole text from both fields.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

/**
 * 体重显示：标题（如“小明的体重”）下面是秤上读到的体重
 */
public class WeightView extends TextView {

    /**
     * Starts empty so the constructors can build the text before setTitle is called.
     */
    private String mTitle = "";
    private float mWeight;

    public WeightView(Context context) {
        super(context);
        showWeight();
    }

    public WeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showWeight();
    }

    public void setTitle(String title) {
        mTitle = title;
        showWeight();
    }

    /**
     * @param weight 体重（公斤）
     */
    public void setWeight(float weight) {
        mWeight = weight;
        showWeight();
    }

    private void showWeight() {
        // The weight is passed as the format argument of weight_display; it is 0 until setWeight
        // is called.
        setText(mTitle + "\n" + getResources().getString(R.string.weight_display, mWeight));
    }
}
