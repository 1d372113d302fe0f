/*
 * First step of binding a phone number. The screen prefills the last-used area code and enables
 * Next only while the number field has text. On Next, the number is RSA-encrypted and checked
 * through UserLoader.validatePhone with the isOrg flag. An already registered number gets a dialog
 * offering customer service. Otherwise the screen opens BindPhonePwdActivity with request code
 * 100. When that screen returns RESULT_OK, this one also returns RESULT_OK and finishes, so the
 * caller sees the whole flow complete.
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
import com.yx.basic.model.http.api.user.response.ValidatePhoneResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ResponseObserver;

public class BindPhoneActivity extends BaseActivity {
    private PhoneInputView phoneInput;
    private Button nextButton;
    /**
     * Taken when Next is clicked, so the next screen receives the number that was validated, even
     * if the field is edited later.
     */
    private String phone;
    /**
     * From the "key_is_org" extra. It is passed to both the validation call and the password
     * screen.
     */
    private boolean isOrg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        initViews();

    }

    private void initViews() {
        phoneInput = findViewById(R.id.phone_et);
        nextButton = findViewById(R.id.next_btn);
        String areaCode = UserUtil.getHistoryAreaCode();
        if (!TextUtils.isEmpty(areaCode)) {
            phoneInput.setAreaCode(areaCode);
        }
        phoneInput.setAfterTextChangeListener(this::updateNextButton);
        nextButton.setOnClickListener(this::onNextClicked);
    }

    private void updateNextButton(Editable editable) {
        nextButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    private void onNextClicked(View view) {
        validatePhone2();
    }


    private void validatePhone2() {
        phone = phoneInput.getInputString();
        UserLoader loader = new UserLoader();
        // bindUntilEvent(STOP) drops the reply if the screen stops first. WithLoading shows a
        // loading state while the request is pending.
        loader.validatePhone(
                phoneInput.getAreaCode(), RsaUtil.encrypt(phone), isOrg)
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .compose(new WithLoading<BaseResponse>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            // The data is cast to ValidatePhoneResponse only when the reply
                            // succeeded.
                            if (((ValidatePhoneResponse) baseResponse.getData()).isRegistered()) {
                                Tip.showTopDialog(BindPhoneActivity.this, getString(R.string.phone_number_has_register_tip), getString(R.string.customer_service),
                                        BindPhoneActivity.this::showSupport, getString(R.string.cancel), null);
                            } else {
                                // Request code 100 must match the check in onActivityResult. The
                                // area code is read again from the input here.
                                BindPhonePwdActivity.start(BindPhoneActivity.this, phoneInput.getAreaCode(), phone, 100, isOrg);
                            }
                        } else {
                            // On failure the server's message is shown and the screen stays open.
                            Tip.showErrorToast(baseResponse.getMsg());
                        }
                    }
                });

    }

    private void showSupport() {
        UserUtil.showSupportTip(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 100 with RESULT_OK closes this screen. A cancel leaves the user here to try
        // again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
