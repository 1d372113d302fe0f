/*
 * Runs a three-step trade password change on one grid input: step 0 checks the old password, step
 * 1 takes the new one and step 2 confirms it. The input's completion callback stores the content
 * for the current step and either moves on or calls the server. The server callbacks then move
 * step forward or back and clear the input, and updateStepUi redraws the label after each change.
 * The old password kept from step 0 is sent, RSA-encrypted together with the new one, in the final
 * update request.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 修改交易密码界面
 */
public class ModifyTradePwdActivity extends BaseActivity {
    private TextView stepTv;
    private GridPasswordView passwordView;
    private TextView forgetPasswordTv;

    /**
     * Current step, 0 to 2. It starts at 0, the old-password check, because an int field defaults
     * to 0.
     */
    private int step;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_trade_pwd);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        stepTv = findViewById(R.id.step_tv);
        passwordView = findViewById(R.id.grid_password_view);
        forgetPasswordTv = findViewById(R.id.forget_password_tv);

        titleBar.getLeftView().setOnClickListener(this::showGiveUpDialog);
        forgetPasswordTv.setOnClickListener(this::onForgetPasswordClicked);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String content) {
            }

            @Override
            public void onCompleted(String content) {
                // updateStepUi runs below in every branch. At step 0 the check is asynchronous, so
                // the label keeps the old-password prompt until verifyTradePwd's callback sets
                // step 1.
                if (step == 0) {
                    oldPassword = content;
                    verifyTradePwd();
                } else if (step == 1) {
                    // The new password is only held here. It is compared with the confirmation in
                    // submitNewPassword, and a mismatch returns to step 1.
                    newPassword = content;
                    step = 2;
                    passwordView.clearPassword();
                } else if (step == 2) {
                    confirmPassword = content;
                    submitNewPassword();
                }
                updateStepUi();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window regains focus, for example after a dialog or another screen
            // closes, the input is focused again 200 ms later.
            passwordView.postDelayed(this::focusPasswordInput, 200);
        }
    }

    // region TIPs dialogs

    private void showGiveUpDialog(View view) {
        // Title bar back button: Yes finishes at once, and No passes no action.
        Tip.showTopDialog(this, getString(R.string.give_up_modify_trade_password),
                getString(R.string.yes), this::finish,
                getString(R.string.no), null);
    }
    // endregion

    // region methods

    private void submitNewPassword() {
        // TextUtils.equals treats two nulls as equal. On a match both passwords are RSA-encrypted;
        // on a mismatch a dialog appears whose button returns to step 1.
        if (TextUtils.equals(newPassword, confirmPassword)) {
            UpdateTradePwdRequestBody params = new UpdateTradePwdRequestBody();
            params.setTraderPwd(RsaUtil.encrypt(oldPassword));
            params.setNewTraderPwd(RsaUtil.encrypt(newPassword));
            userLoader.updateTradePwd2FA(params)
                    .compose(bindToLifecycle())
                    .compose(new WithLoading(this))
                    .subscribe(new ResponseObserver<BaseResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A network error or a non-success reply sends the user back to
                            // entering a new password, while the verified old password stays
                            // stored.
                            step = 1;
                            passwordView.clearPassword();
                            updateStepUi();
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            super.onNext(response);
                            if (response.isSuccess()) {
                                // After a successful change the account biometric lock is switched
                                // off, then RESULT_OK goes back to the caller.
                                SecureManager.INSTANCE.setAccountBiometricLockEnabled(false);
                                Tip.showCopiedToast(R.string.modify_success);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Tip.showErrorToast(response.getMsg());
                                step = 1;
                                passwordView.clearPassword();
                                updateStepUi();
                            }
                        }
                    });
        } else {
            Tip.showDialogWithButton(this, getString(R.string.twise_password_no_match),
                    this::resetToNewPassword, getString(R.string.trade_pwd_input_again));
        }
    }

    private void verifyTradePwd() {
        // Only the encrypted old password is sent, and the reply code decides what happens next.
        userLoader.checkTradePwd2FA(RsaUtil.encrypt(oldPassword))
                .compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        passwordView.clearPassword();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // Code 0 moves to step 1. 301003 offers finding the password or retrying,
                        // 600006 offers finding the password or closing, and any other code shows
                        // the message.
                        switch (response.getCode()) {
                            case 0:
                                step = 1;
                                updateStepUi();
                                break;
                            case 301003:
                                Tip.showTopDialog(ModifyTradePwdActivity.this, response.getMsg(),
                                        getString(R.string.find_password),
                                        ModifyTradePwdActivity.this::startIdentifyFromRetry,
                                        getString(R.string.trade_pwd_input_again),
                                        ModifyTradePwdActivity.this::clearPasswordForRetry);
                                break;
                            case 600006:
                                Tip.showTopDialog(ModifyTradePwdActivity.this, response.getMsg(),
                                        getString(R.string.find_password),
                                        ModifyTradePwdActivity.this::startIdentifyFromFindPassword,
                                        getString(R.string.close),
                                        ModifyTradePwdActivity.this::clearPasswordForClose);
                                break;
                            default:
                                Tip.showErrorToast(response.getMsg());
                                break;
                        }
                        // Runs after every code, so the input is empty both for entering the new
                        // password after success and for a retry after failure.
                        passwordView.clearPassword();
                    }
                });
    }

    private void startIdentifyFromFindPassword() {
        startIdentify();
    }

    private void startIdentifyFromRetry() {
        startIdentify();
    }

    private void clearPasswordForClose() {
        passwordView.clearPassword();
    }

    private void clearPasswordForRetry() {
        passwordView.clearPassword();
    }

    private void startIdentify() {
        // The callback is a static method reference that receives the activity to act on, so it
        // does not capture this instance.
        TradePwdIdentifyActivity.startForResult(this, false, ModifyTradePwdActivity::onIdentifyResult);
    }

    private static void onIdentifyResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        }
    }

    private void onForgetPasswordClicked(View view) {
        // The identify type is fetched first; IdentifyTypeObserver then opens the identify screen
        // with it.
        userLoader.getIdentifyType().compose(bindToLifecycle())
                .compose(new WithLoading(this))
                .subscribe(new IdentifyTypeObserver(this));
    }

    /**
     * Target of the mismatch dialog button: back to step 1 with an empty input, keeping the
     * verified old password.
     */
    private void resetToNewPassword() {
        step = 1;
        passwordView.clearPassword();
        updateStepUi();
    }

    private void focusPasswordInput() {
        passwordView.forceInputViewGetFocus();
    }

    /**
     * The forget-password link is visible only at step 0. A step outside 0 to 2 leaves the UI
     * unchanged.
     */
    private void updateStepUi() {
        if (step == 0) {
            stepTv.setText(R.string.verify_old_trade_password);
            forgetPasswordTv.setVisibility(View.VISIBLE);
        } else if (step == 1) {
            stepTv.setText(R.string.new_trade_password);
            forgetPasswordTv.setVisibility(View.INVISIBLE);
        } else if (step == 2) {
            stepTv.setText(R.string.confirm_new_trade_password);
            forgetPasswordTv.setVisibility(View.INVISIBLE);
        }
    }
    // endregion

    @Override
    public void onBackPressed() {
        // System back asks for confirmation, and only Yes leaves, through exitWithoutConfirm.
        Tip.showTopDialog(this, getString(R.string.give_up_modify_trade_password),
                getString(R.string.yes), this::exitWithoutConfirm,
                getString(R.string.no), null);
    }

    private void exitWithoutConfirm() {
        // Calls the superclass directly, because calling onBackPressed here would show this dialog
        // again.
        super.onBackPressed();
    }
}
