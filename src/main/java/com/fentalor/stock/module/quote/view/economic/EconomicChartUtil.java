/*
 * Shared helpers for the economic charts: colors cached from a Context, number and date
 * formatting, and text placement on a Canvas. initColors must run before the cached color getters
 * and getMediumTypeface, which otherwise return 0 and null; the price, volume and ratio colors are
 * instead read from resources on every call. formatVolume gives the scaled number and
 * formatWithUnit the matching unit label, both choosing their scale steps by the app language
 * type. The three draw methods turn gravity bit flags into a start x and a baseline y, built on
 * measureTextWidth and getTextHeight.
 */
package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.common.Global;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;

import format.QuoteFormatter;

public abstract class EconomicChartUtil {
    /**
     * Filled in order by initColors, as is every static field below; until that call they hold 0
     * or null.
     */
    private static int[] klineLineColors;
    private static int dividerColor;
    private static int defaultTextColor;
    private static int titleTextColor;
    private static int crossLineColor;
    private static int crossTextBgColor;
    private static int crossTextColor;
    private static Typeface mediumTypeface;

    /**
     * Colors come from the given Context, but the typeface comes from ResourceUtil's top-level
     * lookup; calling again overwrites every cached value.
     */
    public static void initColors(Context context) {
        klineLineColors = new int[]{
                ResourceUtil.getColor(context, R.color.klineLineColor1),
                ResourceUtil.getColor(context, R.color.klineLineColor2),
                ResourceUtil.getColor(context, R.color.klineLineColor3),
                ResourceUtil.getColor(context, R.color.klineLineColor4),
                ResourceUtil.getColor(context, R.color.klineLineColor5),
                ResourceUtil.getColor(context, R.color.klineLineColor6),
        };

        dividerColor = ResourceUtil.getColor(context, R.color.klineDividerColor);
        defaultTextColor = ResourceUtil.getColor(context, R.color.klineTextColorDefault);
        titleTextColor = ResourceUtil.getColor(context, R.color.klineTextColorTitle);
        crossLineColor = ResourceUtil.getColor(context, R.color.klineCrossLineColor);
        crossTextBgColor = ResourceUtil.getColor(context, R.color.klineCrossTextColorBg);
        crossTextColor = ResourceUtil.getColor(context, R.color.klineCrossTextColor);
        mediumTypeface = ResourceUtil.getFontFromTop(R.font.roboto_medium);
    }

    static int getCrossLineColor() {
        return crossLineColor;
    }

    static int getCrossTextColor() {
        return crossTextColor;
    }


    static int getCrossTextBgColor() {
        return crossTextBgColor;
    }

    static int getDividerColor() {
        return dividerColor;
    }

    static int getDefaultTextColor() {
        return defaultTextColor;
    }

    public static int getTitleTextColor() {
        return titleTextColor;
    }

    public static Typeface getMediumTypeface() {
        return mediumTypeface;
    }


    /**
     * 价格颜色
     */
    public static int getPriceColor() {
        // Not cached, so this needs no initColors but performs a resource lookup on each call.
        return ResourceUtil.getColorFromTop(R.color.economic_price_color);
    }

    /**
     * 成交量
     */
    public static int getVolumeColor() {
        return ResourceUtil.getColorFromTop(R.color.economic_volume_color);
    }

    /**
     * 成交量 纳斯达克
     */
    public static int getNasdaqVolumeColor() {
        return ResourceUtil.getColorFromTop(R.color.economic_nasdaq_volume_color);
    }

    /**
     * 比率
     */
    public static int getRatioColor() {
        return ResourceUtil.getColorFromTop(R.color.economic_ratio_color);
    }

    /**
     * 处理价格长度
     */
    public static String formatNum(int priceScale, double number) {
        // Digit count and rounding are decided by Utils.reBuildNum from priceScale.
        return Utils.reBuildNum(priceScale, number);
    }

