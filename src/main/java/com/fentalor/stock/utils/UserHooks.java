/*
 * Static hook points that take a UserUtil.TradePwdCallback and return fixed answers. isBlocked
 * gives false, and the other five boolean queries give true. onStart, onDialogShow, onResponse and
 * onError have empty bodies. onDialogCreated, onFailed and onLoginResponse forward to
 * onDialogShow, onError and onResponse, so any body added to those three also runs for the
 * forwarding methods.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

public abstract class UserHooks {

    public static boolean isEnabled(UserUtil.TradePwdCallback callback) {
        return true;
    }

    public static boolean isAllowed(UserUtil.TradePwdCallback callback) {
        return true;
    }

    public static boolean isBlocked(UserUtil.TradePwdCallback callback) {
        return false;
    }

    public static void onStart(UserUtil.TradePwdCallback callback) {
    }

    public static void onDialogShow(UserUtil.TradePwdCallback callback, YXDialog dialog) {
    }

    public static void onResponse(UserUtil.TradePwdCallback callback, BaseResponse result) {
    }

    public static void onError(UserUtil.TradePwdCallback callback, int code, String msg) {

    }

    public static boolean isCancelable(UserUtil.TradePwdCallback callback) {
        return true;
    }

    public static boolean isShowLoading(UserUtil.TradePwdCallback callback) {
        return true;
    }

    public static boolean isAutoDismiss(UserUtil.TradePwdCallback callback) {
        return true;
    }

    public static void onDialogCreated(UserUtil.TradePwdCallback callback, YXDialog dialog) {
        onDialogShow(callback, dialog);
    }

    public static void onFailed(UserUtil.TradePwdCallback callback, int code, String msg) {
        onError(callback, code, msg);
    }

    public static void onLoginResponse(UserUtil.TradePwdCallback callback, BaseResponse result) {
        onResponse(callback, result);
    }
}
