/*
 * A header layout with a left and a right horizontally scrollable column that owns the master
 * offsets and their limits. Each layout pass measures every column's scroll range, pins the left
 * column to its end, and clamps the offsets. setScrollXOffset then scrolls the columns and
 * forwards the same array to the bound handler so list rows follow. Touches on the header and
 * those forwarded by CVRecyclerView feed one controller that turns horizontal drags into offsets.
 * Until the first layout pass the limits stay -1.
 */
package com.fentalor.stock.views.svscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fentalor.stock.R;
import com.yxzq.support.skin.widget.SkinCompatLinearLayout;

public class CVScrollLayout extends SkinCompatLinearLayout implements ScrollOffsetHandler {

    private static final String TAG = "CVScrollLayout";
    /**
     * Index 0 is the left column and index 1 the right; an entry is -1 when its attribute is
     * absent.
     */
    private final int[] mScrollViewId = new int[2];
    private final int[] mScrollXOffset = {0, 0};
    /**
     * Scratch array that onLayout reuses for every pass.
     */
    private final int[] tempOffset = new int[2];
    /**
     * -1 marks a column not yet measured. Otherwise the value is the child width minus the column
     * width, never below 0.
     */
    private final int[] mScrollXOffsetMax = {-1, -1};
    private final TouchScrollController mCVScrollControl;
    protected CVScrollView[] mScrollView = new CVScrollView[2];
    private ScrollOffsetHandler mCVScrollHandler;

    public CVScrollLayout(Context context) {
        this(context, null);
    }

