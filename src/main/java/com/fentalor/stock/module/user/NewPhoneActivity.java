/*
 * Replaces the account's phone number with a new one verified by an SMS code. Requesting a code
 * starts a 60-second countdown on the resend text, and the code field can also be filled from a
 * CaptchaResponse posted on the event bus. Confirm stays enabled only while both fields are
 * non-empty. It sends the replace request and, on success, reloads the user info and finishes with
 * RESULT_OK. Failure codes show a toast or dialog and end the chain there.
 */
package com.fentalor.stock.module.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.ReplacePhoneRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import com.trello.rxlifecycle4.android.ActivityEvent;
import observer.ResponseObserver;

/**
 * 更换新手机号
 */
public class NewPhoneActivity extends BaseActivity {


    private PhoneInputView phoneInput;

    private AuthInputView captchaInput;
    private Button confirmBtn;
    private TextView resendSmsTv;

    /**
     * Set only in the success branch of handleReplaceResponse, before the user info is reloaded.
     */
    private boolean phoneReplaced;

    private UserLoader userLoader = new UserLoader();
    /**
     * Counts 60 seconds in 1-second ticks. Each tick keeps resend disabled and shows the whole
     * seconds left; for example, 59400 ms shows 59.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onFinish() {
            resendSmsTv.setEnabled(true);
            resendSmsTv.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsTv.setText(getString(R.string.reget_captcha));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsTv.setEnabled(false);
            resendSmsTv.setTextColor(getResources().getColor(R.color.colorTipHint));
            resendSmsTv.setText(String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone);
        initViews();
        // 监听验证码返回
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse data) {

                        captchaInput.getEditText().setText(data.getCaptcha());
                        // Moves the cursor to the end of the filled code.
                        captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                    }
                });
    }

    private void initViews() {
        phoneInput = findViewById(R.id.phone_number_et);
        captchaInput = findViewById(R.id.captcha_et);
        confirmBtn = findViewById(R.id.confirm_btn);
        resendSmsTv = findViewById(R.id.resend_sms_tv);

        String historyAreaCode = UserUtil.getHistoryAreaCode();
        // Reuses a stored area code if there is one; otherwise the input keeps its own default.
        if (!TextUtils.isEmpty(historyAreaCode)) {
            phoneInput.setAreaCode(historyAreaCode);
        }

        confirmBtn.setOnClickListener(this::onConfirmClicked);
        phoneInput.setAfterTextChangeListener(this::onPhoneChanged);
        captchaInput.setAfterTextChangeListener(this::onCaptchaChanged);
        resendSmsTv.setOnClickListener(this::onResendClicked);
        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClicked);
    }

    // region TextWatcher methods
    private void onCaptchaChanged(Editable editable) {
        updateConfirmButton();
    }

    private void onPhoneChanged(Editable editable) {
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        // Both text watchers call this, so the confirm button follows every edit in either field.
        confirmBtn.setEnabled(!TextUtils.isEmpty(phoneInput.getInputString()) && !TextUtils.isEmpty(captchaInput.getInputString()));
    }
    // endregion

    // region methods

    private void submitReplacePhone() {
        ReplacePhoneRequestBody body = new ReplacePhoneRequestBody();
        body.setAreaCode(phoneInput.getAreaCode());
        body.setCaptcha(captchaInput.getInputString());
        // Only the phone number is RSA-encrypted; the area code and the code are sent as typed.
        body.setPhoneNumber(RsaUtil.encrypt(phoneInput.getInputString()));
        userLoader.replacePhone(body)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(new WithLoading<BaseResponse<Object>>(this))
                .flatMap(this::handleReplaceResponse)
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            // Saves the refreshed user info only if that second request succeeded.
                            // The screen closes with RESULT_OK either way, because phoneReplaced
                            // is already true.
                            SingleManager.getUserInfo().saveUserInfo((UserInfoResponse) response.getData());
                        }
                        if (phoneReplaced) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    private ObservableSource handleReplaceResponse(BaseResponse response) {
        ObservableSource nextSource;
        if (response.isSuccess()) {
            Tip.showErrorToast(getString(R.string.replace_success));
            // The local phone number is updated at once with the unencrypted input, before the
            // reloaded user info is saved.
            SingleManager.getUserInfo().setPhoneNumber(phoneInput.getInputString());
            phoneReplaced = true;
            nextSource = userLoader.getUserInfoAggregation();
        } else if (response.getCode() == 300202) {
            nextSource = Observable.never();
            // The dialog's only button ends this screen with result code 301.
            Tip.showDialogWithButton(this,
                    response.getMsg(), this::finishWithRetryCode,
                    getString(R.string.retry_verify));
        } else if (response.getCode() == 300700) {
            nextSource = Observable.never();
            Tip.showTopDialog(this,
                    getString(R.string.phone_number_has_register_tip),
                    getString(R.string.customer_service), this::onCustomerServiceClicked,
                    getString(R.string.cancel), null);
        } else {
            nextSource = Observable.never();
            Tip.showErrorToast(response.getMsg());
        }
        return nextSource;
    }

    private void finishWithRetryCode() {
        setResult(301);
        finish();
    }

    private void requestCaptcha() {
        String phoneNumber = phoneInput.getInputString();
        // An empty number stops here with a toast. Otherwise sendCaptchaDefault gets the area
        // code, the number, the countdown timer and the resend view.
        if (TextUtils.isEmpty(phoneNumber)) {
            Tip.showErrorToast(getString(R.string.phone_empty));
            return;
        }
        UserUtil.sendCaptchaDefault(phoneInput.getAreaCode(), phoneNumber, 103, countDownTimer, this, resendSmsTv, SingleManager.getUserInfo().isOrg());

    }
    // endregion

    // region on clickListener

    private void onConfirmClicked(View view) {
        submitReplacePhone();
    }

    private void onCustomerServiceClicked() {
        UserUtil.showSupportTip(this);
    }

    private void onResendClicked(View view) {
        requestCaptcha();
    }

    private void onServiceClicked(View view) {
        UserUtil.showSupportTip(this);
    }

    // endregion


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep updating the resend view
        // after the activity is destroyed.
        countDownTimer.cancel();
    }
}
