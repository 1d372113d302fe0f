/*
 * Holds one page of statement records: the page number, a total count and the items of the page.
 * Each item carries its id, date, type, storage kind and file URL, plus a titleBar flag that is
 * declared transient and is assigned only through setTitleBar.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** A page of statements. */
@Keep
public class EndOrderRecordResp {
    private int pageNum;
    /**
     * The total is stored as given and does not depend on the size of list.
     */
    private int total;
    private List<EndOrderRecordItem> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<EndOrderRecordItem> getList() {
        return list;
    }

    public void setList(List<EndOrderRecordItem> list) {
        this.list = list;
    }

    /** A statement (statementType 1 daily, else monthly) of statementDate; isTitleBar marks the first of its month (set on the device). */
    @Keep
    public static class EndOrderRecordItem {
        private String id;
        private String statementDate;
        private int statementType;
        /**
         * pathType and cosUrl have getters but no setters, so other code can read them but cannot
         * assign them through this class.
         */
        private String pathType;
        private String cosUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatementDate() {
            return statementDate;
        }

        public void setStatementDate(String statementDate) {
            this.statementDate = statementDate;
        }

        public int getStatementType() {
            return statementType;
        }

        public void setStatementType(int statementType) {
            this.statementType = statementType;
        }

        /** Where the file is kept: "1" COS (cosUrl), "2" the statement server. */
        public String getPathType() {
            return pathType;
        }

        public String getCosUrl() {
            return cosUrl;
        }

        /**
         * Declared transient, so Java serialization and serializers that skip transient fields
         * leave it out; it stays false until setTitleBar(true) is called.
         */
        private transient boolean titleBar;

        public boolean isTitleBar() {
            return titleBar;
        }

        public void setTitleBar(boolean titleBar) {
            this.titleBar = titleBar;
        }
    }
}
