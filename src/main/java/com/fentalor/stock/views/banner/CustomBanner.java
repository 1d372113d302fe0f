/*
 * Shows data items as ViewPager pages built by a BannerPageAdapter, with a row of dots at the
 * bottom. When the adapter loops and there are at least two items, the pager reports LOOP_PAGES
 * pages, and each position maps to an item by modulo, so swiping and turning seem endless;
 * otherwise there is one page per item. A main-thread Handler reposts the turner each interval to
 * move one page forward. Page selection updates the dots and the listener, and taps send the
 * page's item to the listener.
 */
package com.fentalor.stock.views.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages that turns by itself every interval (and loops when the adapter says so),
 * with dots for the current page. Pages come from a BannerPageAdapter; taps and page changes go
 * to a BannerPageStateListener.
 */
public class CustomBanner<T> extends FrameLayout {

    public enum IndicatorStyle {
        NONE, ORDINARY
    }

    public interface BannerPageAdapter<T> {
        View createView(Context context, int position);

        void bindView(Context context, View view, int position, T data);

        default boolean isLoop() {
            return true;
        }

        default float getPageWidth(int position) {
            return 1f;
        }

        default boolean isCustomPageWidth() {
            return false;
        }
    }

    public interface BannerPageStateListener<T> {
        void onPageSelected(int position, T data);

        void onPageClick(int position, T data);
    }

    /**
     * Page count in loop mode, so the start halfway in is far from either end.
     */
    private static final int LOOP_PAGES = 10000;
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * Runs the turner on the main thread, where the ViewPager may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<>();
    private BannerPageAdapter<T> pageAdapter;
    private BannerPageStateListener<T> stateListener;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;
    private boolean scrollEnabled = true;
    private long interval;
    /**
     * Reposts itself after each run, even with one page, until stopTurning removes it. Without
     * looping, ViewPager clamps the step past the last page, so the banner stays there.
     */
    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // While scrolling is disabled, both touch paths refuse events, which blocks swipes;
        // setCurrentItem still moves pages.
        viewPager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return scrollEnabled && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return scrollEnabled && super.onTouchEvent(ev);
            }
        };
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = UIUtil.dip2px(6);
        addView(indicator, lp);
        viewPager.setAdapter(new Adapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The size check keeps an empty list from being indexed.
                int real = toRealPosition(position);
                updateIndicator(real);
                if (stateListener != null && real < data.size()) {
                    stateListener.onPageSelected(real, data.get(real));
                }
            }
        });
    }

    private boolean loops() {
        // Loops only with an adapter that allows it and two or more items; a single item never
        // loops.
        return pageAdapter != null && pageAdapter.isLoop() && data.size() > 1;
    }

    private int getCount() {
        return loops() ? LOOP_PAGES : data.size();
    }

    /**
     * Example: with 3 items, pager position 4998 maps to item 0 and 5000 to item 2; an empty list
     * maps to 0.
     */
    private int toRealPosition(int position) {
        return data.isEmpty() ? 0 : position % data.size();
    }

    /**
     * The pages are copied into the banner's own list, so later edits to the caller's list need
     * another setPages.
     */
    public void setPages(BannerPageAdapter<T> adapter, List<T> pages) {
        this.pageAdapter = adapter;
        data.clear();
        if (pages != null) {
            data.addAll(pages);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (loops()) {
            // Starts halfway through on a position that maps to item 0: with 3 items, 5000 - 5000
            // % 3 = 4998.
            viewPager.setCurrentItem(LOOP_PAGES / 2 - (LOOP_PAGES / 2) % data.size(), false);
        }
        updateIndicator(toRealPosition(viewPager.getCurrentItem()));
    }

    public void setOnPageStateChangeListener(BannerPageStateListener<T> listener) {
        this.stateListener = listener;
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        this.indicatorStyle = style;
        updateIndicator(toRealPosition(viewPager.getCurrentItem()));
    }

    /** Whether the user may swipe between pages. */
    public void setScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * Removes any earlier turner first, so repeated calls do not post it twice; an interval of
     * zero or less leaves turning off.
     */
    public void startTurning(long intervalMillis) {
        stopTurning();
        interval = intervalMillis;
        if (interval > 0) {
            handler.postDelayed(turner, interval);
        }
    }

    public void stopTurning() {
        handler.removeCallbacks(turner);
    }

    /**
     * Removing the turner here stops the Handler from firing after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds one dot per item, each spaced by half a dot on both sides, with the current item
     * white and the rest half-transparent. No dots are shown for NONE style or fewer than two
     * items.
     */
    private void updateIndicator(int current) {
        indicator.removeAllViews();
        if (indicatorStyle == IndicatorStyle.NONE || data.size() < 2) {
            return;
        }
        int size = UIUtil.dip2px(6);
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return CustomBanner.this.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Widths come from the page adapter by item index; 1 means the page fills the pager.
         */
        @Override
        public float getPageWidth(int position) {
            return pageAdapter == null ? 1f : pageAdapter.getPageWidth(toRealPosition(position));
        }

        /**
         * POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
         * so new data gets bound.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each pager position gets a fresh view for its item, and the click listener captures
            // that item's index and data.
            int real = toRealPosition(position);
            View view = pageAdapter.createView(getContext(), real);
            T item = data.get(real);
            pageAdapter.bindView(getContext(), view, real, item);
            view.setOnClickListener(v -> {
                if (stateListener != null) {
                    stateListener.onPageClick(real, item);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
