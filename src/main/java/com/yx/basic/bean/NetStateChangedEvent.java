package com.yx.basic.bean;

/**
 * Posted on the RxBus when the network comes or goes.
 */
public class NetStateChangedEvent {

    private final boolean available;

    public NetStateChangedEvent(boolean available) {
        this.available = available;
    }

    /** Whether a network is connected now. */
    public boolean isAvailable() {
        return available;
    }
}
