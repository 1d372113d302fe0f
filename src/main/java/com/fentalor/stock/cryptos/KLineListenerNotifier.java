/*
 * Groups static entry points that pair a KLineView.OnKLineListener with event details such as
 * clicks, layout, loaded nodes, selection, scale, text, range and scroll state. Each notify method
 * has an empty body and never calls the listener, and the class keeps no state between calls.
 */
package com.fentalor.stock.cryptos;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

public abstract class KLineListenerNotifier {
    /**
     * Returns false for every listener, including null, without reading it.
     */
    public static boolean shouldIntercept(KLineView.OnKLineListener listener) {
        return false;
    }

    public static void notifyViewClick(KLineView.OnKLineListener listener, View view, Rect selectArea) {
    }

    public static void notifyInitialized(KLineView.OnKLineListener listener) {
    }

    public static void notifyDataLoaded(KLineView.OnKLineListener listener, List<KLineNode> nodes, int loadedFrom) {
    }

    public static void notifyViewLayout(KLineView.OnKLineListener listener, View view, Rect selectArea, int left, int bottom) {
    }

    public static void notifyNodeSelected(KLineView.OnKLineListener listener, int index, KLineNode node) {
    }

    public static void notifyScale(KLineView.OnKLineListener listener, float scale, float offset) {
    }

    public static void notifyTextEvent(KLineView.OnKLineListener listener, String event) {
    }

    public static void notifyRangeChanged(KLineView.OnKLineListener listener, int start, int stop, int dataSize, boolean finished) {
    }

    public static void notifyScrollState(KLineView.OnKLineListener listener, int oldState, boolean finished) {
    }
}
