/*
 * Holds one news entry's values, read through getters only; no setter or constructor fills them
 * here.
 */
package com.fentalor.stock.module.quote.stockquote.api.bean;

import java.util.List;

/** A news item of one stock's news list. */
public class HkStockNews {
    private String newsId;
    private String title;
    private String tag;
    private String source;
    private long publishTime;
    private int newsType;
    /**
     * Never initialised here, so it can be null when no pictures were set.
     */
    private List<String> pictureUrls;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    /** 3 marks a focus news item. */
    public int getNewsType() {
        return newsType;
    }

    public List<String> getPictureUrls() {
        return pictureUrls;
    }
}
