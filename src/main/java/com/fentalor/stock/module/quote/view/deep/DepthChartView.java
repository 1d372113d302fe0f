/*
 * Splits depth rows into bid and ask lists, then draws each side as a filled step area in a
 * half-transparent color. Both sides share one vertical scale, the larger of the two total
 * volumes, so the side with more volume reaches the top edge. onDraw recomputes the totals on
 * every frame from the lists that setData filled.
 */
package com.fentalor.stock.module.quote.view.deep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.quote.data.DepthChartQuoteData;

import java.util.ArrayList;
import java.util.List;

/** Depth chart: the cumulative bid volume rising to the left, the cumulative ask volume to the right. */
public class DepthChartView extends View {
    private final Paint bidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint askPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DepthChartQuoteData.DepthData> bids = new ArrayList<>();
    private final List<DepthChartQuoteData.DepthData> asks = new ArrayList<>();

    public DepthChartView(Context context) {
        this(context, null);
    }

    public DepthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bidPaint.setColor(ContextCompat.getColor(context, R.color.deep_bid_color));
        askPaint.setColor(ContextCompat.getColor(context, R.color.deep_ask_color));
        bidPaint.setAlpha(0x80);
        askPaint.setAlpha(0x80);
    }

    public void setData(DepthChartQuoteData data) {
        bids.clear();
        asks.clear();
        if (data != null && data.getDepthDataList() != null) {
            for (DepthChartQuoteData.DepthData d : data.getDepthDataList()) {
                // A row with volume on both sides goes into both lists; a side whose volume is
                // zero or negative leaves the row out of that list.
                if (d.getBidVolume() > 0) bids.add(d);
                if (d.getAskVolume() > 0) asks.add(d);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long bidSum = 0, askSum = 0;
        for (DepthChartQuoteData.DepthData d : bids) bidSum += d.getBidVolume();
        for (DepthChartQuoteData.DepthData d : asks) askSum += d.getAskVolume();
        // Both sides are scaled by the larger total; if neither side has volume, nothing is drawn.
        long max = Math.max(bidSum, askSum);
        if (max <= 0) return;
        float half = getWidth() / 2f;
        drawSide(canvas, bids, true, half, max, bidPaint);
        drawSide(canvas, asks, false, half, max, askPaint);
    }

    // Bids are walked from the best (closest to the middle) outwards, asks likewise.
    private void drawSide(Canvas canvas, List<DepthChartQuoteData.DepthData> list, boolean bid, float half, long max, Paint paint) {
        int n = list.size();
        if (n == 0) return;
        float h = getHeight();
        // Each side divides its half into equal steps, one per row; 4 bids on a 200 px half give
        // 50 px steps.
        float step = half / n;
        Path path = new Path();
        path.moveTo(half, h);
        long sum = 0;
        for (int i = 0; i < n; i++) {
            // For bids the index runs from n-1 down to 0, so with 3 rows the last row sits next to
            // the middle.
            DepthChartQuoteData.DepthData d = list.get(bid ? n - 1 - i : i);
            sum += bid ? d.getBidVolume() : d.getAskVolume();
            float x = bid ? half - step * (i + 1) : half + step * (i + 1);
            // Each row rises at its inner edge, then runs flat to its outer edge at the cumulative
            // height; with h 100, max 200 and sum 50, the run is at y 75.
            path.lineTo(bid ? x + step : x - step, h - h * sum / max);
            path.lineTo(x, h - h * sum / max);
        }
        // Closing along the bottom back to the middle turns the steps into a filled area.
        path.lineTo(bid ? 0 : getWidth(), h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
