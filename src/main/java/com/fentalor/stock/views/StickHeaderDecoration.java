/*
 * Draws letter headers for a RecyclerView of country areas. getItemOffsets leaves a header-high
 * gap above each row whose letter differs from the row before, and onDraw paints the header into
 * that gap beneath the rows. onDrawOver then paints the top row's header over everything, so it
 * stays pinned. All three re-read the constructor's list on each call, so its positions must match
 * the adapter's.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.response.CountryAreaResponse.CountryArea;
import com.yx.basic.utils.PinyinUtils;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Groups a list of country areas by the pinyin head letter of their index name: each group gets a
 * letter header, and the header of the top group stays pinned. Reads the caller's live list.
 */
public class StickHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Entries that are not CountryArea get no letter and so no header.
     */
    private final List<?> items;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both as the gap reserved above a group and as the height of the painted band.
     */
    private final int height;

    public StickHeaderDecoration(Context context, List<?> items) {
        this.items = items;
        this.height = UIUtil.dip2px(28f);
        background.setColor(ContextCompat.getColor(context, R.color.area_header_bg));
        text.setColor(ContextCompat.getColor(context, R.color.area_header_text));
        text.setTextSize(UIUtil.dip2px(13f));
    }

    /**
     * Returns the upper-cased first character of what getPinYinHeadChar gives for the index name.
     * It returns null for a position outside the list (such as RecyclerView.NO_POSITION, -1), a
     * non-CountryArea entry or an empty head.
     */
    private String letterAt(int position) {
        if (position < 0 || position >= items.size() || !(items.get(position) instanceof CountryArea)) {
            return null;
        }
        String head = PinyinUtils.getPinYinHeadChar(((CountryArea) items.get(position)).getIndexName());
        return head == null || head.isEmpty() ? null : head.substring(0, 1).toUpperCase();
    }

    /**
     * Position 0 counts as a start whenever it has a letter.
     */
    private boolean isGroupStart(int position) {
        String letter = letterAt(position);
        return letter != null && (position == 0 || !letter.equals(letterAt(position - 1)));
    }

    /**
     * The baseline is lowered by half of ascent plus descent, which centres the glyphs vertically
     * in the band.
     */
    private void drawHeader(Canvas c, RecyclerView parent, int bottom, String letter) {
        c.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, background);
        c.drawText(letter, parent.getPaddingLeft() + UIUtil.dip2px(16f),
                bottom - height / 2f - (text.ascent() + text.descent()) / 2, text);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // An unbound view reports -1, so letterAt gives null and the row gets no inset.
        outRect.set(0, isGroupStart(parent.getChildAdapterPosition(view)) ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Each header ends at its row's top, inside the gap made by getItemOffsets.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupStart(position)) {
                drawHeader(c, parent, child.getTop(), letterAt(position));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View top = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(top);
        String letter = letterAt(position);
        if (letter == null) {
            return;
        }
        // The next group's header pushes the pinned one up as it arrives.
        int bottom = isGroupStart(position + 1) ? Math.min(height, top.getBottom()) : height;
        // Example: height 84px, with the next row starting a group and the top row's bottom at
        // 50px, gives bottom 50. The band then spans -34 to 50; otherwise it spans 0 to 84.
        drawHeader(c, parent, bottom, letter);
    }
}