    public CVScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CVScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CVScrollLayout, defStyle, 0);
        mScrollViewId[0] = typedArray.getResourceId(R.styleable.CVScrollLayout_cv_left_scrollViewId, -1);
        mScrollViewId[1] = typedArray.getResourceId(R.styleable.CVScrollLayout_cv_right_scrollViewId, -1);
        typedArray.recycle();
        mCVScrollControl = new TouchScrollController(this);
    }

    /**
     * Always consumes the event so the header keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScrollView != null) {
            onCVSTouchEvent(this, event);
        }
        return true;
    }

    /**
     * Pushes the current offsets at once so newly bound rows match the header.
     */
    protected final void bindScrollHandler(ScrollOffsetHandler mCVScrollHandler) {
        this.mCVScrollHandler = mCVScrollHandler;
        if (mCVScrollHandler != null) {
            mCVScrollHandler.setScrollXOffset(mScrollXOffset);
        }
    }

    protected final void cancelHVSMoved() {
        TouchScrollController.reset(mCVScrollControl);
    }

    @Override
    public int[] getScrollXOffset() {
        return mScrollXOffset;
    }

    @Override
    public int[] getScrollXOffsetMax() {
        return mScrollXOffsetMax;
    }

    /**
     * Shared entry for this layout and CVRecyclerView. v tells the controller which view a gesture
     * started on.
     */
    protected final boolean onCVSTouchEvent(View v, MotionEvent event) {
        return TouchScrollController.dispatchTouch(mCVScrollControl, v, event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mScrollView != null) {
            if (onCVSTouchEvent(this, event)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Columns are looked up lazily here, so a column found on a later pass is still picked up.
     * Example: 500 px of content in a 300 px column gives a maximum of 200. On the first pass the
     * left column jumps to 200. If it is at 200 and the content grows to 600, it moves to the new
     * end of 300, because the old maximum is compared before being replaced. The right column
     * keeps its offset, clamped later. An empty or missing column reuses its previous tempOffset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < mScrollView.length; i++) {
            if (mScrollView[i] == null) {
                mScrollView[i] = (CVScrollView) findViewById(mScrollViewId[i]);
            }
            ViewGroup group = mScrollView[i];
            if (group != null) {
                if (group.getChildCount() > 0) {
                    int maxWidth = Math.max(mScrollView[i].getChildAt(0).getWidth() - mScrollView[i].getWidth(), 0);
                    // The left column starts at its end and stays there while it is at its end;
                    // otherwise both columns keep their offsets.
                    if (i == 0 && (mScrollXOffsetMax[i] == -1 || mScrollXOffset[i] >= mScrollXOffsetMax[i])) {
                        tempOffset[i] = maxWidth;
                    } else {
                        tempOffset[i] = mScrollXOffset[i];
                    }
                    if (mScrollXOffsetMax[i] != maxWidth) {
                        mScrollXOffsetMax[i] = maxWidth;
                    }
                }
            }
        }
        // Runs after the limits are updated, so clamping uses the new maximums.
        setScrollXOffset(tempOffset);
    }

    /**
     * Clamps the caller's array in place to [0, max]; for example, with a maximum of 200, 250
     * becomes 200 and -30 becomes 0. Unchanged entries skip scrollTo, but the handler is notified
     * on every call. The offset array must have no more than two entries.
     */
    @Override
    public void setScrollXOffset(int[] offset) {
        for (int i = 0; i < offset.length; i++) {
            offset[i] = Math.min(Math.max(offset[i], 0), mScrollXOffsetMax[i]);
            if (mScrollXOffset[i] == offset[i]) {
                continue;
            }
            mScrollXOffset[i] = offset[i];
            if (mScrollView[i] != null) {
                mScrollView[i].scrollTo(offset[i], 0);
            }
        }
        if (mCVScrollHandler != null) {
            mCVScrollHandler.setScrollXOffset(mScrollXOffset);
        }
    }

    /**
     * Per-gesture drag state. startOffset is a snapshot taken at ACTION_DOWN, and every move
     * recomputes targetOffset as that snapshot plus or minus the total horizontal travel.
     */
    private static final class TouchScrollController {

        private final int[] startOffset = new int[2];
        private final int[] targetOffset = new int[2];
        private final ScrollOffsetHandler handler;

        private View touchedView;
        private boolean ignoreGesture;
        private boolean scrolling;
        private float downX;
        private float downY;

        /**
         * Leaves ignoreGesture set, so later moves are dropped until the next ACTION_DOWN.
         */
        static void reset(TouchScrollController c) {
            c.resetState();
        }

        static boolean dispatchTouch(TouchScrollController c, View v, MotionEvent event) {
            return c.handleTouch(v, event);
        }

        private TouchScrollController(ScrollOffsetHandler handler) {
            this.handler = handler;
        }

        private void resetState() {
            ignoreGesture = true;
            scrolling = false;
            touchedView = null;
        }

        /**
         * Returns scrolling, which stays true through ACTION_UP and is cleared only by the next
         * ACTION_DOWN or a reset. The UP that ends a drag is therefore consumed too.
         */
        private boolean handleTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchedView = v;
                    downX = event.getX();
                    downY = event.getY();
                    // Offsets are copied rather than referenced, because setScrollXOffset rewrites
                    // the handler's live array during the drag.
                    for (int i = 0; i < startOffset.length; i++) {
                        startOffset[i] = handler.getScrollXOffset()[i];
                        targetOffset[i] = startOffset[i];
                    }
                    ignoreGesture = false;
                    scrolling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves from a view other than the one pressed are ignored, so header and list
                    // events cannot mix in one gesture.
                    if (!ignoreGesture && touchedView == v) {
                        //此时针 从按下到当前位置x的偏移量，小于0手指向左滑动
                        int diffX = (int) (event.getX() - downX);
                        int diffY = (int) (event.getY() - downY);
                        // More than 8 px vertically with vertical travel dominant abandons the
                        // gesture, leaving vertical scrolling to the list.
                        if (!scrolling
                                && Math.abs(event.getY() - downY) > 8.0F
                                && Math.abs(diffY) > Math.abs(diffX)) {
                            //第一次滑动时 y轴偏移量超过阈值 && y轴移动量大于x轴
                            touchedView = null;
                            ignoreGesture = true;
                        } else if (!scrolling) {
                            //第一次滑动，判断手指是否向左右滑动并且有可滑动的view
                            for (int i = 0; i < handler.getScrollXOffset().length; i++) {
                                //向左滑动 && 原偏移量小于最大偏移量
                                //向右滑动 && 原偏移量大于0
                                if ((diffX < -8
                                        && handler.getScrollXOffset()[i] < handler
                                        .getScrollXOffsetMax()[i])
                                        || (diffX > 8
                                        && handler.getScrollXOffset()[i] > 0)) {
                                    scrolling = true;
                                    ViewParent parent = touchedView.getParent();
                                    if (parent != null) {
                                        parent.requestDisallowInterceptTouchEvent(true);
                                    }
                                    break;
                                }
                            }
                        }

                        if (scrolling) {
                            if (touchedView != null) {
                                //在左侧还是右侧划
                                boolean offsetLeft = downX < (touchedView.getWidth() / 2f);
                                if (offsetLeft) {
                                    for (int i = 0; i < startOffset.length; i++) {
                                        //为什么需要根据滑动位置来算当前偏移量，是因为左右两侧各自有一个滑动列表，所以针对两个列表的滑动反应其实是相反的，所以需要做相应处理
                                        if (i != 0) {
                                            targetOffset[i] = startOffset[i] + diffX;
                                        } else {
                                            targetOffset[0] = startOffset[0] - diffX;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < startOffset.length; i++) {
                                        if (i != 0) {
                                            targetOffset[i] = startOffset[i] - diffX;
                                        } else {
                                            targetOffset[0] = startOffset[0] + diffX;
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < startOffset.length; i++) {
                                    if (i != 0) {
                                        targetOffset[i] = startOffset[i] - diffX;
                                    } else {
                                        targetOffset[0] = startOffset[0] + diffX;
                                    }
                                }
                            }
                            handler.setScrollXOffset(targetOffset);
                        }
                    }
                    break;
                // Clears touchedView so stray moves after release are ignored; scrolling itself is
                // not cleared here.
                case MotionEvent.ACTION_UP:
                    if (touchedView == v) {
                        touchedView = null;
                    }
                    break;
            }
            return scrolling;
        }
    }
}
