package com.fentalor.stock.module.information.views;

import android.text.TextUtils;
import android.widget.TextView;

/** Text view helpers of the news lists. */
public final class LoginActions {

    private LoginActions() {
    }

    /** Shows at most maxLines lines, ending the last one with an ellipsis. */
    public static void applyLineLimit(TextView textView, int maxLines) {
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
