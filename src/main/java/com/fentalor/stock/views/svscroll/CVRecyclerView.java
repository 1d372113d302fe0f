/*
 * A vertical RecyclerView paired with a CVScrollLayout header, found by the cv_titleViewId
 * attribute. setAdapter accepts only a CVRecyclerAdapter. It attaches that adapter, finds the
 * header, and binds the adapter as the header's scroll handler so header offsets reach the rows.
 * Every touch event goes first to the header's drag controller, which claims it once a horizontal
 * drag starts; otherwise normal vertical scrolling applies. The header is looked up only inside
 * setAdapter, so it must already be in the hierarchy by then.
 */
package com.fentalor.stock.views.svscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CVRecyclerView extends RecyclerView {

    private CVScrollLayout mTitleView;
    private CVRecyclerAdapter mCVRecyclerAdapter;
    /**
     * -1 means no header id was given, and then findTitleView returns null.
     */
    private int mTitleViewId = -1;

    public CVRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CVRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.recyclerViewStyle);
    }

    public CVRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.fentalor.stock.R.styleable.CVRecyclerView, defStyle, 0);
        mTitleViewId = typedArray.getResourceId(com.fentalor.stock.R.styleable.CVRecyclerView_cv_titleViewId, -1);
        typedArray.recycle();
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Walks up the ancestors and searches each one's whole subtree, so the header can be a sibling
     * or cousin. It stops at the first match, or at a parent that is not a ViewGroup. A match that
     * is not a CVScrollLayout throws ClassCastException.
     */
    private CVScrollLayout findTitleView(ViewParent parent, int sourceTitleId) {
        View stickyP = null;
        if (parent != null && sourceTitleId != -1 && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            View exExist = group.findViewById(sourceTitleId);
            stickyP = exExist;
            if (exExist == null) {
                stickyP = findTitleView(parent.getParent(), sourceTitleId);
            }
        }
        return (CVScrollLayout) stickyP;
    }

    /**
     * Resets the header's controller, so the remaining moves of the current gesture stop scrolling
     * the columns.
     */
    protected void cancelHMoved() {
        if (mTitleView != null) {
            mTitleView.cancelHVSMoved();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    /**
     * Skipped while the layout manager is smooth scrolling. When the controller reports a
     * horizontal drag, intercepting here keeps row children from receiving it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getLayoutManager() != null && !getLayoutManager().isSmoothScrolling()) {
            if (mTitleView != null) {
                if (mTitleView.onCVSTouchEvent(this, event)) {
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * A drag claimed by the controller bypasses RecyclerView's own scroll handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getLayoutManager() != null && !getLayoutManager().isSmoothScrolling()) {
            if (mTitleView != null) {
                if (mTitleView.onCVSTouchEvent(this, event)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * super.setAdapter runs before the type check, so any other adapter, null included, throws
     * after it has already been installed.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof CVRecyclerAdapter) {
            mCVRecyclerAdapter = (CVRecyclerAdapter) adapter;
            mCVRecyclerAdapter.attachRecyclerView(this);
            mTitleView = findTitleView(getParent(), mTitleViewId);
            if (mTitleView != null) {
                mTitleView.bindScrollHandler(mCVRecyclerAdapter);
            }
        } else {
            throw new RuntimeException("adapter must inherit CVRecyclerAdapter");
        }
    }
}
