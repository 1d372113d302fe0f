/*
 * Links horizontal scroll views so that scrolling one moves the others to the same x offset. Each
 * view joins a shared ScrollObserver through setSyncScrollObserver. Its onScrollChanged reports
 * the new x to the observer, which stores it and scrolls every other view in its set. The syncing
 * flag keeps the scrollTo calls the observer makes from re-entering onScrolled and spreading
 * again. Views are held as weak keys, so a view that is no longer referenced elsewhere drops out
 * of the set without being removed.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** A horizontal scroll view that scrolls together with every other view of the same ScrollObserver. */
public class SyncScrollView extends HorizontalScrollView {
    private ScrollObserver observer;

    public SyncScrollView(Context context) {
        super(context);
    }

    public SyncScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSyncScrollObserver(ScrollObserver observer) {
        // Leaves the old observer first, so a view sits in at most one set; passing null only
        // detaches it.
        if (this.observer != null) {
            this.observer.views.remove(this);
        }
        this.observer = observer;
        if (observer != null) {
            observer.views.add(this);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (observer != null) {
            observer.onScrolled(this, l);
        }
    }

    /** Keeps the shared horizontal offset and moves the other views to it. */
    public static class ScrollObserver {
        private final Set<SyncScrollView> views = Collections.newSetFromMap(new WeakHashMap<>());
        private int currentX;
        private boolean syncing;

        public int getCurrentX() {
            return currentX;
        }

        void onScrolled(SyncScrollView source, int x) {
            if (syncing) {
                return;
            }
            currentX = x;
            // Set before the other views move, because each scrollTo can fire their
            // onScrollChanged, which calls back here and must return at once.
            syncing = true;
            for (SyncScrollView view : views) {
                // Views already at x are skipped, and each moved view keeps its own vertical
                // offset.
                if (view != source && view.getScrollX() != x) {
                    view.scrollTo(x, view.getScrollY());
                }
            }
            syncing = false;
        }
    }
}
