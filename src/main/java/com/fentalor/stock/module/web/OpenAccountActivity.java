package com.fentalor.stock.module.web;

import android.content.Context;

import com.yx.basic.common.HttpDomainPath;

/** The account opening pages. */
public class OpenAccountActivity extends CommonWebViewActivity {

    private static void open(Context context, String path) {
        if (context == null) {
            return;
        }
        context.startActivity(createIntent(context, "", HttpDomainPath.buildWebUrl(path), true)
                .setClass(context, OpenAccountActivity.class));
    }

    /** Opens a securities account. */
    public static void start(Context context) {
        open(context, "/acct/open-account-hk/apply.html#/");
    }

    /** Adds an account type (short selling, options) to an open account. */
    public static void startWithType(Context context) {
        open(context, "/acct/open-account-hk/apply.html#/account-type");
    }

    /** Opens the daily margin account. */
    public static void startDailyMarginOpen(Context context) {
        open(context, "/acct/open-account-hk/apply.html#/daily-margin");
    }
}
