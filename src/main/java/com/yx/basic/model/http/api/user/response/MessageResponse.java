package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import java.util.List;

/**
 * Notices shown in a page's marquee bar.
 */
@Keep
public class MessageResponse {
    private List<ResponseMessage> messageList;

    public List<ResponseMessage> getMessageList() {
        return messageList;
    }

    /**
     * Posted when the user's assets changed (order placed or cancelled).
     */
    @Keep
    public static class AssetChange {
    }

    /**
     * One marquee notice and how it behaves.
     */
    @Keep
    public static class ResponseMessage {
        private String content;
        private MessageStrategy customContent;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public MessageStrategy getCustomContent() {
            return customContent;
        }

        public void setCustomContent(MessageStrategy customContent) {
            this.customContent = customContent;
        }

        public void setMessageStrategy(MessageStrategy strategy) {
            this.customContent = strategy;
        }
    }
}
