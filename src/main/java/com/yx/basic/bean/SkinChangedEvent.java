package com.yx.basic.bean;

/**
 * Posted on the RxBus when the skin is switched; mode is the skin mode saved by SkinUtil.
 */
public class SkinChangedEvent {

    private final int mode;

    public SkinChangedEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
