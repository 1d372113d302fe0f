/*
 * Supplies the draw-line style's shadow, background and line colors by overriding three getters of
 * DefaultDrawStyle, each looked up from top-level resources on every call rather than cached.
 */
package com.fentalor.stock.module.quote.view.drawLine;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.zaldavex.draw.DefaultDrawStyle;

/**
 * 绘制图表配置项
 */
public final class DrawLineColorScheme extends DefaultDrawStyle {
    @Override
    public int getShadowColor() {
        return ResourceUtil.getColorFromTop(R.color.magnifier_stroke_color);
    }

    @Override
    public int getBgColor() {
        return ResourceUtil.getColorFromTop(R.color.mainBackground);
    }

    @Override
    public int getLineColor() {
        return ResourceUtil.getColorFromTop(R.color.draw_color1);
    }
}
