/*
 * Tracks one news item by a local id and a news id, plus a read flag that starts false in both
 * constructors and changes only through setRead. Gson maps newsId to the JSON key newsid, and
 * @Keep keeps the class from being removed or renamed by code shrinking.
 */
package com.fentalor.stock.bean;

import androidx.annotation.Keep;

@Keep
public class NewsStatus {

    private Long id;

    @com.google.gson.annotations.SerializedName("newsid")
    protected String newsId;

    /**
     * 判断新闻是否已读
     */
    private boolean isRead;

    public NewsStatus() {
    }

    public NewsStatus(Long id, String newsId) {
        this.id = id;
        this.newsId = newsId;
    }

    public Long getId() {
        return id;
    }

    public String getNewsId() {
        return newsId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
