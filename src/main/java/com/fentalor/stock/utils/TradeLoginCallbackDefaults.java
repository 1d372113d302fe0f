package com.fentalor.stock.utils;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * The usual answers of a {@link UserUtil.TradeLoginCallback}, for callbacks that only care about
 * onSuccess: show the loading dialog and the error tip, let the password dialog be cancelled, and
 * take no extra action on the dialog, a failure or the response.
 */
public final class TradeLoginCallbackDefaults {
    private TradeLoginCallbackDefaults() {
    }

    public static boolean showLoading(UserUtil.TradeLoginCallback callback) {
        return true;
    }

    public static boolean showErrorTip(UserUtil.TradeLoginCallback callback) {
        return true;
    }

    public static boolean cancelable(UserUtil.TradeLoginCallback callback) {
        return true;
    }

    public static void onDialogShow(UserUtil.TradeLoginCallback callback, YXDialog dialog) {
    }

    public static void onFailed(UserUtil.TradeLoginCallback callback, int code, String message) {
    }

    public static void onResponse(UserUtil.TradeLoginCallback callback, BaseResponse response) {
    }
}
