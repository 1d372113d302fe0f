/*
 * Lets the user confirm the phone number whose login password is being reset, then routes to a
 * captcha screen. For a logged-in user the input is locked and the next button goes straight to
 * the captcha with the account's org flag. Otherwise CheckPhonePresenter looks the number up; its
 * callback opens the captcha as a client or platform user, or handles unregistered numbers and
 * code-300708 replies itself with toasts and dialogs that lead to a different captcha flow. A
 * number passed in masked with asterisks is replaced by the stored number before it is sent
 * anywhere. A captcha screen that returns RESULT_OK makes this screen pass RESULT_OK on and
 * finish.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.CheckPhonePresenter;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.CheckPhoneResp;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import kotlin.Unit;

public class ResetPasswordPhoneActivity extends BaseActivity {
    private PhoneInputView phoneInput;
    private CheckPhonePresenter phoneChecker;

    private String phoneNumber;//原手机号
    /**
     * True while the field still holds the masked number from the caller; the text watcher resets
     * it on the first change.
     */
    private boolean phoneMasked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_phone);
        // This value may arrive masked with asterisks; getUnmaskedPhoneNumber swaps in the stored number
        // in that case.
        phoneNumber = getIntent().getStringExtra("key_phone");
        initView();
    }

    private void initView() {
        // Builds the presenter before the click subscription below can call it.
        checkPhoneRegistration();
        phoneInput = findViewById(R.id.phone_number_et);
        Button nextButton = findViewById(R.id.next_btn);
        String areaCode = getIntent().getStringExtra("key_area_code");
        // A missing or empty area code leaves the input view's own area code in place.
        if (!TextUtils.isEmpty(areaCode)){
            phoneInput.setAreaCode(areaCode);
        }
        phoneInput.setAfterTextChangeListener(editable -> updateButtonEnabled(nextButton, editable));

        if (!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.contains("*")) {
                phoneMasked = true;
                // Switched to plain text while masked; the watcher below restores phone input once
                // the text starts to change.
                phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        phoneInput.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);

                // a masked number is cleared as soon as the user starts editing it
                if (phoneMasked) {
                    phoneMasked = false;
                    phoneInput.getEditText().setText(null);
                    phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                }
            }
        });

        phoneInput.getEditText().setText(phoneNumber);
        // Places the cursor after the pre-filled text.
        phoneInput.getEditText().setSelection(phoneInput.getInputString().length());

        // A logged-in user can't change the number or area code, so the clear button is hidden as
        // well.
        if (SingleManager.getUserInfo().isLogin()) {
            phoneInput.getAreaCodeContainer().setEnabled(false);
            phoneInput.getEditText().setEnabled(false);
            phoneInput.getClearView().setVisibility(View.GONE);
        }

        ViewClicks.clicks(nextButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        if (SingleManager.getUserInfo().isLogin()){
                            boolean isOrg = SingleManager.getUserInfo().isOrg();
                            startCaptchaActivity(isOrg);
                        }else {
                            // Not logged in: the number is looked up first, and the callback set
                            // in checkPhoneRegistration decides where to go.
                            phoneChecker.checkPhone(getAreaCode(), getUnmaskedPhoneNumber());
                        }
                    }
                });

        findViewById(R.id.phone_no_use).setOnClickListener(this::onPhoneNoUseClick);
    }

    private void checkPhoneRegistration() {
        phoneChecker = new CheckPhonePresenter(this);
        phoneChecker.setCallback(new CheckPhonePresenter.CheckPhoneCallback() {
            @Override
            public void onClientUser(CheckPhoneResp checkPhoneResp) {
                // Client users open the captcha with the org flag off, and platform users with it
                // on.
                startCaptchaActivity(false);
            }

            @Override
            public void onPlatformUser(CheckPhoneResp checkPhoneResp) {
                startCaptchaActivity(true);
            }

            // Returns true when this screen has fully handled the reply itself, and false to leave
            // the reply to the presenter.
            @Override
            public boolean interceptResponse(BaseResponse<?> response) {
                List<CheckPhoneResp.CheckPhoneBean> list = null;
                if (response.getData() != null) {
                    list = ((CheckPhoneResp) response.getData()).getList();
                }
                // Counts as unregistered when there is no data, the list is empty, or the first
                // entry is not registered; entries after the first are not looked at.
                boolean isUnRegistered = list == null || list.isEmpty() || !list.get(0).isRegistered();
                // Code 300708 is always consumed here: a logged-in user gets a toast, an
                // unregistered number gets an activation dialog, and any other case gets the
                // server's message.
                if (response.getCode()== 300708) {
                    if (SingleManager.getUserInfo().isLogin()) {
                        Tip.showErrorToast(getString(R.string.captcha_login_to_activate));
                    }else if (isUnRegistered){
                        final List<CheckPhoneResp.CheckPhoneBean> finalList = list;
                        Tip.showBasicDialog(ResetPasswordPhoneActivity.this,
                                getString(R.string.warm_prompt),
                                getString(R.string.captcha_login_to_activate),
                                getString(R.string.to_activate),
                                ()->goToActivate(finalList),
                                getString(R.string.cancel),
                                null,
                                false);
                    } else {
                        Tip.showErrorToast(response.getMsg());
                    }
                    return true;
                } else if (response.isSuccess() && isUnRegistered) {
                    if (SingleManager.getUserInfo().isLogin()) {
                        Tip.showErrorToast(getString(R.string.phone_no_registered));
                    } else {
                        final List<CheckPhoneResp.CheckPhoneBean> finalList = list;
                        Tip.showTopDialog(ResetPasswordPhoneActivity.this,
                                getString(R.string.phone_number_no_register),
                                getString(R.string.go_to_register),
                                () -> goToRegister(finalList),
                                getString(R.string.cancel),
                                null);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean interceptBrokerSwitch(int userAccountType) {
                return false;
            }

            // Register and activate both start the same service-type-3 captcha, using the first
            // entry's user type or 0 when there is none; e.g. an empty list gives 0, so key_is_org
            // becomes false.
            private void goToRegister(List<CheckPhoneResp.CheckPhoneBean> finalList) {
                int user = finalList != null && !finalList.isEmpty()
                        ? finalList.get(0).getUserType() : 0;
                startCaptcha(user);
            }

            private void goToActivate(List<CheckPhoneResp.CheckPhoneBean> finalList) {
                int user = finalList != null && !finalList.isEmpty()
                        ? finalList.get(0).getUserType() : 0;
                startCaptcha(user);
            }
        });
    }

    /**
     * Service-type-1 flow: phone and area code travel inside a key_register_info bundle, the same
     * key and inner keys ResetPasswordPasswordActivity reads, together with the reset type and the
     * org flag.
     */
    private void startCaptchaActivity(boolean isOrg) {
        Intent intent = new Intent(this, CaptchaActivity.class);
        intent.putExtra("key_service_type", 1);
        Bundle bundle = new Bundle();
        bundle.putString("key_phone", getUnmaskedPhoneNumber());
        bundle.putString("key_area_code", getAreaCode());
        intent.putExtra("key_register_info", bundle);
        intent.putExtra("KEY_ORG_RESET_PWD_TYPE", 1);
        intent.putExtra("key_is_org", isOrg);
        // Only RESULT_OK is passed up; any other result leaves this screen open for another try.
        startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                activity.setResult(resultCode);
                activity.finish();
            }
        });
    }

    /**
     * Unlike startCaptchaActivity, this puts area code and phone directly on the intent and sets
     * key_is_org only for user type 1.
     */
    private void startCaptcha(int user) {
        Intent intent = new Intent(this, CaptchaActivity.class);
        intent.putExtra("key_service_type", 3);
        intent.putExtra("key_area_code", getAreaCode());
        intent.putExtra("key_phone", getUnmaskedPhoneNumber());
        intent.putExtra("key_is_org", user==1);
        startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                activity.setResult(resultCode);
                activity.finish();
            }
        });
    }

    private void onPhoneNoUseClick(View v) {
        Tip.showTopDialog(this,
                getString(R.string.if_phone_no_use),
                getString(R.string.customer_service),
                this::callCustomerService,
                getString(R.string.cancel),
                null);
    }

    private void callCustomerService() {
        UserUtil.showSupportTip(this);
    }

    private String getAreaCode() {
        return phoneInput.getAreaCode();
    }

    /**
     * Reads the field at call time, so it reflects any edit made after the screen opened.
     */
    private String getUnmaskedPhoneNumber() {
        String phone = phoneInput.getInputString();
        if (phone.contains("*")) {
            phone = SingleManager.getUserInfo().getPhoneNumber();
        }
        return phone;
    }

    /**
     * Enables next for any non-empty text; the number's format is not checked here.
     */
    private static void updateButtonEnabled(Button nextButton, Editable editable) {
        nextButton.setEnabled(!TextUtils.isEmpty(editable));
    }

}
