/*
 * Callback interface that delivers one integer through onValueChanged.
 */
package com.fentalor.stock.views;

public interface ValueChangeListener {
    void onValueChanged(int value);

}
