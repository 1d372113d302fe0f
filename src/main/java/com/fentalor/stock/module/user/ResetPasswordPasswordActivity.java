/*
 * Collects the new login password on the last step of a password reset and sends the reset
 * request. The set button stays disabled until the input passes a length check and a character-mix
 * pattern. Captcha, area code and phone come from the key_register_info bundle, and the org flag
 * comes from the intent. submit RSA-encrypts the phone and password before calling the loader. On
 * success the stored user info is cleared and a dialog offers to log in again or cancel, and
 * either choice sets this screen's result and finishes it.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ResetLoginPwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class ResetPasswordPasswordActivity extends BaseActivity {
    /**
     * Filled from the register-info bundle in onCreate; each stays null when the intent carries no
     * bundle.
     */
    private String captcha, areaCode, phone, email;
    private UserLoader userLoader = new UserLoader();
    private TextView regularTipView;
    private AuthInputView passwordInput;
    private int resetPwdType;
    private static final String KEY_ORG_RESET_PWD = "KEY_ORG_RESET_PWD_TYPE";
    private boolean isOrg = false;
    /**
     * Zero until the first onStop, so the first onStart sees an elapsed time far above two minutes
     * and clears the still-empty field.
     */
    private long lastStopTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_password);
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        Bundle registerInfo = getIntent().getBundleExtra("key_register_info");
        if (registerInfo != null) {
            captcha = registerInfo.getString("key_captcha");
            areaCode = registerInfo.getString("key_area_code");
            phone = registerInfo.getString("key_phone");
            email = registerInfo.getString("key_email");
            resetPwdType=registerInfo.getInt(KEY_ORG_RESET_PWD,1);
        }
        // Runs before onStart, which relies on passwordInput having been found here.
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        // clear the password after the screen was away for more than two minutes
        if (System.currentTimeMillis() - lastStopTime > 2 * 60 * 1000) {
            passwordInput.getEditText().setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        lastStopTime = System.currentTimeMillis();
    }

    private void initViews() {
        passwordInput = findViewById(R.id.password_et);
        Button setButton = findViewById(R.id.set_btn);
        regularTipView = findViewById(R.id.regular_tip_tv);
        // Validation reruns after every edit, so the button state follows the current text.
        passwordInput.setAfterTextChangeListener(editable -> updatePasswordState(setButton, editable));
        setButton.setOnClickListener(this::onSubmitClick);
    }

    private void updatePasswordState(Button setButton, Editable editable) {
        String password = passwordInput.getInputString();
        // Length is checked first, so a short input shows the length hint rather than the
        // composition hint; e.g. "abc12" stops here.
        if (password.length() < 8) {
            regularTipView.setText(R.string.password_regular_length);
            regularTipView.setVisibility(View.VISIBLE);
            setButton.setEnabled(false);
            return;
        }
        // Rejects input made only of digits, only of lowercase letters, only of uppercase letters,
        // or only of other characters; e.g. "abcdefgh" fails here while "abcd1234" passes.
        if (!password.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)(?!([^(0-9a-zA-Z)]|[\\\\(\\\\)])+$)([^(0-9a-zA-Z)]|[\\\\(\\\\)]|[a-z]|[A-Z]|[0-9]){6,}$")){
            regularTipView.setText(R.string.password_regular_group);
            regularTipView.setVisibility(View.VISIBLE);
            setButton.setEnabled(false);
            return;
        }
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so views below it don't
        // shift when it hides.
        regularTipView.setVisibility(View.INVISIBLE);
        setButton.setEnabled(true);
    }

    private void onSubmitClick(View v) {
        submit();
    }

    private void submit() {
        String password = passwordInput.getInputString();
        ResetLoginPwdRequestBody body = new ResetLoginPwdRequestBody();
        body.setAreaCode(areaCode);
        body.setPhoneCaptcha(captcha);
        body.setPhoneNumber(RsaUtil.encrypt(phone));
        body.setPassword(RsaUtil.encrypt(password));
        // userType is 1 when the intent flagged an org account, otherwise 0.
        body.setUserType(isOrg ? 1 : 0);
        // Only onNext is overridden here; a failed request falls to ResponseObserver's own
        // handling.
        userLoader.resetLoginPwd(body)
                .compose(new WithLoading<>(ResetPasswordPasswordActivity.this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            // The old session's user info is dropped once the password has
                            // changed, and the area code is saved under the history key.
                            SingleManager.getUserInfo().clearUserInfo();
                            SettingsPrefs.getPrefs().saveString("key_user_history_area_code",areaCode);
                            // Both buttons end this screen: re-login goes through startLogin and
                            // cancel goes through finishWithCancel.
                            Tip.showBasicDialog(ResetPasswordPasswordActivity.this,
                                    "", getString(R.string.reset_login_password_success),
                                    getString(R.string.re_login),
                                    this::startLogin,
                                    getString(R.string.cancel),
                                    this::finishWithCancel,
                                    false);
                        } else if (response.getCode() == 300305){
                            Tip.showErrorToast(response.getMsg());
                            // The 300305 code is handed back unchanged as the result code before
                            // this screen closes.
                            setResult(300305);
                            finish();
                        }else {
                            // Any other failure only shows the message and keeps the entered
                            // password, so the user can press set again.
                            Tip.showErrorToast(response.getMsg());
                        }
                    }

                    private void startLogin() {
                        Intent intent = new Intent(ResetPasswordPasswordActivity.this, LoginActivity.class);
                        // Whatever result the login screen returns is forwarded as this screen's
                        // result, and then this screen finishes.
                        startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {

                            activity.setResult(resultCode);
                            activity.finish();
                        });
                    }

                    private void finishWithCancel() {
                        // -100 marks that the reset succeeded but the user declined to log in
                        // again.
                        setResult(-100);
                        finish();
                    }
                });
    }
}
