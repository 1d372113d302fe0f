/*
 * Reserves room for a group header above the first row of each group in a RecyclerView and paints
 * it. getItemOffsets pushes that row down by headerHeight. onDraw then fills the gap above each
 * attached child that starts a group with a background band and the group title. Both methods rely
 * on isGroupStart, which asks the provider for the ids of a row and of the row before it. The
 * provider must therefore answer for any adapter position.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;

/**
 * Draws a header with the group title above the first row of each group (rows with group id -1
 * belong to none and get no header).
 */
public class EventGroupDecoration extends RecyclerView.ItemDecoration {
    public interface GroupHeaderProvider {
        long getGroupId(int position);

        String getGroupTitle(int position);
    }

    private final GroupHeaderProvider provider;
    private final int headerHeight;
    private final int padding;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();

    public EventGroupDecoration(Context context, GroupHeaderProvider provider) {
        this.provider = provider;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp, converted to pixels. At density 2 the header is 64 px tall, with 32 px
        // text inset and 26 px text.
        headerHeight = (int) (32 * density);
        padding = (int) (16 * density);
        textPaint.setTextSize(13 * density);
        textPaint.setColor(ResourceUtil.getColorFromTop(R.color.textColorDefault));
        bgPaint.setColor(ResourceUtil.getColorFromTop(R.color.grayBackground));
    }

    /**
     * A row starts a group when its id is non-negative and differs from the previous row's id. For
     * ids 5, 5, 7, -1, 7, headers go at positions 0, 2 and 4, since position 4's predecessor is
     * -1.
     */
    private boolean isGroupStart(int position) {
        long id = provider.getGroupId(position);
        if (id < 0) return false;
        return position == 0 || provider.getGroupId(position - 1) != id;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view that is being removed can report NO_POSITION and then gets no offset.
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position != RecyclerView.NO_POSITION && isGroupStart(position) ? headerHeight : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Only attached children are checked, so a header is painted only while its first row
            // is on screen; it does not stick to the top.
            if (position == RecyclerView.NO_POSITION || !isGroupStart(position)) continue;
            String title = provider.getGroupTitle(position);
            int bottom = child.getTop();
            // The band fills exactly the offset reserved above the child, within the parent's
            // horizontal padding.
            c.drawRect(parent.getPaddingLeft(), bottom - headerHeight, parent.getWidth() - parent.getPaddingRight(), bottom, bgPaint);
            if (!TextUtils.isEmpty(title)) {
                // ascent is negative, so subtracting the mean of ascent and descent lowers the
                // baseline by half the glyph height. This centres the text in the band.
                float baseline = bottom - headerHeight / 2f - (fm.ascent + fm.descent) / 2f;
                c.drawText(title, parent.getPaddingLeft() + padding, baseline, textPaint);
            }
        }
    }
}
