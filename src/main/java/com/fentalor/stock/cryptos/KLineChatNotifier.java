/*
 * Offers two static hooks that take a chat listener with either price values or a node index; both
 * bodies are empty, so nothing reaches the listener.
 */
package com.fentalor.stock.cryptos;

public abstract class KLineChatNotifier {
    public static void notifyChatPrice(KLineView.IKlineChatListener listener, double open, double close, double valueRatio) {
    }

    public static void notifyChatIndex(KLineView.IKlineChatListener listener, int nodeIndex) {
    }
}
