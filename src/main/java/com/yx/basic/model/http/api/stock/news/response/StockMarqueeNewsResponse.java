/*
 * Wraps a list of news headlines, each with an id, title and publish time as strings.
 */
package com.yx.basic.model.http.api.stock.news.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Latest news of a stock shown in its marquee.
 */
@Keep
public class StockMarqueeNewsResponse {
    /**
     * There is no initializer or setter, so this is null until the deserializer fills it; check it
     * before iterating.
     */
    private List<NewsBean> list;

    public List<NewsBean> getList() {
        return list;
    }

    @Keep
    public static class NewsBean {
        private String newsId;
        private String title;
        private String publishTime;

        public String getNewsId() {
            return newsId;
        }

        public String getTitle() {
            return title;
        }

        public String getPublishTime() {
            return publishTime;
        }
    }
}
