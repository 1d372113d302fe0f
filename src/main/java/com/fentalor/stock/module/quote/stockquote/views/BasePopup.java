package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.bubble.BubbleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list in a bubble: a RecyclerView of rows (the subclass sets the adapter and fills
 * mData) inside a {@link BubbleLayout}, sized from the row size and count. Selecting a row is
 * reported to the {@link OnItemSelectListener}.
 */
public abstract class BasePopup extends PopupWindow {
    protected Context mContext;
    protected OnItemSelectListener mCallback;
    protected List mData = new ArrayList();
    protected BubbleLayout mBubbleLayout;
    protected RecyclerView mRecyclerView;
    /** Whether showing dims the window behind (the subclasses' showAsDropDown reads it). */
    protected boolean mIsAlphaBack = true;

    public BasePopup(Context context) {
        this(context, null);
    }

    public BasePopup(Context context, OnItemSelectListener callback) {
        super();
        mContext = context;
        mCallback = callback;
        if (context == null) return;
        initItemData(context);
        FrameLayout root = new FrameLayout(context);
        mBubbleLayout = new BubbleLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mBubbleLayout.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mBubbleLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(getItemWidth(context) + 2 * mBubbleLayout.getShadowSize());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Who is told of the picked row. */
    public void setCallback(OnItemSelectListener callback) {
        mCallback = callback;
    }

    public void setAlphaBack(boolean alphaBack) {
        mIsAlphaBack = alphaBack;
    }

    /** Fills mData before the views are built; the default keeps the empty list. */
    protected void initItemData(Context context) {
    }

    protected int getItemHeight(Context context) {
        return (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    protected int getItemWidth(Context context) {
        return (int) (120 * context.getResources().getDisplayMetrics().density);
    }

    /** The popup's full height: all rows plus the bubble's shadow and arrow. */
    protected int getRealHeight(Context context) {
        int size = mData == null ? 0 : mData.size();
        int frame = mBubbleLayout == null ? 0 : 2 * mBubbleLayout.getShadowSize() + (int) mBubbleLayout.getArrowHeight();
        return size * getItemHeight(context) + frame;
    }

    public List getData() {
        return mData;
    }

    public void setData(List<?> data) {
        mData = data == null ? new ArrayList() : data;
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Told which row (position and item) was picked. The popups call it under three names; they
     * all end in onItemSelect.
     */
    public interface OnItemSelectListener<T> {
        void onItemSelect(int position, T item);

        default void onItemSelected(int position, T item) {
            onItemSelect(position, item);
        }

        default void onItemClick(int position, T item) {
            onItemSelect(position, item);
        }
    }
}
