/*
 * Static entry points that take a KLineView draw state. As shown, isSupported returns false and
 * the other three methods have empty bodies.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import android.graphics.Rect;
import android.view.View;

import com.fentalor.stock.cryptos.KLineView;

import java.util.List;

public abstract class KLineDrawHelper {
    public static void applyOptions(KLineView.DrawState state, int index, boolean enabled) {
    }

    public static boolean isSupported(KLineView.DrawState state) {
        return false;
    }

    public static void drawMarkers(KLineView.DrawState state, List markers, int index) {
    }

    public static void drawOverlay(KLineView.DrawState state, View view, Rect rect) {
    }
}
