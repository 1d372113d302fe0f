package com.fentalor.stock.module.quote.stockquote.views;

import android.view.View;

import com.yx.quote.domainmodel.model.constant.GreyType;

/** The second grey-market source (FUTU) publishes no order book: views that show one hide for it. */
public final class GreyUtils {
    private GreyUtils() {
    }

    public static void applyGreyType(View view, int type) {
        if (view == null) return;
        view.setVisibility(type == GreyType.FUTU ? View.GONE : View.VISIBLE);
    }
}
