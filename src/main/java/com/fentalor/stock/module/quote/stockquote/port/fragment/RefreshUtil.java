/*
 * Static lifecycle hooks for a Refreshable: needsRefresh always returns false, and the show and
 * hide hooks take no action.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

public abstract class RefreshUtil {

    public static boolean needsRefresh(Refreshable refreshable) {
        return false;
    }

    public static void refreshOnShow(Refreshable refreshable) {

    }

    public static void refreshOnHide(Refreshable refreshable) {

    }
}
