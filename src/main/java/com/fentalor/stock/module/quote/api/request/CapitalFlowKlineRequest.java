/*
 * A mutable request whose kline type, day offset, day count and code list are filled through
 * setters before it is sent; a field left unset keeps its default, null for the strings and list
 * and 0 for the numbers.
 */
package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Daily capital flow series of some codes: count days before the offset day (0 the latest).
 */
@Keep
public class CapitalFlowKlineRequest {
    private String ktype;
    private long offset;
    private int count;
    private List<String> codeList;

    public String getKtype() {
        return ktype;
    }

    public void setKtype(String ktype) {
        this.ktype = ktype;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getCodeList() {
        return codeList;
    }

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * also show in this request.
     */
    public void setCodeList(List<String> codeList) {
        this.codeList = codeList;
    }
}
