/*
 * Draws a two-colour bar whose left part is the buy share of buy plus sell, with each part's label
 * inside its own end. Setters store the values and invalidate, and onDraw recomputes the split and
 * the labels from them on every draw.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yx.basic.utils.UIUtil;

import java.util.Locale;

/**
 * A bar split in two by the shares of its two sides (buy on the left, sell on the right), each in
 * its colour and labelled with its prefix and percentage.
 */
public class PercentRatioBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int buyColor = 0xFFE84545;
    private int sellColor = 0xFF2AA876;
    private double buy;
    private double sell;
    private String buyPrefix = "";
    private String sellPrefix = "";

    public PercentRatioBar(Context context) {
        this(context, null);
    }

    public PercentRatioBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(UIUtil.dip2px(11));
    }

    public int getBuyColor() {
        return buyColor;
    }

    public void setBuyColor(int buyColor) {
        this.buyColor = buyColor;
        invalidate();
    }

    public int getSellColor() {
        return sellColor;
    }

    public void setSellColor(int sellColor) {
        this.sellColor = sellColor;
        invalidate();
    }

    public void setPrefix(String buyPrefix, String sellPrefix) {
        this.buyPrefix = buyPrefix == null ? "" : buyPrefix;
        this.sellPrefix = sellPrefix == null ? "" : sellPrefix;
        invalidate();
    }

    /** The two sides' values; shares are taken of their sum (equal halves when both are 0). */
    public void setData(double buy, double sell) {
        // Negative values count as 0, so the shares stay between 0 and 1.
        this.buy = Math.max(0, buy);
        this.sell = Math.max(0, sell);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double sum = buy + sell;
        // E.g. buy 30 and sell 10 give a share of 0.75, a split at three quarters of the width,
        // and labels of 75.00% and 25.00%.
        double buyShare = sum > 0 ? buy / sum : 0.5;
        float split = (float) (getWidth() * buyShare);
        paint.setColor(buyColor);
        canvas.drawRect(0, 0, split, getHeight(), paint);
        paint.setColor(sellColor);
        canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
        // ascent is negative, so this baseline puts the text's vertical middle at the view's
        // middle.
        float baseline = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        int pad = UIUtil.dip2px(6);
        // Locale.ENGLISH keeps a point as the decimal mark; trim drops the leading space when the
        // prefix is empty.
        String left = String.format(Locale.ENGLISH, "%s %.2f%%", buyPrefix, buyShare * 100).trim();
        String right = String.format(Locale.ENGLISH, "%s %.2f%%", sellPrefix, (1 - buyShare) * 100).trim();
        canvas.drawText(left, pad, baseline, textPaint);
        // The right label is measured so that its end sits pad away from the right edge.
        canvas.drawText(right, getWidth() - pad - textPaint.measureText(right), baseline, textPaint);
    }
}
