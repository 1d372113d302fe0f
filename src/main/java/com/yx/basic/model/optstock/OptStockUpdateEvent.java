package com.yx.basic.model.optstock;

/**
 * Posted on the RxBus when the watch list (groups or their stocks) changed.
 */
public class OptStockUpdateEvent {
}
