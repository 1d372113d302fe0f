package com.fentalor.stock.module.trade.hold.view;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

/** Shows a value that is missing or unchanged in the flat (neither up nor down) colour. */
public final class GrayTextHelper {
    private GrayTextHelper() {
    }

    public static void setGray(TextView view) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.flat));
    }
}
