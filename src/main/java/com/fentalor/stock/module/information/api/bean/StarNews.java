/*
 * A news item from the user's collection, as the star list returns it, plus a local selected flag
 * that the list code sets while items are being picked.
 */
package com.fentalor.stock.module.information.api.bean;

import java.util.List;

/** A news item the user has collected. */
public class StarNews {

    private String newsId;
    private String title;
    private String source;
    private long publishTime;
    private List<String> imageUrl;
    /** 1 opens a news item, 2 an article. */
    private int skipType;
    /**
     * Transient, so the selection stays out of the item's serialized fields and starts false.
     */
    private transient boolean selected;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public int getSkipType() {
        return skipType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
