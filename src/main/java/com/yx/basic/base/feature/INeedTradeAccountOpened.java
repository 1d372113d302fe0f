package com.yx.basic.base.feature;

/**
 * Marks a screen that needs an opened trade account.
 */
public interface INeedTradeAccountOpened {
}
