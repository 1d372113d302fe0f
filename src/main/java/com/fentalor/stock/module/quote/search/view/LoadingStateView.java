package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/** A spinner while a picture is being recognised. */
public class LoadingStateView extends ActionCallback {

    public LoadingStateView(ViewGroup parent) {
        super(parent, R.layout.view_photo_loading);
    }
}
