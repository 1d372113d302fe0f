/*
 * Both static methods have empty bodies, so calling them has no effect.
 */
package com.fentalor.stock.views;

public abstract class NotificationBarUtil {
    public static void showBar(NotificationBar.MarqueeListener marqueeListener, Object item, int position) {
    }

    public static void hideBar(NotificationBar.MarqueeListener marqueeListener, Object item, int position) {
    }


}
