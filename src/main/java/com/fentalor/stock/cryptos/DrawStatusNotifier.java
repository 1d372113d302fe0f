/*
 * Offers one static hook that takes a draw-status listener and a text; its body does not act on
 * either argument.
 */
package com.fentalor.stock.cryptos;

public abstract class DrawStatusNotifier {
    public static void notifyDrawStatus(KLineView.OnDrawStatusChangeListener listener, String text) {
    }
}
