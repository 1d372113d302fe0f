/*
 * Draws the gaps between rows of a strike-ordered option list and marks where the underlying's
 * live price falls among the strikes. getItemOffsets reserves a thin divider under each row, or a
 * taller band at the price boundary, and onDraw paints the same gaps and writes the current price
 * centred in the band. The price comes from the single quoteInfo field that all six quote
 * accessors read and write. With showAllPrice set, every row gets a plain divider and no band.
 */
package com.fentalor.stock.module.option;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

import app.lorrerel.QuoteTextHelper;

/**
 * Dividers of a one-sided option chain ordered by strike, with a band showing the underlying's
 * price between the last strike at or below it and the next. When every price is shown (the chain
 * is not centred on the live price) only plain dividers are drawn.
 */
public class OptionDecoration extends RecyclerView.ItemDecoration {
    private final SortedList<OptionChainData> dataList;
    private QuoteInfo quoteInfo;
    private boolean showAllPrice;
    /**
     * Reused for each child in onDraw instead of allocating a Rect per row.
     */
    private final Rect childBounds = new Rect();
    private final int dividerColor = ResourceUtil.getColorFromTop(R.color.dividerColor);
    private final int highlightColor = ResourceUtil.getColorFromTop(R.color.dark_fourth_text_color);
    private final int dividerHeight = UIUtil.dip2px(1f);
    private final int headerHeight = UIUtil.dip2px(20f);
    private final Paint dividerPaint = new Paint();
    private final TextPaint labelPaint = new TextPaint();

    public OptionDecoration(SortedList<OptionChainData> dataList) {
        this.dataList = dataList;
        labelPaint.setColor(ResourceUtil.getColorFromTop(R.color.white));
        labelPaint.setTextSize(UIUtil.sp2px(10f));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(ResourcesCompat.getFont(BaseApplication.get(), R.font.roboto_medium));
    }

    /**
     * All three getter/setter pairs share quoteInfo, so a set through any of them moves the band.
     */
    public QuoteInfo getQuoteInfo() { return quoteInfo; }

    public void setQuoteInfo(QuoteInfo quoteInfo) { this.quoteInfo = quoteInfo; }

    public QuoteInfo getCurrentQuote() { return quoteInfo; }

    public void setCurrentQuote(QuoteInfo quoteInfo) { this.quoteInfo = quoteInfo; }

    public QuoteInfo getLastQuote() { return quoteInfo; }

    public void setLastQuote(QuoteInfo quoteInfo) { this.quoteInfo = quoteInfo; }

    public void setShowAllPrice(boolean showAllPrice) { this.showAllPrice = showAllPrice; }

    /** No price band is drawn, so price changes need no redraw. */
    public boolean isFlat() { return showAllPrice; }

    /**
     * isFrozen and ignoresPriceChange report the same showAllPrice flag as isFlat.
     */
    public boolean isFrozen() { return showAllPrice; }

    public boolean ignoresPriceChange() { return showAllPrice; }

    private double currentPrice() {
        // Without a quote the price counts as 0, so any positive first strike puts the band above
        // the first row.
        return quoteInfo == null || quoteInfo.getQuote_data() == null ? 0.0 : quoteInfo.getQuote_data().getNow();
    }

    private boolean aboveAll(int position) {
        // Only row 0 can be above all: its strike exceeds the price, so the band sits over the
        // whole list. This relies on dataList rising in strike.
        return position == 0 && dataList.get(0).getStrikePrice() > currentPrice();
    }

    private boolean isPriceBoundary(int position) {
        if (position < 0 || position >= dataList.size()) return false;
        double price = currentPrice();
        if (aboveAll(position)) return true;
        double prev = dataList.get(position).getStrikePrice();
        // The last row is compared with price + 1, so it is the boundary whenever its strike is at
        // or below the price. For strikes 90, 100 and 110, a price of 105 marks row 1, 120 marks
        // row 2, and 85 marks row 0 through aboveAll.
        double next = position >= dataList.size() - 1 ? price + 1 : dataList.get(position + 1).getStrikePrice();
        return prev <= price && next > price;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Positions outside dataList, such as NO_POSITION (-1), get no offset.
        if (position < 0 || position >= dataList.size()) return;
        if (showAllPrice) {
            outRect.bottom = dividerHeight;
        } else if (aboveAll(position)) {
            // Here the band goes on top of the first row rather than below it, because the price
            // lies under every strike.
            outRect.top = headerHeight;
        } else {
            // Offsets are set during layout, so when a new quote moves the boundary the taller gap
            // follows only on the next layout pass.
            outRect.bottom = isPriceBoundary(position) ? headerHeight : dividerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int width = parent.getWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= dataList.size()) continue;
            parent.getDecoratedBoundsWithMargins(child, childBounds);
            if (showAllPrice) {
                dividerPaint.setColor(dividerColor);
                canvas.drawRect(0f, childBounds.bottom - dividerHeight, width, childBounds.bottom, dividerPaint);
                continue;
            }
            // For the above-all row the band fills the top offset. bottom is top plus
            // headerHeight, and because that row is also a boundary the rectangle spans exactly
            // the reserved gap.
            int bottom = aboveAll(position) ? childBounds.top + headerHeight : childBounds.bottom;
            boolean boundary = isPriceBoundary(position);
            // The painted height matches the offset set in getItemOffsets: headerHeight for the
            // band, dividerHeight otherwise. Changing one without the other leaves unpainted or
            // overlapping strips.
            int top = bottom - (boundary ? headerHeight : dividerHeight);
            dividerPaint.setColor(boundary ? highlightColor : dividerColor);
            canvas.drawRect(0f, top, width, bottom, dividerPaint);
            if (boundary) {
                Paint.FontMetrics fm = labelPaint.getFontMetrics();
                // The baseline is the band's middle minus half of the font's top plus bottom,
                // which centres the text vertically.
                canvas.drawText(QuoteTextHelper.getNowPriceDisplay(quoteInfo), width / 2f,
                        (top + bottom) / 2f - fm.top / 2f - fm.bottom / 2f, labelPaint);
            }
        }
    }
}
