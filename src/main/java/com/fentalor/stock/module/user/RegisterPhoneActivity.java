/*
 * First registration step. The user enters a phone number, prefilled from the key_area_code and
 * key_phone extras, and the next button asks the server whether it is already registered. A
 * registered number offers a way back to login by returning result 401 with the number and area
 * code. A new number opens CaptchaActivity with a key_register_info bundle that also forwards any
 * third-party binding id and sign-in source. A RESULT_OK from that chain closes this screen with
 * RESULT_OK too.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.Button;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.ValidatePhoneResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;

import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import observer.ResponseObserver;

import kotlin.Unit;

/**
 * 注册页面phone input.
 */

public class RegisterPhoneActivity extends BaseActivity {

    private PhoneInputView phoneInput;
    private String phone;
    private boolean isOrg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        setContentView(R.layout.activity_register_phone);
        initViews();
    }

    private void initViews() {
        final Button button = findViewById(R.id.next_btn);
        // Only the first click in each 500 ms window goes through. The raw ResponseObserver
        // receives Unit click events in onNext and casts them before calling validatePhone3.
        ViewClicks.clicks(button)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    public void onClick(Unit click) {
                        validatePhone3();
                    }

                    @Override
                    public void onNext(Object o) {
                        onClick((Unit) o);
                    }
                });
        phoneInput = findViewById(R.id.phone_number_et);
        // The button is enabled only while the field is non-empty.
        phoneInput.setAfterTextChangeListener(editable -> setButtonEnabledByInput(button, editable));
        String areaCode = getIntent().getStringExtra("key_area_code");
        // PhoneInputView keeps its own area code unless a non-empty one was passed in.
        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(getIntent().getStringExtra("key_area_code"));
        }
        phoneInput.getEditText().setText(getIntent().getStringExtra("key_phone"));
        // Puts the cursor after any prefilled number.
        phoneInput.getEditText().setSelection(phoneInput.getInputString().length());
    }

    private void validatePhone3() {
        // Kept in a field, so the captcha bundle uses the number as it was at submit time. The
        // login dialog instead rereads the input when tapped.
        phone = phoneInput.getInputString();
        new UserLoader().validatePhone(
                phoneInput.getAreaCode(), RsaUtil.encrypt(phone),isOrg)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<ValidatePhoneResponse>>() {
                    @Override
                    public void onNext(BaseResponse<ValidatePhoneResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            if (response.getData().isRegistered()) {
                                Tip.showBasicDialog(RegisterPhoneActivity.this, "",
                                        getString(R.string.phone_number_has_register),
                                        getString(R.string.go_to_login),
                                        () -> {
                                            Intent intent = new Intent();
                                            intent.putExtra("key_phone", phoneInput.getInputString());
                                            intent.putExtra("key_area_code", phoneInput.getAreaCode());
                                            // Result 401 hands the number and current area code
                                            // back to the caller instead of continuing
                                            // registration.
                                            setResult(401, intent);
                                            finish();
                                        },
                                        getString(R.string.cancel),
                                        null,
                                        false);
                            } else {
                                Intent intent = new Intent(RegisterPhoneActivity.this, CaptchaActivity.class);
                                final Bundle bundle = new Bundle();
                                // These are the same keys that RegisterPasswordActivity reads from
                                // key_register_info. The source defaults to -1 when absent.
                                bundle.putString("key_area_code", phoneInput.getAreaCode());
                                bundle.putString("key_phone", phone);
                                bundle.putString("key_thirty_bind_id", getIntent().getStringExtra("key_thirty_bind_id"));
                                bundle.putInt("key_sign_in_source", getIntent().getIntExtra("key_sign_in_source", -1));
                                intent.putExtra("key_register_info", bundle);
                                intent.putExtra("key_is_org", isOrg);
                                // Only RESULT_OK is passed on. This screen then finishes with the
                                // same code, so a completed registration closes the whole chain;
                                // any other result leaves the user here to edit the number.
                                startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                    if (resultCode == RESULT_OK) {
                                        activity.setResult(resultCode);
                                        activity.finish();
                                    }
                                });
                            }
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    private static void setButtonEnabledByInput(Button button, Editable editable) {
        button.setEnabled(!Check.isEmpty(editable));
    }
}
