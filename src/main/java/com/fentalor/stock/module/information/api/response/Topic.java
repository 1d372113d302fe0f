package com.fentalor.stock.module.information.api.response;

/** A news topic; its page opens by topic_id. */
public class Topic {

    private String topic_id;
    private String title;
    private String cover;

    public String getTopic_id() {
        return topic_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
