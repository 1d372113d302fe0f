/*
 * Response nesting signal settings three deep: a wrapper that holds the groups, each group holding
 * its signals. Each signal repeats its group id and carries a defult flag. These two are the only
 * fields with setters, so a caller can change them after parsing.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import java.util.List;

/** The signal kinds the user can have pushed, in groups; defult 1 marks a signal that is on. */
public class PushSignalSettingListResponse {
    private SignalSettingBean list;

    public SignalSettingBean getList() {
        return list;
    }

    public static class SignalSettingBean {
        private List<GroupBean> group;

        public List<GroupBean> getGroup() {
            return group;
        }

        public static class GroupBean {
            private int groupId;
            private List<SignalBean> signal;

            public int getGroupId() {
                return groupId;
            }

            public List<SignalBean> getSignal() {
                return signal;
            }

            public static class SignalBean {
                /**
                 * The group id copied onto the signal itself, which setGroupId can overwrite;
                 * nothing here keeps it equal to the enclosing group's id.
                 */
                private int groupId;
                private int signalId;
                private String signalName;
                private int defult;

                public int getGroupId() {
                    return groupId;
                }

                public void setGroupId(int groupId) {
                    this.groupId = groupId;
                }

                public int getSignalId() {
                    return signalId;
                }

                public String getSignalName() {
                    return signalName;
                }

                public int getDefult() {
                    return defult;
                }

                public void setDefult(int defult) {
                    this.defult = defult;
                }
            }
        }
    }
}
