package com.fentalor.stock.bean.market;

/** The IPO summary row of the HK market page; empty counts until loaded. */
public class IpoMarketPage {
    private IpoMarketCount data = new IpoMarketCount();

    public IpoMarketCount getData() {
        return data;
    }

    public void setData(IpoMarketCount data) {
        this.data = data != null ? data : new IpoMarketCount();
    }
}
