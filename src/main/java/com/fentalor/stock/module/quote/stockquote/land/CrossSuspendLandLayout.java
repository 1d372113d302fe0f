/*
 * Shows, for the chart point under the crosshair, its time and a set of labelled values in a bar
 * whose layout comes from getLayoutId. The text views are looked up once, either when the view
 * finishes inflating or on the first data call. They are then filled by one of two entry points:
 * setCrossTimeSharingData for an intraday node, or setCrossKlineData for a K-line point. Each
 * entry point first passes the node and colour to the base class, then writes each item through
 * setItem; only price, change and rate take the given colour.
 */
package com.fentalor.stock.module.quote.stockquote.land;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.views.BaseCrossFloatLayout;
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;

import format.QuoteFormatter;

/**
 * The landscape page's crosshair bar: time and prices of the node under the crosshair, coloured
 * with the colour the chart gives.
 */
public class CrossSuspendLandLayout extends BaseCrossFloatLayout {
    /**
     * Holds the formatted time alone, without a label, unlike every other row.
     */
    private TextView timeTv;
    private TextView priceTv;
    private TextView changeTv;
    private TextView rateTv;
    /**
     * In time-sharing mode this row shows the average price instead of the open.
     */
    private TextView openTv;
    /**
     * High and low are hidden for time-sharing nodes and made visible again by setItem for K-line
     * points.
     */
    private TextView highTv;
    private TextView lowTv;
    private TextView volumeTv;
    private TextView amountTv;

    public CrossSuspendLandLayout(Context context) {
        super(context);
    }

    public CrossSuspendLandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrossSuspendLandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cross_suspend_land;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * onFinishInflate runs only when this view is inflated from XML, so the data setters call this
     * too; the null check on timeTv makes any later call a no-op.
     */
    private void bindViews() {
        if (timeTv != null) {
            return;
        }
        timeTv = findViewById(R.id.tv_cross_time);
        priceTv = findViewById(R.id.tv_cross_price);
        changeTv = findViewById(R.id.tv_cross_change);
        rateTv = findViewById(R.id.tv_cross_rate);
        openTv = findViewById(R.id.tv_cross_open);
        highTv = findViewById(R.id.tv_cross_high);
        lowTv = findViewById(R.id.tv_cross_low);
        volumeTv = findViewById(R.id.tv_cross_volume);
        amountTv = findViewById(R.id.tv_cross_amount);
    }

    /**
     * Every row is made visible here, so a row hidden by the other mode comes back once it gets a
     * value. The text is the localized label, a space, then the value. A null colour leaves the
     * row's current text colour unchanged, which keeps volume, amount and open neutral.
     */
    private static void setItem(TextView tv, int labelRes, String value, Integer color) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(ResUtils.getStringFromTop(labelRes) + " " + value);
        if (color != null) {
            tv.setTextColor(color);
        }
    }

    @Override
    public void setCrossTimeSharingData(TimeSharingCrossNode node, int color) {
        super.setCrossTimeSharingData(node, color);
        // Binds lazily in case the view was built in code and never inflated.
        bindViews();
        timeTv.setText(DateUtil.formatQuoteTimeToMMDDHHmmss(node.time));
        setItem(priceTv, R.string.land_cross_price, Utils.reBuildNumWithoutZero(priceBase, node.getPrice()), color);
        setItem(openTv, R.string.land_cross_avg, Utils.reBuildNumWithoutZero(priceBase, node.getAverage()), null);
        setItem(changeTv, R.string.land_cross_change, Utils.reBuildNumWidthSign(priceBase, node.change), color);
        // The change rate always uses two decimals plus a percent sign, whatever priceBase is.
        setItem(rateTv, R.string.land_cross_rate, Utils.reBuildNumWidthSign(2, node.changeRate) + "%", color);
        setItem(volumeTv, R.string.land_cross_volume, QuoteFormatter.formatNumWithUnitKeep2Decimal(node.volume), null);
        setItem(amountTv, R.string.land_cross_amount, QuoteFormatter.formatNumWithUnitKeep2Decimal(node.amount), null);
        // An intraday node has no high or low, so those rows are removed from the bar rather than
        // left showing stale K-line values.
        highTv.setVisibility(View.GONE);
        lowTv.setVisibility(View.GONE);
    }

    @Override
    public void setCrossKlineData(KLinePoint point, int color) {
        super.setCrossKlineData(point, color);
        bindViews();
        // When mIsNotMinK is true, only the date is shown; otherwise month, day and time to the
        // second are shown, as for intraday nodes.
        timeTv.setText(mIsNotMinK ? DateUtil.formatQuoteTimeToYYYYMMDD(point.time)
                : DateUtil.formatQuoteTimeToMMDDHHmmss(point.time));
        setItem(priceTv, R.string.land_cross_close, Utils.reBuildNumWithoutZero(priceBase, point.close), color);
        setItem(openTv, R.string.land_cross_open, Utils.reBuildNumWithoutZero(priceBase, point.open), null);
        setItem(highTv, R.string.land_cross_high, Utils.reBuildNumWithoutZero(priceBase, point.high), null);
        setItem(lowTv, R.string.land_cross_low, Utils.reBuildNumWithoutZero(priceBase, point.low), null);
        setItem(changeTv, R.string.land_cross_change, Utils.reBuildNumWidthSign(priceBase, point.change), color);
        setItem(rateTv, R.string.land_cross_rate, Utils.reBuildNumWidthSign(2, point.roc) + "%", color);
        setItem(volumeTv, R.string.land_cross_volume, QuoteFormatter.formatNumWithUnitKeep2Decimal(point.volume), null);
        setItem(amountTv, R.string.land_cross_amount, QuoteFormatter.formatNumWithUnitKeep2Decimal(point.amount), null);
    }
}
