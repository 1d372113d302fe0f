/*
 * Collects a trade password twice in a grid input and submits it only when both entries match. The
 * first completed entry is kept and the grid cleared for confirmation; a mismatched second entry
 * shows a dialog whose button resets to the first step. Submitting encrypts the confirmed
 * password; success marks the user as having a trade password and finishes with RESULT_OK, while a
 * failure response or error resets to the first step. Focus is forced into the grid shortly after
 * the window gains focus.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.SecurityUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class SetTradePwdActivity extends BaseActivity {

    private TextView stepView;
    private GridPasswordView passwordView;

    /**
     * True while waiting for the first entry, false while waiting for the confirmation.
     */
    private boolean firstInput = true;
    /**
     * Held only for comparison with the second entry; cleared to "" on every reset.
     */
    private String firstPassword;
    private String confirmedPassword;

    private UserLoader userLoader = new UserLoader();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetTradePwdActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_trade_pwd);
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posted with a 200 ms delay each time the window regains focus.
            passwordView.postDelayed(this::requestPasswordFocus, 200);
        }
    }

    private void initViews() {
        stepView = findViewById(R.id.step_tv);
        passwordView = findViewById(R.id.grid_password_view);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onPasswordChanged(String ps) {
            }

            @Override
            public void onPasswordCompleted(String password) {
                // The first completion switches the step label to confirmation and clears the grid
                // for the second entry.
                if (firstInput) {
                    firstInput = false;
                    firstPassword = password;
                    stepView.setText(R.string.confirm_trade_password);
                    passwordView.clearPassword();
                } else {
                    // TextUtils.equals also tolerates null values.
                    if (TextUtils.equals(firstPassword, password)) {
                        confirmedPassword = password;
                        submitTradePassword();
                    } else {
                        // The dialog's button runs resetInput, returning to the first step.
                        Tip.showDialogWithButton(
                                SetTradePwdActivity.this,
                                getString(R.string.twise_password_no_match),
                                this::resetInput,
                                getString(R.string.trade_pwd_input_again)
                        );
                    }
                }
            }

            // Restores the state and label to the first step so both entries are typed again.
            private void resetInput() {
                firstInput = true;
                firstPassword = "";
                stepView.setText(R.string.set_trade_password);
                passwordView.clearPassword();
            }

        });
    }

    private void requestPasswordFocus() {
        passwordView.forceInputViewGetFocus();
    }

    private void submitTradePassword() {
        SetTradePwdRequestBody body = new SetTradePwdRequestBody();
        // Only the encrypted confirmed password is sent.
        body.setAppTraderPwd(SecurityUtil.encrypt(confirmedPassword));
        userLoader.setTradePwd2FA(body)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            SingleManager.getUserInfo().setTradePassword(true);
                            Tip.showCopiedToast(R.string.set_trade_password_success);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            Tip.showErrorToast(response.getMsg());
                            // A rejected response resets to the first step, as resetInput does.
                            firstInput = true;
                            firstPassword = "";
                            stepView.setText(R.string.set_trade_password);
                            passwordView.clearPassword();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // A failed request resets the same way, so the user re-enters both
                        // passwords.
                        firstInput = true;
                        firstPassword = "";
                        stepView.setText(R.string.set_trade_password);
                        passwordView.clearPassword();
                    }
                });
    }


}
