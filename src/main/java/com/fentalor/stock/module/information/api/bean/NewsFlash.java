package com.fentalor.stock.module.information.api.bean;

import java.util.List;

/** A news flash (a short market news item) of the 7x24 list. */
public class NewsFlash {

    private String newsId;
    private String title;
    private String content;
    private long publishTime;
    private List<NewsBean.RelationStock> relationStocks;
    private transient boolean titleBar;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public List<NewsBean.RelationStock> getRelationStocks() {
        return relationStocks;
    }

    /** True on the first flash of a day, which shows the day's header. */
    public boolean isTitleBar() {
        return titleBar;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }
}
