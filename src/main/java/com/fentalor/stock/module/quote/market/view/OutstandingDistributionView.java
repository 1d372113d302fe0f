/*
 * A vertical LinearLayout with three children made in code: the ratio bar, the date text, and an
 * anonymous view whose onDraw calls drawBands. updateOutstanding and updateNowPrice only store
 * values in fields and invalidate that child. drawBands reads the bands, price scale and current
 * price when it draws. Bands are drawn in the order the response lists them; nothing here sorts
 * them.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.views.PercentRatioBar;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Outstanding CBBCs of an underlying by call level: one row per price band, highest first, bull
 * shares drawn leftwards and bear shares rightwards of the centre, scaled to the largest band. A
 * line marks the band holding the underlying's current price. Above the bands: the bull/bear ratio
 * bar (hidden until setRatioVisibility shows it) and the date of the figures.
 */
public class OutstandingDistributionView extends LinearLayout {
    private static final int BULL = Color.parseColor("#E84545");
    private static final int BEAR = Color.parseColor("#2AA876");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Refilled from the response on each update, so a null response leaves the chart empty.
     */
    private final List<PearBullOutstandingResponse.ListBean> bands = new ArrayList<>();
    /**
     * 10^priceBase, the divisor that turns integer band prices into real prices. It keeps the
     * value from the last response that had a list.
     */
    private double priceScale = 1;
    /**
     * Null until a quote with data arrives; while it is null, no marker line is drawn.
     */
    private Double nowPrice;
    private String stockId;
    private boolean index;
    /**
     * Mirrors the bar's visibility for getRatioVisibility, starting as GONE.
     */
    private int ratioVisibility = GONE;
    private final PercentRatioBar percentRatioBar;
    private final TextView dateView;
    private final View bandsView;
    private String updateDate;

    public OutstandingDistributionView(Context context) {
        this(context, null);
    }

    public OutstandingDistributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        percentRatioBar = new PercentRatioBar(context);
        percentRatioBar.setVisibility(ratioVisibility);
        addView(percentRatioBar, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(24)));
        dateView = new TextView(context);
        dateView.setTextSize(11);
        // Hidden until setUpdateDate gives it text.
        dateView.setVisibility(GONE);
        addView(dateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Drawing happens in this child, so invalidating it redraws the bands without touching the
        // bar or the date.
        bandsView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                drawBands(canvas, getWidth(), getHeight());
            }
        };
        // The bands share a fixed 160dp, so each row gets 160dp divided by the band count.
        addView(bandsView, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(160)));
    }

    public PercentRatioBar getPercentRatioBar() {
        return percentRatioBar;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /** The date line shown under the ratio bar; null or empty hides it. */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
        dateView.setText(updateDate);
        dateView.setVisibility(updateDate == null || updateDate.isEmpty() ? GONE : VISIBLE);
    }

    /** stockId names the underlying (market + code), null for the page's own selection. */
    public void updateOutstanding(PearBullOutstandingResponse response, String stockId) {
        this.stockId = stockId;
        // Cleared first, so a null response or list leaves no bands. priceScale and index keep
        // their previous values.
        bands.clear();
        if (response != null && response.getList() != null) {
            bands.addAll(response.getList());
            // For example, priceBase 3 gives a scale of 1000, so a stored low of 52000 compares as
            // 52.0.
            priceScale = Math.pow(10, response.getPriceBase());
            index = response.isIndex();
        }
        bandsView.invalidate();
    }

    public void updateNowPrice(QuoteInfo quoteInfo) {
        // A null quote, or a quote without data, removes the marker.
        nowPrice = quoteInfo == null || quoteInfo.getQuote_data() == null ? null : quoteInfo.getQuote_data().getNow();
        bandsView.invalidate();
    }

    public void setRatioVisibility(int visibility) {
        ratioVisibility = visibility;
        percentRatioBar.setVisibility(visibility);
    }

    public int getRatioVisibility() {
        return ratioVisibility;
    }

    public String getStockId() {
        return stockId;
    }

    public boolean isIndex() {
        return index;
    }

    private void drawBands(Canvas canvas, int width, int height) {
        int n = bands.size();
        if (n == 0) {
            return;
        }
        // Starting at 1 avoids dividing by zero when every band is 0; all bars then have zero
        // length.
        long max = 1;
        for (PearBullOutstandingResponse.ListBean b : bands) {
            max = Math.max(max, Math.max(b.getBullOutstanding(), b.getBearOutstanding()));
        }
        // Rows split the height evenly, and a 15% inset at top and bottom leaves gaps between the
        // bars. At 160px with 4 bands, each row is 40px and its bars run from 6 to 34.
        float rowHeight = (float) height / n;
        float centre = width / 2f;
        for (int i = 0; i < n; i++) {
            PearBullOutstandingResponse.ListBean b = bands.get(i);
            float top = rowHeight * i + rowHeight * 0.15f;
            float bottom = rowHeight * (i + 1) - rowHeight * 0.15f;
            paint.setColor(BULL);
            // Bar length is proportional to the largest figure. The band holding the maximum
            // reaches the left edge, and half of it reaches a quarter of the width.
            canvas.drawRect(centre - centre * b.getBullOutstanding() / max, top, centre, bottom, paint);
            paint.setColor(BEAR);
            canvas.drawRect(centre, top, centre + centre * b.getBearOutstanding() / max, bottom, paint);
            // The low price counts as inside and the high does not, so a price on a shared
            // boundary marks only the band whose low it is. With scale 1000 and a band of
            // 52000–53000, a price of 52.0 is marked and 53.0 is not.
            if (nowPrice != null && nowPrice >= b.getPriceLow() / priceScale && nowPrice < b.getPriceHigh() / priceScale) {
                // Drawn after both bars, so the grey line lies over them across the full width.
                paint.setColor(Color.GRAY);
                canvas.drawLine(0, (top + bottom) / 2, width, (top + bottom) / 2, paint);
            }
        }
    }
}
