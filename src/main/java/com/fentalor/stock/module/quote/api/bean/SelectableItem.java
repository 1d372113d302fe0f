package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * An entry of the hot stock picker that the user can select.
 */
@Keep
public class SelectableItem {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Grid spans (of 4) this entry takes; a heading fills the row. */
    public int getSpanSize() {
        return 4;
    }
}
