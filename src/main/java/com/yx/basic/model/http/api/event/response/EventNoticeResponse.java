/*
 * Wraps a stock's event list. Each ListBean carries the date, title, content and detail link as
 * strings, and nothing here parses or orders them.
 */
package com.yx.basic.model.http.api.event.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * A stock's corporate events.
 */
@Keep
public class EventNoticeResponse {
    /**
     * There is no initializer or setter, so this stays null unless the deserializer fills it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    @Keep
    public static class ListBean {
        private String eventDate;
        private String eventTitle;
        private String eventContent;
        private String detailUrl;

        public String getEventDate() {
            return eventDate;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public String getEventContent() {
            return eventContent;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
