package com.yx.basic.bean;

/**
 * Event on the RxBus (see SingleManager.getRxBus()).
 */
public class DomainChangeEvent {
}
