package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

import format.BrokerManager;

/**
 * The broker name list and its version; the list is sent only when newer than the version asked.
 */
public class BrokerReleaseListResponse {
    private int version;
    private List<BrokerManager.BrokerInfo> brokerList;

    public int getVersion() { return version; }

    public List<BrokerManager.BrokerInfo> getBrokerList() { return brokerList; }
}
