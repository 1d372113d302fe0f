/*
 * Draws, over a RecyclerView, a fixed 36dp band holding the title of the section that the topmost
 * visible row belongs to. Each frame it walks from that row's adapter position back through the
 * shared item list to the nearest SearchItemTitle. The list is read live, so it has to stay in
 * step with the adapter's data; nothing is drawn when the list is empty, the position is unknown
 * or no title lies above.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Keeps the title of the section the top row belongs to drawn at the top of the list. Reads the
 * caller's live row list, so it must be changed in place.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * The same List the adapter shows, not a copy; index i here must be adapter position i.
     */
    private final List<?> items;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    public StickyHeaderDecoration(Context context, List<?> items) {
        this.items = items;
        this.height = UIUtil.dip2px(36f);
        background.setColor(ContextCompat.getColor(context, R.color.search_sticky_bg));
        text.setColor(ContextCompat.getColor(context, R.color.search_sticky_text));
        text.setTextSize(UIUtil.dip2px(14f));
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View top = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(top);
        // NO_POSITION happens while the top child is being removed or animated; the size check
        // keeps get() in range if the list shrank before the adapter was notified.
        if (position == RecyclerView.NO_POSITION || position >= items.size()) {
            return;
        }
        String title = null;
        // Starts at the top row itself, so a title row at the top shows its own text; for rows 0
        // title, 1–4 stocks, 5 title, a top row of 3 shows row 0's title.
        for (int i = position; i >= 0; i--) {
            if (items.get(i) instanceof SearchItemTitle) {
                title = ((SearchItemTitle) items.get(i)).getTitle();
                break;
            }
        }
        if (title == null) {
            return;
        }
        c.drawRect(0, 0, parent.getWidth(), height, background);
        // Baseline is the band's centre minus half of (ascent + descent), which centres the glyphs
        // vertically; the text starts 16dp from the left.
        c.drawText(title, UIUtil.dip2px(16f), height / 2f - (text.ascent() + text.descent()) / 2, text);
    }
}
