/*
 * A heading entry holding only a title and a subtitle; it does not override getSpanSize, so it
 * keeps the inherited 4 spans and starts unselected.
 */
package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A category heading of the hot stock picker.
 */
@Keep
public class TitleItem extends SelectableItem {
    private String title;
    private String subTitle;

    public TitleItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
