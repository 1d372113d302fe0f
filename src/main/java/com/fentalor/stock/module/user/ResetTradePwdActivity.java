/*
 * Resets the trade password through a two-step PIN entry. The first completed entry is stored, the
 * grid is cleared, and the second completed entry is compared with it. Matching entries are
 * RSA-encrypted and sent with the phone captcha taken from the intent. A mismatch, a request error
 * or most failure replies return to step 1 with an empty grid. The step field drives both the
 * input handling and the label text, so each reset of it is followed by updateStepText, and
 * leaving through the title bar or the back key first asks for confirmation.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ResetTradePwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class ResetTradePwdActivity extends BaseActivity {
    private GridPasswordView passwordView;
    /**
     * 1 while entering the new password and 2 while confirming it; it stays 2 while a submit is in
     * flight.
     */
    private int step = 1;
    private TextView stepText;
    private String firstPassword;
    private String confirmPassword;
    private UserLoader userLoader = new UserLoader();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_trade_pwd);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        stepText = findViewById(R.id.step_tv);
        passwordView = findViewById(R.id.grid_password_view);

        titleBar.getLeftView().setOnClickListener(this::confirmGiveUp);

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onInputFinished(String password) {
                if (step == 1) {
                    firstPassword = password;
                    step = 2;
                    // Cleared so the same grid takes the confirmation entry.
                    passwordView.clearPassword();
                } else if (step == 2) {
                    confirmPassword = password;
                    submitNewPassword();
                }

                // Runs after either branch, so the label switches to the confirm prompt right
                // after the first entry.
                updateStepText();
            }
        });
    }

    private void confirmGiveUp(View v) {
        Tip.showTopDialog(this,
                getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes),
                this::finish,
                getString(R.string.no),
                null);
    }

    private void updateStepText() {
        if (step == 1) {
            stepText.setText(R.string.new_trade_password);
        } else if (step == 2) {
            stepText.setText(R.string.confirm_new_trade_password);
        }
    }

    private void submitNewPassword() {
        // On a mismatch nothing is sent; the dialog's button calls resetStep to start over.
        if (!TextUtils.equals(firstPassword, confirmPassword)) {
            Tip.showDialogWithButton(this,
                    getString(R.string.twise_password_no_match),
                    this::resetStep,
                    getString(R.string.trade_pwd_input_again));
            return;
        }

        ResetTradePwdRequestBody body = new ResetTradePwdRequestBody();
        body.setNewTraderPwd(RsaUtil.encrypt(firstPassword));
        body.setPhoneCaptcha(getIntent().getStringExtra("key_phone_captcha"));
        userLoader.resetTradePwd(body)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A request error starts over from step 1 with an empty grid.
                        step = 1;
                        passwordView.clearPassword();
                        updateStepText();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // A new trade password turns off the account's biometric lock before
                            // the screen reports RESULT_OK.
                            SecureManager.INSTANCE.setAccountBiometricLockEnabled(false);
                            Tip.showCopiedToast(R.string.reset_trade_pwd_success);
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.getCode() == 300202){
                            // For code 300202 the dialog's button returns result 301 and closes
                            // the screen, instead of restarting input here.
                            Tip.showDialogWithButton(ResetTradePwdActivity.this,
                                    response.getMsg(),
                                    this::finishWithSuccess,
                                    getString(R.string.retry_verify));
                        }else  {
                            Tip.showErrorToast(response.getMsg());
                            step = 1;
                            passwordView.clearPassword();
                            updateStepText();
                        }
                    }

                    private void finishWithSuccess() {
                        setResult(301);
                        finish();
                    }
                });
    }

    private void resetStep() {
        step = 1;
        passwordView.clearPassword();
        updateStepText();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the same give-up prompt as the title bar; only choosing yes leaves,
        // through super.onBackPressed.
        Tip.showTopDialog(this,
                getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes),
                this::exitWithoutConfirm,
                getString(R.string.no),
                null);
    }

    private void exitWithoutConfirm() {
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posted to the view's queue so focus is requested after the window has regained
            // focus, and again each time focus returns.
            passwordView.post(this::focusPasswordInput);
        }
    }

    private void focusPasswordInput() {
        passwordView.forceInputViewGetFocus();
    }
}
