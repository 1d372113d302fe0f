package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/** No stock was found in the picture; the button picks another one. */
public class EmptyStateView extends ActionCallback {

    public EmptyStateView(ViewGroup parent, Runnable retry) {
        super(parent, R.layout.view_photo_empty);
        view.findViewById(R.id.tv_retry).setOnClickListener(v -> retry.run());
    }
}
