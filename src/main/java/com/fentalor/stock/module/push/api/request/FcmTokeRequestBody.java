/*
 * Holds the trade account ID and device push token, sent together as one request body; both are
 * set once in the constructor and are only read afterwards.
 */
package com.fentalor.stock.module.push.api.request;

/** Registers a device's push token for a trade account. */
public class FcmTokeRequestBody {

    private final String tradeAccountId;
    private final String deviceToken;

    public FcmTokeRequestBody(String tradeAccountId, String deviceToken) {
        this.tradeAccountId = tradeAccountId;
        this.deviceToken = deviceToken;
    }

    public String getTradeAccountId() {
        return tradeAccountId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
