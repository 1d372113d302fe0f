/*
 * Popup base that builds its whole view tree in code: a RecyclerView filling a frame, a 24dp
 * letter side bar on the end edge and a 40dp letter preview beside it, all inside a bubble layout.
 * Side-bar touches go to the subclass through setHeaderVisible and showLetter. mData and
 * mLetterPositions are left for subclasses, since nothing in this class fills them.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.monitor.api.bean.MonitorItem;
import com.fentalor.stock.views.bubble.BubbleLayout;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A drop-down list of items grouped by first letter, in a bubble: the list, a letter side bar that
 * jumps to a letter's first row and the enlarged letter shown while the bar is touched.
 */
public abstract class BaseSectionPopup extends PopupWindow {

    /** Told of the picked item. */
    public interface OnSectionSelectListener {
        void onSelect(int position, Object item);

        /**
         * Default bridge: an item picked from the typed list is handed to onSelect, so an
         * implementer only has to write onSelect.
         */
        default void onItemSelected(int position, MonitorItem item) {
            onSelect(position, item);
        }
    }

    protected List<MonitorItem> mData = new ArrayList<>();
    /**
     * Letter to the position of its first row in the list, used when the side bar jumps to a
     * letter.
     */
    protected Map<String, Integer> mLetterPositions = new HashMap<>();
    protected BubbleLayout mBubbleLayout;
    protected RecyclerView mRecyclerView;
    protected LetterSideBar mLetterSideBar;
    protected LetterView mLetterView;
    protected OnSectionSelectListener mCallback;
    /** Whether showing dims the window behind. */
    protected boolean dimBackground = true;

    public BaseSectionPopup(Context context, OnSectionSelectListener callback) {
        super(context);
        mCallback = callback;
        mBubbleLayout = new BubbleLayout(context);
        FrameLayout content = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        content.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLetterSideBar = new LetterSideBar(context);
        content.addView(mLetterSideBar, new FrameLayout.LayoutParams(UIUtil.dip2px(24),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        mLetterView = new LetterView(context);
        FrameLayout.LayoutParams letterParams = new FrameLayout.LayoutParams(UIUtil.dip2px(40), UIUtil.dip2px(40),
                Gravity.END | Gravity.TOP);
        // The 40dp end margin puts the preview just left of the 24dp side bar instead of on top of
        // it; its vertical place is set later by LetterView itself.
        letterParams.setMarginEnd(UIUtil.dip2px(40));
        content.addView(mLetterView, letterParams);
        // LetterSideBar sends a null letter on finger up or cancel, which hides the preview; any
        // other letter shows it and is passed on to showLetter.
        mLetterSideBar.setOnLetterTouchListener((letter, index, top) -> {
            setHeaderVisible(letter != null);
            if (letter != null) {
                showLetter(letter, index, top);
            }
        });
        mBubbleLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mBubbleLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(UIUtil.dip2px(360));
        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key dismisses the popup; the drawable is transparent so only the bubble's shape shows.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resets the window alpha to 1 on dismiss; nothing in this class lowers it, and a context
        // that is not an Activity skips the reset.
        setOnDismissListener(() -> {
            if (dimBackground && context instanceof android.app.Activity) {
                UIUtil.setBackgroundAlpha((android.app.Activity) context, 1f);
            }
        });
    }

    /** Shows or hides the enlarged letter. */
    public abstract void setHeaderVisible(boolean visible);

    /** A letter of the side bar is touched: show it and jump to its first row. */
    public abstract void showLetter(String letter, int index, float top);
}
