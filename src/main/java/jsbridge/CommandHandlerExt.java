/*
 * Answers a web page's command by showing the trade-password verification dialog over the proxy's
 * activity. It then sends the dialog's outcome back to the page under the same action name:
 * success with empty data, success with the response data as JSON, or an error code and message.
 */
package jsbridge;

import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.webview.handler.CommandJSActionHandler;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * The app's web command extension: "command_otp_verify" asks the user for the trade password
 * (one-time verification) and reports the result to the page.
 */
public class CommandHandlerExt extends CommandJSActionHandler.CommandJSActionHandlerExt {

    @Override
    protected void onAction(String action, String params, CommandJSActionHandler.CommandJSActionHandlerProxy proxy) {
        // A missing or finishing activity cannot host the dialog, so the command is dropped and
        // the page gets no reply at all.
        if (proxy.getActivity() == null || proxy.getActivity().isFinishing()) {
            return;
        }
        UserUtil.showSetTradePwd2FaDialog(proxy.getActivity(), new UserUtil.TradePwdCallback() {
            @Override
            public void onTradeLoginSuccess() {
                proxy.notifySuccessToJs(action, "");
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The response's data is serialised with the app's shared Gson, so the page
                // receives it as a JSON string.
                proxy.notifySuccessToJs(action, SingleManager.getGson().toJson(response.getData()));
            }

            @Override
            public void onFailed(int code, String msg) {
                proxy.notifyErrorToJs(action, code, msg);
            }

            @Override
            public boolean shouldShowErrorTip() {
                return true;
            }

            @Override
            public boolean showForgotPassword() {
                return true;
            }

            @Override
            public boolean supportsBiometric() {
                return false;
            }

            @Override
            public void onDialogShown(YXDialog yxDialog) {
            }
        });
    }
}
