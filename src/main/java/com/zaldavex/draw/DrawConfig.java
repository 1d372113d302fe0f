/*
 * Holds the drawing settings of one shape. A new instance takes its colour and line width from the
 * draw style in FunctionObserver's shared config, with a solid line and magnet and lock off.
 */
package com.zaldavex.draw;

/** How a shape is drawn: colour, line width and style, and whether it snaps to prices or is locked. */
public class DrawConfig {
    public static final int LINE_SOLID = 0;
    public static final int LINE_DASH = 1;

    private int color;
    private float lineWidth;
    private int lineStyle = LINE_SOLID;
    private boolean magnet;
    private boolean lock;

    /**
     * Reads the style current at construction; setting another style later leaves existing configs
     * unchanged. The style's stock width becomes the line width.
     */
    public DrawConfig() {
        DrawStyle style = FunctionObserver.instance.getConfig().getDrawStyle();
        color = style.getLineColor();
        lineWidth = style.getStockWidth();
    }

    public DrawConfig copy() {
        // Built through the constructor, which reads the style first; every field is then
        // overwritten, so the copy matches this one.
        DrawConfig copy = new DrawConfig();
        copy.color = color;
        copy.lineWidth = lineWidth;
        copy.lineStyle = lineStyle;
        copy.magnet = magnet;
        copy.lock = lock;
        return copy;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public boolean isMagnet() {
        return magnet;
    }

    public void setMagnet(boolean magnet) {
        this.magnet = magnet;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
