/* Stand-in for MPAndroidChart 3.x (not served): what the description and the legend share. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Settings are only stored; MPAndroidChart's xOffset defaults to 5, not 0.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float xOffset;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
