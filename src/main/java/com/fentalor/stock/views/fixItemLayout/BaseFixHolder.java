package com.fentalor.stock.views.fixItemLayout;

import android.view.View;

/** One row of a {@link FixItemLayout}. */
public class BaseFixHolder {
    public final View itemView;

    public BaseFixHolder(View itemView) {
        this.itemView = itemView;
    }
}