    /**
     * 按数量级缩放并保留两位小数，负数带 "-" 前缀
     */
    public static String formatVolume(double num) {
        // The sign is dropped here and re-added at the end, so scaling compares magnitudes only;
        // e.g. -2,500,000 with language type 3 gives millions 2.5 and "-2.50", while other
        // languages give 250 ten-thousands and "-250.00".
        double absNumber = Math.abs(num);
        String result;
        // Language type 3 steps by thousand, million and billion; every other type steps by 10^4,
        // 10^8 and 10^12.
        if (Global.getAppLangType() == 3) {
            // 十亿 / 百万 / 千
            double billions = absNumber / 1000000000;
            // The top step needs strictly more than 1, so exactly 1,000,000,000 falls through to
            // millions and prints "1000.00"; the lower steps accept exactly 1.
            if (billions > 1) {
                result = String.format("%1$.2f", billions);
            } else {
                double millions = absNumber / 1000000;
                if (millions >= 1) {
                    result = String.format("%1$.2f", millions);
                } else {
                    double thousands = absNumber / 1000;
                    if (thousands >= 1) {
                        result = String.format("%1$.2f", thousands);
                    } else {
                        // Below the smallest step the value is rounded to a whole number, e.g.
                        // 999.6 prints "1000".
                        result = String.format("%1$.0f", absNumber);
                    }
                }
            }
        } else {
            // 万亿 / 亿 / 万
            double trillions = absNumber / 1000000000000L;
            // Same strict test as the billion step, so exactly 10^12 prints "10000.00" in the 10^8
            // unit.
            if (trillions > 1) {
                result = String.format("%1$.2f", trillions);
            } else {
                double hundredMillions = absNumber / 100000000;
                if (hundredMillions >= 1) {
                    result = String.format("%1$.2f", hundredMillions);
                } else {
                    double tenThousands = absNumber / 10000;
                    if (tenThousands >= 1) {
                        result = String.format("%1$.2f", tenThousands);
                    } else {
                        result = String.format("%1$.0f", absNumber);
                    }
                }
            }
        }
        // No unit is attached here; formatWithUnit uses the same thresholds to produce the unit
        // label.
        return num < 0 ? "-" + result : result;
    }

    public static String formatWithUnit(double num, String title) {
        // Stays empty when the magnitude is below 1,000 (type 3) or 10,000 (other types), leaving
        // only the stock unit inside the parentheses.
        String appendStr = "";
        double abs_number = Math.abs(num);
        int appLangType = Global.getAppLangType();
        if (appLangType == 3) {
            // 十亿
            if (abs_number / 1000000000 > 1) {
                // Each prefix resource is formatted with an empty argument, so any placeholder in
                // it is blanked out.
                appendStr = String.format(ResourceUtil.getStringFromTop(R.string.prefix_billion), "");
            } else if (abs_number / 1000000 >= 1) {
                // 百万
                appendStr = String.format(ResourceUtil.getStringFromTop(R.string.prefix_million), "");
            } else if (abs_number / 1000 >= 1) {
                // 千
                appendStr = String.format(ResourceUtil.getStringFromTop(R.string.prefix_thousand), "");
            }
        } else {
            if (abs_number / 1000000000000L > 1) {
                // 万亿
                appendStr = String.format(ResourceUtil.getStringFromTop(R.string.prefix_trillion), "");
            } else if (abs_number / 100000000 >= 1) {
                // 亿
                appendStr = String.format(ResourceUtil.getStringFromTop(R.string.prefix_yi), "");
            } else if (abs_number / 10000 >= 1) {
                // 万
                appendStr = String.format(ResourceUtil.getStringFromTop(R.string.prefix_wan), "");
            }
        }
        // Produces the title, a space, then the prefix and stock unit in parentheses; with an
        // empty prefix the parentheses start with a space.
        return String.format("%s (%s %s)", title, appendStr, ResourceUtil.getStringFromTop(R.string.stock_unit));
    }

    /**
     * 基础的时间格式化
     */
    public static String formatDate(String tStr) {
        // tStr must hold a decimal long; null or non-numeric text throws NumberFormatException.
        return DateUtil.formatQuoteTimeToYYYYMMDD(Long.parseLong(tStr));
    }

    /**
     * 时间格式化，日期后接星期
     */
    public static String formatDateWithWeekday(String tStr) {
        String date_text = DateUtil.formatQuoteTimeToYYYYMMDD(Long.parseLong(tStr));
        String weekday_text = QuoteFormatter.getWeekdayName(tStr);
        // The 1 and 2 are minimum widths, not argument indexes, so arguments are taken in order
        // and a one-character weekday is left-padded with a space.
        return String.format("%1s %2s", date_text, weekday_text);
    }

    public static void drawLabel(Canvas canvas, Paint paint, String text, Rect drawRect, int tipGravity) {
        int startX = 0;
        int startY = 0;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centering (0x20) wins over right (2); with right the text ends 43dp past the rect's
        // right edge, otherwise it starts 43dp left of the rect, so labels sit outside the rect.
        if ((tipGravity & 0x20) == 0x20) {
            startX = drawRect.left + drawRect.width() / 2 - measureTextWidth(text, paint) / 2;
        } else if ((tipGravity & 2) == 2) {
            startX = drawRect.right + EconomicChartUtil.dpToPx(43) - measureTextWidth(text, paint);
        } else {
            startX = drawRect.left - EconomicChartUtil.dpToPx(43);
        }
        // Checked in order: bottom (8), upper third (bits 1 and 4, mask 5), lower third (bits
        // 0x100 and 0x10, mask 0x110), else top; e.g. mask 5, top 100, height 60, text height 40,
        // fontMetrics.bottom 9 gives 100+20+20-9 = 131.
        if ((tipGravity & 8) == 8) {
            startY = drawRect.bottom - (int) fontMetrics.bottom;
        } else if ((tipGravity & 5) == 5) {
            startY = drawRect.top + drawRect.height() / 3 + getTextHeight(fontMetrics) / 2 - (int) fontMetrics.bottom;
        } else if ((tipGravity & 0x110) == 0x110) {
            startY = drawRect.bottom - drawRect.height() / 3 + getTextHeight(fontMetrics) / 2 - (int) fontMetrics.bottom;
        } else {
            startY = drawRect.top + getTextHeight(paint.getFontMetrics()) - (int) fontMetrics.bottom;
        }
        canvas.drawText(text, startX, startY, paint);
    }

