/*
 * Response holding push settings as a two-level list: each top entry is one type with its own
 * identifier and status and carries a sub-list of named items, each with its own status. Apart
 * from the getters, the only change possible after parsing is an item's name, through setName.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import java.util.List;

/**
 * The user's push settings, grouped by type (0 watch list, 1 industry, 2 and 4 signal kinds,
 * 3 new stocks, 5 holdings); each group lists its items with status 1 when pushed.
 */
public class PushSettingListResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int type;
        private String identifier;
        private int status;
        /**
         * Items under this type; each item's status is separate from the type's own status.
         */
        private List<ListSubBean> list;

        public int getType() {
            return type;
        }

        public String getIdentifier() {
            return identifier;
        }

        public int getStatus() {
            return status;
        }

        public List<ListSubBean> getList() {
            return list;
        }

        public static class ListSubBean {
            private String identifier;
            private String name;
            private int status;

            public String getIdentifier() {
                return identifier;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
