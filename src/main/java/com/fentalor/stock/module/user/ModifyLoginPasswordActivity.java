/*
 * Lets the user change their login password. The submit button is enabled only while all three
 * inputs are non-empty. On submit, the new password must equal the confirmation, then the old and
 * new passwords are encrypted and sent through UserLoader. On success the stored user info is
 * cleared and a dialog offers to log in again or close with result -100. lastStopTime, written in
 * onStop and read in onStart, wipes the fields after more than two minutes away. Both the
 * forgot-password screen and the login screen close this one when they return RESULT_OK or -100.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.SecurityUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.UpdateLoginPwdRequestBody;
import com.yx.basic.model.http.engine.base.BaseResponse;

import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ResponseObserver;

public class ModifyLoginPasswordActivity extends BaseActivity implements AuthInputView.AfterTextChangeListener {

    private AuthInputView oldPasswordView;
    private AuthInputView newPasswordView;

    private AuthInputView confirmPasswordView;
    private Button submitButton;

    /**
     * Wall-clock millis of the last onStop. It starts at 0, so the first onStart always sees a gap
     * over two minutes and clears the still-empty fields.
     */
    private long lastStopTime;

    /**
     * Result callback for the reset-password screen. RESULT_OK or -100 is passed to this screen's
     * caller and the screen closes; any other code, such as a cancel, leaves it open.
     */
    private static void handleActivityResult(BaseActivity a, int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK || resultCode == -100) {
            a.setResult(resultCode);
            a.finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_password);
        initViews();
    }



    @Override
    public void onStart() {
        super.onStart();
        //距上次离开页面超过2分钟，则清除密码
        if (System.currentTimeMillis() - lastStopTime > 2 * 60 * 1000) {
            oldPasswordView.getEditText().setText("");
            newPasswordView.getEditText().setText("");
            confirmPasswordView.getEditText().setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lastStopTime = System.currentTimeMillis();
    }

    private void initViews() {
        oldPasswordView = findViewById(R.id.old_password_edit);
        newPasswordView = findViewById(R.id.new_password_edit1);
        confirmPasswordView = findViewById(R.id.new_password_edit2);
        submitButton = findViewById(R.id.submit_btn);

        // One listener on all three inputs means a change in any of them re-evaluates the button.
        oldPasswordView.setAfterTextChangeListener(this);
        newPasswordView.setAfterTextChangeListener(this);
        confirmPasswordView.setAfterTextChangeListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here; whether the new password matches the confirmation is
        // checked when submitting.
        boolean enabled = !TextUtils.isEmpty(oldPasswordView.getInputString())
                && !TextUtils.isEmpty(newPasswordView.getInputString())
                && !TextUtils.isEmpty(confirmPasswordView.getInputString());
        submitButton.setEnabled(enabled);
    }

    /**
     * Dispatches on the clicked view's id; ids other than the two handled here do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_btn) {
            submitPasswordChange();
        } else if (id == R.id.forget_password_tv) {
            Intent intent = new Intent(ModifyLoginPasswordActivity.this, ResetPasswordPhoneActivity.class);
            // The reset screen receives the area code, the phone number from getEncryptPhoneNumber
            // and the org flag, under the keys it reads.
            intent.putExtra("key_area_code", SingleManager.getUserInfo().getAreaCode());
            intent.putExtra("key_phone", SingleManager.getUserInfo().getEncryptPhoneNumber());
            intent.putExtra("key_is_org", SingleManager.getUserInfo().isOrg());
            startActivityForResult(intent, ModifyLoginPasswordActivity::handleActivityResult);
        }

    }

    private void submitPasswordChange() {
        UserLoader userLoader = new UserLoader();
        UpdateLoginPwdRequestBody requestBody = new UpdateLoginPwdRequestBody();
        String oldPwd = oldPasswordView.getInputString();
        String newPwd = newPasswordView.getInputString();
        String cfmNewPwd = confirmPasswordView.getInputString();
        // A mismatch shows a toast and returns before any request is built. The old and new
        // passwords are not compared with each other.
        if (!newPwd.equals(cfmNewPwd)) {
            Tip.showErrorToast(getString(R.string.twise_password_no_match));
            return;
        }

        // Only the old and new passwords are sent, each passed through SecurityUtil.encrypt; the
        // confirmation value is never sent.
        requestBody.setOldPassword(SecurityUtil.encrypt(oldPwd));
        requestBody.setPassword(SecurityUtil.encrypt(newPwd));
        // bindUntilEvent(STOP) disposes the request when the activity stops, so a response that
        // arrives after leaving the screen is dropped.
        userLoader.updateLoginPwd(requestBody).compose(this.<BaseResponse>bindUntilEvent(ActivityEvent.STOP))
                .compose(new WithLoading<BaseResponse>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {


                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // User info is cleared before the dialog appears, so either button
                            // leaves the session cleared.
                            SingleManager.getUserInfo().clearUserInfo();
                            // The confirm button runs navigateToLogin and the cancel button runs
                            // finishWithSuccessResult.
                            Tip.showBasicDialog(ModifyLoginPasswordActivity.this, "",getString(R.string.modify_login_password_success), getString(R.string.re_login), this::navigateToLogin, getString(R.string.cancel), this::finishWithSuccessResult, false);
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }

                    private void navigateToLogin() {
                        Intent intent = new Intent(ModifyLoginPasswordActivity.this, LoginActivity.class);
                        // Same rule as handleActivityResult: a login screen result of RESULT_OK or
                        // -100 is forwarded and this screen closes.
                        startActivityForResult(intent, (a, requestCode, resultCode, data) -> {
                            if (resultCode == RESULT_OK || resultCode == -100) {
                                a.setResult(resultCode);
                                a.finish();
                            }
                        });
                    }

                    private void finishWithSuccessResult() {
                        // -100 is the extra result code that the result handlers in this file
                        // treat, like RESULT_OK, as a reason to close.
                        setResult(-100);
                        finish();
                    }

                });
    }
}
