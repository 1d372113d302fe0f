/*
 * Supplies fixed drawing defaults. Colors, alpha and flags are literal constants in code, while
 * every length is read from the draw module's dimension resources through DrawResources.
 */
package com.zaldavex.draw;

public class DefaultDrawStyle implements DrawStyle {

    @Override
    public int getBgColor() {
        // Written as 0xRRGGBB with no alpha byte; the low 24 bits give white.
        return 0xFFFFFF;
    }

    @Override
    public float getStockWidth() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_stock_with);
    }

    @Override
    public int getLineColor() {
        return 0x414FFF;
    }

    @Override
    public int getAlpha() {
        // On the 0–255 scale, 51 is 20% opacity (51 / 255 = 0.2).
        return 51;
    }

    @Override
    public float getMagnetOffsetX() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_magnet_offset_x);
    }


    @Override
    public float getMagnetOffsetY() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_magnet_offset_y);
    }


    @Override
    public int getShadowColor() {
        // The top byte 0x0D gives alpha 13 of 255, about 5%, over the gray 0x191919.
        return 0x0D191919;
    }

    @Override
    public float getShadowWidth() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_shadow_with);
    }

    @Override
    public boolean isShowShadow() {
        return true;
    }


    @Override
    public float getArrowHeight() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_arrow_height);
    }


    @Override
    public float getArrowLineLength() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_arrow_line_length);
    }


    @Override
    public float getPointRadius() {
        return DrawResources.INSTANCE.getDimension(R.dimen.draw_point_radius);
    }

    @Override
    public int getTextSize() {
        return 13;
    }
}
