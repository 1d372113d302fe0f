package com.fentalor.stock.cryptos;

import android.graphics.Rect;
import android.view.View;

import java.util.List;

/**
 * Static entry points that forward K-line view events to an OnKLineListener. The class is abstract
 * so it cannot be instantiated.
 */
public abstract class KLineListenerNotifier {
    /**
     * Always returns false whatever listener is passed, a null one included.
     */
    public static boolean shouldIntercept(KLineView.OnKLineListener listener) {
        return false;
    }

    public static void notifyViewClick(KLineView.OnKLineListener listener, View viewThis, Rect selectAreaRect) {
    }

    public static void notifyInitialized(KLineView.OnKLineListener listener) {
    }

    public static void notifyDataLoaded(KLineView.OnKLineListener listener, List<KLineNode> xLoaded, int loadedFrom) {
    }

    public static void notifyViewLayout(KLineView.OnKLineListener listener, View viewThis, Rect selectAreaRect, int mLThis, int mBThis) {
    }

    public static void notifyNodeSelected(KLineView.OnKLineListener listener, int xSelectedNodeIndex, KLineNode xSelectedNode) {
    }

    public static void notifyScale(KLineView.OnKLineListener listener, float xScaleRadio, float xScaleOffset) {
    }

    public static void notifyTextEvent(KLineView.OnKLineListener listener, String event) {
    }

    /**
     * The start and stop indexes are passed through unchecked against dataSize.
     */
    public static void notifyRangeChanged(KLineView.OnKLineListener listener, int mStartNodeIndex, int mStopNodeIndex, int dataSize, boolean isRangeChangeFinished) {
    }

    public static void notifyScrollState(KLineView.OnKLineListener listener, int oldScrollState, boolean isRangeChangeFinished) {
    }
}
