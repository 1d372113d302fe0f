package com.fentalor.stock.module.quote.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** One state of a content area (loading, error, empty, result): show() puts its view in the area alone. */
public abstract class ActionCallback {

    protected final ViewGroup parent;
    protected final View view;

    protected ActionCallback(ViewGroup parent, int layout) {
        this.parent = parent;
        this.view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public void show() {
        parent.removeAllViews();
        parent.addView(view);
    }
}
