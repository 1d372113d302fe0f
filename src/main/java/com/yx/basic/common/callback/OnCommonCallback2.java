package com.yx.basic.common.callback;

/**
 * A callback with a value and its position.
 */
public interface OnCommonCallback2 {

    void onCalled(Object value, int position);
}