    /**
     * tipGravity 位：0x20 水平居中，2 靠右，0x10 垂直居中，8 靠底
     */
    public static void drawTextInRect(Canvas canvas, Paint paint, String text, Rect drawRect, int tipGravity) {
        int startX = 0;
        int baseLineY = 0;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Same horizontal precedence as drawLabel but kept inside the rect: right alignment ends
        // at drawRect.right and the default starts at drawRect.left.
        if ((tipGravity & 0x20) == 0x20) {
            startX = drawRect.left + drawRect.width() / 2 - measureTextWidth(text, paint) / 2;
        } else if ((tipGravity & 2) == 2) {
            startX = drawRect.right - measureTextWidth(text, paint);
        } else {
            startX = drawRect.left;
        }
        // Any flag containing 0x10 centers first, e.g. top 0, height 80, text height 40, bottom 9
        // gives 0+40+20-9 = 51; 0x108 must be tested before the plain bottom case because it also
        // contains 8.
        if ((tipGravity & 0x10) == 0x10) {
            baseLineY = drawRect.top + drawRect.height() / 2 + getTextHeight(fontMetrics) / 2 - (int) fontMetrics.bottom;
        } else if ((tipGravity & 0x104) == 0x104) {
            baseLineY = drawRect.top + drawRect.height() / 4 + getTextHeight(fontMetrics) / 2 - (int) fontMetrics.bottom;
        } else if ((tipGravity & 0x108) == 0x108) {
            baseLineY = drawRect.bottom - drawRect.height() / 4 + getTextHeight(fontMetrics) / 2 - (int) fontMetrics.bottom;
        } else {
            if ((tipGravity & 8) == 8) {
                baseLineY = drawRect.bottom - (int) fontMetrics.bottom;
            } else {
                // Top alignment: the baseline sits one text height below the rect top, lifted by
                // the part of the glyphs that hangs below the baseline.
                baseLineY = drawRect.top + getTextHeight(paint.getFontMetrics()) - (int) fontMetrics.bottom;
            }
        }

        canvas.drawText(text, startX, baseLineY, paint);
    }

    /**
     * 根据Gravity绘制文字，text中限制不能有换行符
     *
     * @param baseX      基准点
     * @param baseY      基准点
     */
    public static void drawTextBaseline(Canvas canvas, Paint paint, String text, int baseX, int baseY, int tipGravity) {
        int startX = baseX;
        int startY = baseY;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // baseX is the text's left edge by default, its center with 0x20 and its right end with 2.
        if ((tipGravity & 0x20) == 0x20) {
            startX -= measureTextWidth(text, paint) / 2;
        } else if ((tipGravity & 2) == 2) {
            startX -= measureTextWidth(text, paint);
        }
        // baseY is the text top by default, its vertical center with 0x10 and its bottom with 8;
        // e.g. 0x10, baseY 200, text height 40, bottom 9 draws at 200+20-9 = 211.
        if ((tipGravity & 0x10) == 0x10) {
            startY += getTextHeight(fontMetrics) / 2;
        } else if ((tipGravity & 8) == 8) {
            // 靠底时不做偏移
        } else {
            startY += getTextHeight(paint.getFontMetrics());
        }

        // Subtracting fontMetrics.bottom turns the chosen bottom line into a baseline, as in the
        // two methods above.
        canvas.drawText(text, startX, startY - (int) fontMetrics.bottom, paint);
    }

    static int measureTextWidth(String text, Paint paint) {
        // Truncates and adds 1, so a non-negative width always rounds up past the measured one:
        // 57.3 becomes 58 and 57.0 also becomes 58.
        return (int) paint.measureText(text) + 1;
    }

    /**
     * 获取文字高度
     */
    static int getTextHeight(Paint.FontMetrics fm) {
        // fm.top is negative, so descent minus top spans the whole line; e.g. top -30.2 and
        // descent 7.9 give ceil(38.1) + 2 = 41 pixels including 2 of padding.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public static int dpToPx(float dpValue) {
        return UIUtil.dip2px(dpValue);
    }

    public static int spToPx(float spValue) {
        return UIUtil.sp2px(spValue);
    }

    public static void logVerbose(String tag, String msg) {
        // Passes the tag and message unchanged to YXLog at verbose level.
        YXLog.v(tag, msg);
    }

}
