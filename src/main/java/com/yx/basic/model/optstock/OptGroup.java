package com.yx.basic.model.optstock;

import androidx.annotation.Keep;

import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A watch-list group: its id (0 all, 1 HK, 2 US, 3 A-shares, 4 holdings, 5 recent trades,
 * 6 US options, 8 funds, 10 and up the user's own), its name and its stocks.
 */
@Keep
public class OptGroup {
    private int id;
    private String name;
    private List<Stock> stocks = new ArrayList<>();

    public OptGroup() {
    }

    public OptGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Stock> getStocks() {
        if (stocks == null) {
            stocks = new ArrayList<>();
        }
        return stocks;
    }
}
