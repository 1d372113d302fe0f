/*
 * A mutable body for the stock-picker query, filled through setters and sent as JSON. The market
 * and condition groups choose the stocks, sortKey and asc order them, and from and size choose the
 * page.
 */
package com.yx.basic.model.http.api.stock.picker.request;

import androidx.annotation.Keep;
import com.yx.basic.model.http.api.stock.picker.response.GroupsBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A stock-picker query: market, conditions, sort and page (justCount asks only for the count).
 */
@Keep
public class StockPickerQueryRequest {
    private String market;
    /**
     * This is typed ArrayList rather than List, so setGroups accepts only an ArrayList.
     */
    private ArrayList<GroupsBean> groups;
    private String sortKey;
    private boolean asc;
    /**
     * from and size are primitive ints, so both stay 0 until set.
     */
    private int from;
    private int size;
    private boolean justCount;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public ArrayList<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GroupsBean> groups) {
        this.groups = groups;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Named getAsc rather than isAsc, as getJustCount is below, despite the boolean type.
     */
    public boolean getAsc() {
        return asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean getJustCount() {
        return justCount;
    }

    public void setJustCount(boolean justCount) {
        this.justCount = justCount;
    }
}
