package com.yx.basic.bean;

/**
 * Posted on the RxBus to switch the trade account page; isCryptos picks the crypto account.
 */
public class SwitchTradeAccountEvent {

    private final boolean isCryptos;

    public SwitchTradeAccountEvent() {
        this(false);
    }

    public SwitchTradeAccountEvent(boolean isCryptos) {
        this.isCryptos = isCryptos;
    }

    public boolean isCryptos() {
        return isCryptos;
    }
}
