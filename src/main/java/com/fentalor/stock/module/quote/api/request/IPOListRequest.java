package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;

/**
 * Body of the IPO list call: the exchange (or secu id) to list and which IPOs: status 0 open for
 * subscription, 1 waiting to list.
 */
@Keep
public class IPOListRequest {
    private String exchangeType;
    private int status;

    public IPOListRequest(String exchangeType, int status) {
        this.exchangeType = exchangeType;
        this.status = status;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public int getStatus() {
        return status;
    }
}
