package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/** The failed-recognition state, with a button that starts over. */
public class LoginActions extends ActionCallback {

    public LoginActions(ViewGroup parent, Runnable retry) {
        super(parent, R.layout.view_photo_error);
        view.findViewById(R.id.tv_retry).setOnClickListener(v -> retry.run());
    }
}
