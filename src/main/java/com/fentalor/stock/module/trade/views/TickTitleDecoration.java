/*
 * Draws section title bars in a RecyclerView. getItemOffsets leaves a gap of titleHeight above
 * each item for which isTitleBar is true, onDraw paints a bar into that gap, and onDrawOver paints
 * the current section's bar at the top of the list over the rows. Items are looked up by adapter
 * position in the shared items list, so that list must stay in step with the adapter. A subclass
 * supplies getTitle and overrides isTitleItem or isTitleBar, and with neither overridden no titles
 * appear.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.List;

/**
 * Section titles for a list: a title bar is drawn above every item that isTitleBar, and the title
 * of the section at the top stays pinned while scrolling (pushed up by the next title). items is
 * the adapter's own list, read by position.
 */
public abstract class TickTitleDecoration<T> extends RecyclerView.ItemDecoration {
    private final List<T> items;
    private final int titleHeight;
    private final int paddingLeft;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public TickTitleDecoration(Context context, List<T> items) {
        this(context, items, 14f);
    }

    public TickTitleDecoration(Context context, List<T> items, float textSizeSp) {
        this.items = items;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes scale with density: at density 3 the bar is 96 px high and the text starts 48 px
        // in from the list's left padding.
        titleHeight = (int) (32 * density);
        paddingLeft = (int) (16 * density);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.trade_section_title_bg));
        textPaint.setColor(ContextCompat.getColor(context, R.color.trade_section_title_text));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics()));
    }

    public abstract String getTitle(T item);

    /** Whether the item starts a section; isTitleBar asks this unless overridden. */
    public boolean isTitleItem(T item) {
        return false;
    }

    public boolean isTitleBar(T item) {
        return isTitleItem(item);
    }

    private T itemAt(int position) {
        // Out-of-range positions, including -1 from a view with no adapter position, give null, so
        // startsSection is false for them.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private boolean startsSection(int position) {
        T item = itemAt(position);
        return item != null && isTitleBar(item);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, startsSection(parent.getChildAdapterPosition(view)) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsSection(position)) {
                // The bar fills the gap reserved by getItemOffsets, ending at the child's top less
                // its top margin.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, parent, bottom - titleHeight, bottom, getTitle(itemAt(position)));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // Walks back from the first visible item to the nearest item that starts a section. If
        // there is none, or the first view has no position, nothing is pinned.
        int section = position;
        while (section >= 0 && !startsSection(section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        int top = 0;
        // When the next item starts a section and the first row's bottom is above titleHeight, the
        // pinned bar moves up with that row. With titleHeight 96 and a bottom of 40, top is -56
        // and the bar spans -56 to 40, so the next title pushes it out.
        if (startsSection(position + 1) && first.getBottom() < titleHeight) {
            top = first.getBottom() - titleHeight;
        }
        drawTitle(c, parent, top, top + titleHeight, getTitle(itemAt(section)));
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, int bottom, String title) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, bgPaint);
        // The bar background is still drawn when the title is null.
        if (title == null) {
            return;
        }
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        // The baseline is the bar's middle plus half the text height, so a bar from 0 to 96 with
        // text 30 px high gets baseline 63.
        c.drawText(title, parent.getPaddingLeft() + paddingLeft,
                top + (bottom - top) / 2f + textBounds.height() / 2f, textPaint);
    }
}
