/*
 * Asks for a phone number to bind to an account, checks it with the server and then hands off to
 * the captcha screen. The account and org flag come in as intent extras and are passed on
 * unchanged. This screen finishes only when the captcha screen returns RESULT_OK or 103, and it
 * passes that result back to its caller.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class LoginBindPhoneActivity extends BaseActivity{

    private boolean isOrg;
    private String account;
    private PhoneInputView phoneInput;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        account = getIntent().getStringExtra("key_account");
        setContentView(R.layout.activity_login_bind_phone);
        initPhoneView();
    }

    private void initPhoneView() {
        phoneInput = findViewById(R.id.phone_et);
        nextButton = findViewById(R.id.next_btn);
        // A saved area code is applied only when it is non-empty; otherwise the view keeps its own
        // default.
        String historyAreaCode = UserUtil.getHistoryAreaCode();
        if (!TextUtils.isEmpty(historyAreaCode)) {
            phoneInput.setAreaCode(historyAreaCode);
        }
        phoneInput.setAfterTextChangeListener(this::onPhoneTextChanged);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void onPhoneTextChanged(Editable editable) {
        // Next is enabled only while the field holds at least one character.
        nextButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    private void onNextClick(View v) {
        requestBindPhone();
    }

    private void requestBindPhone() {
        String phone = phoneInput.getInputString();
        // The number is RSA-encrypted before it is sent to the server; the area code is sent in
        // plain form along with the org flag.
        new UserLoader().validatePhone(phoneInput.getAreaCode(), RsaUtil.encrypt(phone), isOrg)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // Code 300309 shows the server message and stays on this screen. Any other
                        // code continues to captcha.
                        if (response.getCode() == 300309) {
                            Tip.showErrorToast(response.getMsg());
                        } else {
                            Intent intent = new Intent(LoginBindPhoneActivity.this, CaptchaActivity.class);
                            intent.putExtra("key_service_type", 6);
                            intent.putExtra("key_area_code", phoneInput.getAreaCode());
                            // The phone is read from the input again when the response arrives and
                            // is passed to the captcha screen unencrypted.
                            intent.putExtra("key_phone", phoneInput.getInputString());
                            intent.putExtra("key_account", account);
                            intent.putExtra("key_is_org", isOrg);
                            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                // RESULT_OK is passed back without data, and 103 is passed back
                                // with the captcha screen's data. Any other result leaves this
                                // screen open so the user can try again.
                                if (resultCode == RESULT_OK) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                } else if (resultCode == 103) {
                                    activity.setResult(resultCode, data);
                                    activity.finish();
                                }
                            });
                        }
                    }
                });
    }
}
