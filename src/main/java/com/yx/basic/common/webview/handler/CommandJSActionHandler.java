/*
 * Handles command actions sent from page JavaScript through one dispatch method, which switches on
 * the action name and either acts on the hosting YXWebView directly or delegates to helpers for
 * watchlist and user info work. Simple commands set a success flag or an error message and report
 * once at the end. Delegating cases return early because their helpers reply to JS themselves, the
 * user info refresh asynchronously. Unrecognised actions are reported as successful. One action is
 * forwarded to a static, externally assigned extension, which receives a proxy exposing the web
 * view's activity and the reply methods.
 */
package com.yx.basic.common.webview.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.yx.basic.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NetworkObserver;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.common.webview.handler.bean.JSTitleBarButton;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.utils.AppUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前端发送指令的JS方法处理，例如：关闭当前WebView...
 */
public class CommandJSActionHandler extends BaseJSActionHandler {

    /**
     * Extension point for actions the handler forwards rather than implements; the implementation
     * gets the raw action and params plus a proxy for replying.
     */
    public static abstract class CommandJSActionHandlerExt {

        protected abstract void onAction(String action, String params, CommandJSActionHandlerProxy proxy);
    }

    /**
     * Narrow facade over the handler that exposes only the hosting activity and the JS reply
     * methods to an extension.
     */
    public static final class CommandJSActionHandlerProxy {

        private final CommandJSActionHandler handler;

        CommandJSActionHandlerProxy(CommandJSActionHandler handler) {
            this.handler = handler;
        }

        public BaseActivity getActivity() {
            // Looked up through the web view on each call rather than cached.
            return handler.mWebView.getActivity();
        }

        public void notifyErrorToJs(String action, Object errorMsg) {
            handler.notifyErrorToJs(action, errorMsg);
        }

        public void notifySuccessToJs(String action, String value) {
            handler.notifySuccessToJs(action, value);
        }

        public void notifyErrorToJs(String action, int code, String value) {
            handler.notifyErrorToJs(action, code, value);
        }
    }

    /**
     * One proxy per handler instance, reused for every forwarded action.
     */
    private CommandJSActionHandlerProxy proxy = new CommandJSActionHandlerProxy(this);

    @Keep
    public CommandJSActionHandler(YXWebView webView) {
        super(webView);
    }

    /**
     * 将参数中的股票加入自选列表
     */
    private void addOptStock(String action, String params) {
        // Both stockMarket and stockCode are required, and getString throws JSONException if
        // either is missing, which the catch reports as an error; type1 to type3 use optInt, so
        // absent values become 0.
        try {
            JSONObject jsonObject = new JSONObject(params);
            Stock stock = Stock.newStock(jsonObject.getString("stockMarket"),
                    jsonObject.getString("stockCode"));
            stock.setType1(jsonObject.optInt("type1"));
            stock.setType2(jsonObject.optInt("type2"));
            stock.setType3(jsonObject.optInt("type3"));
            final OptStockManager manager = SingleManager.getOptStockManager();
            // Checks run in order: an already listed stock gives code -2 before the capacity
            // check, so a full list still reports -2 for a duplicate, and only a new stock on a
            // full list gets -3.
            if (manager.isOptStock(stock)) {
                notifyErrorToJs(action, -2, "股票已经在自选列表");
            } else if (manager.optStockisFull()) {
                notifyErrorToJs(action, -3, "自选股数量达上线");
            } else {
                // Added to GROUP_ALL only, and the success reply is sent after the add call
                // returns.
                manager.addStock(OptStockManager.GROUP_ALL, stock);
                notifySuccessToJs(action, "success");
            }
        } catch (JSONException e) {
            notifyErrorToJs(action, e.toString());
        }
    }


