package com.fentalor.stock.module.quote.view.kline_chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.Gravity;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

/**
 * Shared drawing values and helpers of the quote charts: sizes, colours, dash effects, number
 * text and text placement.
 */
public final class ChartStyles {
    private static final int[] LINE_COLORS = {R.color.klineLineColor1, R.color.klineLineColor2,
            R.color.klineLineColor3, R.color.klineLineColor4, R.color.klineLineColor5, R.color.klineLineColor6};
    private static final Rect TEXT_BOUNDS = new Rect();

    private ChartStyles() {
    }

    private static int color(int res) {
        return BaseApplication.get().getResources().getColor(res);
    }

    public static int dip2px(float dp) {
        return (int) (dp * BaseApplication.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean doubleEqualsZero(double value) {
        return Math.abs(value) < 1e-9;
    }

    /** Colour of the index-th indicator line; the colours repeat after six. */
    public static int getLineColor(int index) {
        return color(LINE_COLORS[Math.abs(index) % LINE_COLORS.length]);
    }

    public static int getTextColorTitle() {
        return color(R.color.klineTextColorTitle);
    }

    public static int getOrderBuyColor() {
        return color(R.color.kline_order_buy);
    }

    public static int getOrderSellColor() {
        return color(R.color.kline_order_sell);
    }

    public static int getOrderDoubleColor() {
        return color(R.color.kline_order_double);
    }

    public static int getPriceDashLineColor() {
        return color(R.color.kline_price_dash_line);
    }

    public static PathEffect getDashPathEffect() {
        return new DashPathEffect(new float[]{dip2px(3f), dip2px(3f)}, 0);
    }

    public static PathEffect getOrderDashPathEffect() {
        return new DashPathEffect(new float[]{dip2px(6f), dip2px(3f)}, 0);
    }

    /** Width of the text in whole pixels, rounded up. */
    public static int getTextWidth(String text, Paint paint) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    public static String reBuildNum(int priceBase, double value) {
        return Utils.reBuildNum(priceBase, value);
    }

    /** The value with the stock's price decimals: 3 for HK, 2 for other markets. */
    public static String reBuildNum(Stock stock, double value) {
        return Utils.reBuildNum(stock != null && stock.isHKStock() ? 3 : 2, value);
    }

    public static void logOut(String tag, String message) {
        YXLog.d(tag, message);
    }

    /**
     * Draws text with its left edge at x; gravity places it against y: TOP hangs it below y,
     * BOTTOM stands it on y, CENTER_VERTICAL centres it on y.
     */
    public static void drawText(Canvas canvas, Paint paint, String text, float x, float y, int gravity) {
        if (text == null) return;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) {
            baseline = y - fm.ascent;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            baseline = y - (fm.ascent + fm.descent) / 2;
        } else {
            baseline = y - fm.descent;
        }
        canvas.drawText(text, x, baseline, paint);
    }

    /** Draws text inside rect: left-aligned, placed vertically by gravity (TOP, CENTER_VERTICAL, BOTTOM). */
    public static void drawText(Canvas canvas, Paint paint, String text, Rect rect, int gravity) {
        if (text == null) return;
        paint.getTextBounds(text, 0, text.length(), TEXT_BOUNDS);
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float y = vertical == Gravity.TOP ? rect.top : vertical == Gravity.CENTER_VERTICAL ? rect.exactCenterY() : rect.bottom;
        drawText(canvas, paint, text, rect.left, y, vertical == 0 ? Gravity.BOTTOM : vertical);
    }
}
