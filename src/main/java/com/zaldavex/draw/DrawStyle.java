/*
 * Read-only values a drawing uses for colors, alpha, widths, offsets, shadow, arrows, point radius
 * and text size.
 */
package com.zaldavex.draw;

public interface DrawStyle {

    int getBgColor();

    float getStockWidth();

    int getLineColor();

    int getAlpha();

    float getMagnetOffsetX();

    float getMagnetOffsetY();

    int getShadowColor();

    float getShadowWidth();

    boolean isShowShadow();

    float getArrowHeight();

    float getArrowLineLength();

    float getPointRadius();

    int getTextSize();
}
