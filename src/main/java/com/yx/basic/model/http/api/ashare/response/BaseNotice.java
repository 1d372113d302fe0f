/*
 * A plain announcement row with getters only: title, source, publish time and a web link, all
 * strings left as received, with no setters and no defaults.
 */
package com.yx.basic.model.http.api.ashare.response;

import androidx.annotation.Keep;

/**
 * A company announcement.
 */
@Keep
public class BaseNotice {
    private String title;
    private String source;
    private String publishTime;
    private String webUrl;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
