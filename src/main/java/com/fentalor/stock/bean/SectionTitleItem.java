package com.fentalor.stock.bean;

/** A list section's title row: title, optional subtitle and "more" text, and the section's type key. */
public class SectionTitleItem {
    private final String title;
    private final String subTitle;
    private final String moreText;
    private final String type;

    public SectionTitleItem(String title, String subTitle, String moreText, String type) {
        this.title = title;
        this.subTitle = subTitle;
        this.moreText = moreText;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getType() {
        return type;
    }
}
