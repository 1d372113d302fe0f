/*
 * Callback contract for any object that can reload its own data on request.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

public interface Refreshable {
    void refreshData();
}
