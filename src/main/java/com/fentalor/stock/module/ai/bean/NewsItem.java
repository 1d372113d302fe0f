package com.fentalor.stock.module.ai.bean;

/** An AI-written trading note on a stock: title, HTML content and publish time. */
public class NewsItem {

    private String news_title;
    private String news_content;
    private String publish_time;

    public String getNews_title() {
        return news_title;
    }

    /** HTML text. */
    public String getNews_content() {
        return news_content;
    }

    public String getPublish_time() {
        return publish_time;
    }
}
