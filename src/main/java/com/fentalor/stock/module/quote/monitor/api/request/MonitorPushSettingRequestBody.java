/*
 * Request body pairing one push type with the items whose status is to change; type and list are
 * fixed when built, while each list entry is filled through its setters.
 */
package com.fentalor.stock.module.quote.monitor.api.request;

import java.util.List;

/** Turns the pushes of some items of one push type on (status 1) or off (0). */
public class MonitorPushSettingRequestBody {
    private final int type;
    /**
     * Kept as the caller's own list object, so changes made to that list later also show in this
     * body.
     */
    private final List<PushSettingListBean> list;

    public MonitorPushSettingRequestBody(int type, List<PushSettingListBean> list) {
        this.type = type;
        this.list = list;
    }

    public int getType() {
        return type;
    }

    public List<PushSettingListBean> getList() {
        return list;
    }

    public static class PushSettingListBean {
        private String identifier;
        private int status;

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
