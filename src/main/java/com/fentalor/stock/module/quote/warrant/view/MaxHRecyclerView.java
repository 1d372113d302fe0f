package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.UIUtil;

/**
 * A list that wraps its rows up to a maximum height (300dp by default) and scrolls beyond it.
 */
public class MaxHRecyclerView extends RecyclerView {
    private int maxHeight = UIUtil.dip2px(300);

    public MaxHRecyclerView(Context context) {
        super(context);
    }

    public MaxHRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