    private void checkOptStock(final String action, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Stock stock = Stock.newStock(jsonObject.getString("stockMarket"),
                    jsonObject.getString("stockCode"));
            final OptStockManager manager = SingleManager.getOptStockManager();

            final JSONObject jsonSuccessSwitch = new JSONObject();
            // This inner catch covers only building the reply object; a parse error on params
            // falls through to the outer catch.
            try {
                // The boolean is stored as the string "true" or "false" rather than a JSON
                // boolean, e.g. {"isOptStock":"true"}.
                jsonSuccessSwitch.put("isOptStock", String.valueOf(manager.isOptStock(stock)));
                notifySuccessToJs(action, jsonSuccessSwitch);
            } catch (JSONException e) {
                YXLog.i(TAG, e.toString());
                notifyErrorToJs(action, e.getLocalizedMessage());
            }

        } catch (JSONException e) {
            notifyErrorToJs(action, e.toString());
        }
    }

    private void refreshUserInfo(final String actionEvent) {
        // When not logged in it only logs and returns, so JS receives no reply at all for this
        // action.
        if (!SingleManager.getUserInfo().isLogin()) {
            YXLog.w(TAG, "未登录不能刷新用户信息");
            return;
        }
        // The reply is sent later from the observer callbacks, which is why the dispatcher returns
        // without notifying.
        new UserLoader().getUserInfoAggregation().subscribe(new NetworkObserver<BaseResponse<UserInfoResponse>>("") {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                YXLog.e(TAG, "刷新用户信息失败: " + e.getMessage());
                // Both this path and a non-success response reply through notifySuccessToJs; only
                // the value tells them apart, being "success" on the saved path and the error
                // message otherwise.
                notifySuccessToJs(actionEvent, e.getMessage());
            }

            @Override
            public void onNext(BaseResponse<UserInfoResponse> response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    // The fresh user info is saved before JS is told about it.
                    SingleManager.getUserInfo().saveUserInfo(response.getData());
                    notifySuccessToJs(actionEvent, "success");
                } else {
                    YXLog.e(TAG, "刷新用户信息失败：errorCode=" + response.getCode() + ", error msg=" + response.getMsg());
                    notifySuccessToJs(actionEvent, response.getMsg());
                }
            }
        });
    }

    private void removeOptStock(String action, String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Stock stock = Stock.newStock(jsonObject.getString("stockMarket"),
                    jsonObject.getString("stockCode"));
            final OptStockManager manager = SingleManager.getOptStockManager();
            // Removes from GROUP_ALL only when isOptStock reports the stock as listed; otherwise
            // code -2 is returned and the list is unchanged.
            if (manager.isOptStock(stock)) {
                manager.removeStock(OptStockManager.GROUP_ALL, stock);
                notifySuccessToJs(action, "success");
            } else {
                notifyErrorToJs(action, -2, "股票不在自选列表");
            }
        } catch (JSONException e) {
            notifyErrorToJs(action, e.toString());
        }
    }

    /**
     * Each reporting case either sets success or fills errorMsg, and the single report after the
     * switch sends "success" or errorMsg; cases that return early must reply themselves. errorMsg
     * stays empty when a case records no message.
     */
    @Override
    public void handlerAction(String action, String params) {

        boolean success = false;
        String errorMsg = "";
        // A switch on a String throws NullPointerException if action is null.
        switch (action) {
            case "command_close_webview":
                mWebView.closeWebView();
                success = true;
                break;

            case "command_hide_titlebar":
                mWebView.setTitleBarVisible(false);
                success = true;
                break;

            case "command_show_titlebar":
                mWebView.setTitleBarVisible(true);
                success = true;
                break;

            case "command_go_back":
                mWebView.goHistoryBack();
                success = true;
                break;

            case "command_set_title":
                // Params must be a JSON object with a title string; any parse error leaves success
                // false and reports the exception message.
                try {
                    JSONObject json = new JSONObject(params);
                    String title = json.getString("title");
                    mWebView.setTitle(title);
                    success = true;
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    errorMsg = e.getMessage();
                }
                break;

            case "command_nfc_settings":
                try {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    // resolveActivity guards devices with no NFC settings screen, where
                    // startActivity would otherwise throw ActivityNotFoundException.
                    if (intent.resolveActivity(mWebView.getActivity().getPackageManager()) != null) {
                        mWebView.getActivity().startActivity(intent);
                        success = true;
                    } else {
                        errorMsg = "Not support NFC settings";
                        YXLog.e(TAG, errorMsg);
                    }
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                }
                break;

            case "command_token_failure":
                // Clears the stored user, shows the illegal-token toast, flags the token as
                // illegal, then opens the main_optstocks page from the top activity, and only then
                // reports success.
                SingleManager.getUserInfo().clearUserInfo();
                SingleManager.getTipTools().toast(BaseApplication.get().getString(R.string.basic_illegal_token));
                BaseApplication.get().setTokenIllegal(true);
                SingleManager.getGotoNativeTools().startActivity(BaseApplication.getTopActivity(),
                        SingleManager.getGotoNativeTools().createUrl("main_optstocks"));
                success = true;
                break;

            // These helpers send their own replies, the refresh one possibly later or not at all
            // when logged out, so return skips the shared report below and avoids a second reply.
            case "command_add_optional_stock":
                this.addOptStock(action, params);
                return;

            case "command_remove_optional_stock":
                this.removeOptStock(action, params);
                return;

            case "command_check_optional_stock":
                this.checkOptStock(action, params);
                return;


            case "command_refresh_user_info":
                this.refreshUserInfo(action);
                return;

            case "command_open_notification":
                AppUtils.gotoNotificationSetting(mWebView.getActivity());
                success = true;
                break;

            case "command_enable_pull_refresh":
                try {
                    JSONObject json = new JSONObject(params);
                    boolean enable = json.getBoolean("enable");
                    mWebView.enablePullRefresh(enable);
                    success = true;
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    errorMsg = e.getMessage();
                }
                break;

            case "command_set_titlebar_button":
                try {
                    // Params are parsed with Gson into a JSTitleBarButton and applied only if
                    // isValid() accepts them; otherwise the error is "params is invalid!".
                    JSTitleBarButton jsTitleBarButton = SingleManager.getGson().fromJson(params, JSTitleBarButton.class);
                    if (jsTitleBarButton.isValid()) {
                        mWebView.setTitleBarButton(jsTitleBarButton);
                        success = true;
                    } else {
                        errorMsg = "params is invalid!";
                    }
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    errorMsg = e.getMessage();
                }
                break;

            case "command_copy_to_pasteboard":
                try {
                    String content = new JSONObject(params).getString("content");
                    // Empty content is rejected, while a missing content key throws and reports
                    // the exception message instead.
                    if (!TextUtils.isEmpty(content)) {
                        ClipboardManager clipboard = (ClipboardManager)
                                mWebView.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is null; only the text is placed on the clipboard.
                        ClipData clip = ClipData.newPlainText(null, content);
                        clipboard.setPrimaryClip(clip);
                        success = true;
                    } else {
                        errorMsg = "content is empty!";
                    }
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                }
                break;

            case "command_otp_verify":
                // Success is reported right after onAction returns, so any reply the extension
                // sends through the proxy comes in addition to this one.
                handlerExt.onAction(action, params, proxy);
                success = true;
                break;

            case "command_set_screen_orientation":
                try {
                    JSONObject json = new JSONObject(params);
                    int orientation = json.getInt("orientation");
                    // orientation is read with getInt and passed unchanged to the web view, which
                    // interprets the value.
                    mWebView.setScreenOrientation(orientation);
                    success = true;
                } catch (Exception e) {
                    YXLog.e(TAG, e);
                    errorMsg = e.getMessage();
                }
                break;

            default:
                // Unknown actions are acknowledged with "success" rather than an error.
                success = true;
                break;
        }

        if (success) {
            notifySuccessToJs(action, "success");
        } else {
            notifyErrorToJs(action, errorMsg);
        }
    }

    /**
     * Static and shared by every handler instance; it must be assigned before an OTP verify
     * command arrives, since the dispatcher calls it directly.
     */
    public static CommandJSActionHandlerExt handlerExt;
}
