/*
 * Request body built through setters: a list of groups, each carrying the ids of the signals to
 * push in it.
 */
package com.fentalor.stock.module.quote.monitor.api.request;

import java.util.List;

/** The signals to push, per group; a group left out has none on. */
public class MonitorSignalSettingRequestBody {
    /**
     * Stays null until setList is called, since nothing here gives it a default.
     */
    private List<SignalSettingListBean> list;

    public List<SignalSettingListBean> getList() {
        return list;
    }

    public void setList(List<SignalSettingListBean> list) {
        this.list = list;
    }

    public static class SignalSettingListBean {
        private int groupId;
        /**
         * Ids of every signal in this group that is to be pushed.
         */
        private List<Integer> signalId;

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public List<Integer> getSignalId() {
            return signalId;
        }

        public void setSignalId(List<Integer> signalId) {
            this.signalId = signalId;
        }
    }
}
