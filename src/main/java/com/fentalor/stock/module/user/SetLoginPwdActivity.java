/*
 * Lets the signed-in user set a login password, optionally after SMS verification. The launch
 * extras decide whether a captcha is required, may carry a captcha already obtained, and flag an
 * organisation account. When a captcha is required, creation subscribes to captchas delivered on
 * the bus and sends the first SMS, and the resend control reuses the same 60-second countdown.
 * Each edit in either input re-checks whether the set button is enabled. Submitting encrypts the
 * password and sends it with the captcha; on success it saves credentials for biometric login,
 * then marks the user, returns RESULT_OK and finishes, while back press returns RESULT_CANCELED
 * unless success already set the result.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.SecurityUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.ViewExtKt;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SetLoginPasswordRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import app.biometric.BiometricLoginManager;

import observer.ResponseObserver;

import binding.ViewClicks;

import kotlin.Unit;

/**
 * Registers itself as the after-text listener of both AuthInputViews so one method drives the set
 * button state.
 */
public class SetLoginPwdActivity extends BaseActivity implements AuthInputView.AfterTextChangeListener {

    private static final String KEY_NEED_CAPTCHA = "key_need_captcha";
    private static final String KEY_CAPTCHA = "captcha";

    private TextView sendSmsView;
    private AuthInputView captchaInput;
    private TextView resendSmsView;
    private AuthInputView passwordInput;
    private Button setButton;

    private UserLoader userLoader = new UserLoader();
    /**
     * Set true only in handleSuccess, so a later back press cannot overwrite RESULT_OK with
     * RESULT_CANCELED.
     */
    private boolean resultSet = false;
    /**
     * Read from the extra with a default of true, so a launch through start(), which passes no
     * such extra, still requires a captcha.
     */
    private boolean needCaptcha = true;
    private String areaCode;
    private String phoneNumber;
    /**
     * Captcha handed in by the caller; when non-empty it wins over the typed one. getStringExtra
     * yields null when the extra is absent, which TextUtils.isEmpty treats as empty.
     */
    private String phoneCaptcha = "";
    private boolean isOrg;
    private static final String KEY_IS_ORG = "key_is_org";

    /**
     * Runs 60 seconds in 1-second ticks; each tick disables resend and shows the whole seconds
     * left (59500 ms shows 59), and onFinish re-enables it with the resend text. The same timer
     * serves the first send and every resend, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsView.setCompoundDrawables(null,
                    null, null, null);
            resendSmsView.setEnabled(false);
            resendSmsView.setTextColor(
                    getResources().getColor(R.color.dark_third_text_color));
            resendSmsView.setText(String.format(getString(R.string.get_again), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            resendSmsView.setEnabled(true);
            resendSmsView.setTextColor(
                    getResources().getColor(R.color.textColorPrimary));
            resendSmsView.setText(getString(R.string.resend));
        }
    };

    /**
     * The listener receives the result of this screen; passing a captcha lets the user skip typing
     * one.
     */
    public static void startForResult(
            BaseActivity from, boolean needCaptcha, String captcha, boolean isOrg,
            OnActivityResultListener listener) {
        from.startActivityForResult(
                new Intent(from, SetLoginPwdActivity.class)
                        .putExtra(KEY_NEED_CAPTCHA, needCaptcha)
                        .putExtra(KEY_CAPTCHA, captcha)
                        .putExtra(KEY_IS_ORG, isOrg),
                listener
        );
    }
    /**
     * Passes no captcha extras, so needCaptcha stays true and phoneCaptcha is null; the
     * organisation flag comes from the current user info.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(
                activity, SetLoginPwdActivity.class)
                .putExtra(KEY_IS_ORG,SingleManager.getUserInfo().isOrg()));
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSetClick(View view) {
        submitPassword();
    }

    private void submitPassword() {
        // The launch captcha takes precedence; the typed value is only used when none was passed
        // in.
        String captcha = phoneCaptcha;
        if (TextUtils.isEmpty(captcha)) {
            captcha = captchaInput.getInputString();
        }
        String password = passwordInput.getInputString();
        SetLoginPasswordRequestBody body = new SetLoginPasswordRequestBody();
        // Only the encrypted form is sent, and that same encrypted value is later saved for
        // biometric login.
        body.setPassword(SecurityUtil.encrypt(password));
        body.setPhoneCaptcha(captcha);
        body.setNeedCaptcha(needCaptcha);
        // bindToLifecycle ties the request to the activity lifecycle, and WithLoading shows
        // loading while it runs.
        userLoader.setLoginPassword(body)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            UserInfo userInfo = SingleManager.getUserInfo();
                            BiometricLoginManager instance = BiometricLoginManager.INSTANCE;
                            // The organisation flag is stored as 1 or 0 together with area code,
                            // phone number and the encrypted password.
                            instance.saveCredentials(isOrg?1:0,areaCode, phoneNumber, body.getPassword());
                            // handleSuccess is passed as the callback, so the screen only closes
                            // once the biometric manager invokes it.
                            instance.tryBiometricLogin(SetLoginPwdActivity.this, ()->handleSuccess(userInfo));
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }

                    }

                    // Returns Unit (as null) to fit the Kotlin function type expected by
                    // tryBiometricLogin.
                    private Unit handleSuccess(UserInfo userInfo) {
                        // Sets the lowest bit of the extend status while keeping all other bits.
                        userInfo.setExtendStatus(userInfo.getExtendStatus() | 0x0001);
                        Tip.showErrorToast(getString(R.string.set_success));
                        setResult(Activity.RESULT_OK);
                        // Flagged before finish so onBackPressed leaves RESULT_OK in place.
                        resultSet = true;
                        finish();
                        return null;
                    }
                });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_login_pwd;
    }

    @Override
    protected void initBaseView() {
        // Launch extras are read first because the visibility logic at the end of this method
        // depends on them.
        needCaptcha = getIntent().getBooleanExtra(KEY_NEED_CAPTCHA, true);
        phoneCaptcha = getIntent().getStringExtra(KEY_CAPTCHA);
        isOrg = getIntent().getBooleanExtra(KEY_IS_ORG,false);
        TitleBar titleBar = findViewById(R.id.title_bar);
        TextView hintView = findViewById(R.id.title_hint_tv);
        View smsContainer = findViewById(R.id.sms_container);
        View captchaContainer = findViewById(R.id.captcha_container);
        sendSmsView = findViewById(R.id.send_sms_tv);
        captchaInput = findViewById(R.id.captcha_et);
        resendSmsView = findViewById(R.id.resend_sms_tv);
        passwordInput = findViewById(R.id.password_et);
        setButton = findViewById(R.id.set_btn);
        titleBar.setLeftViewOnClickListener(this::onBackClick);
        captchaInput.setAfterTextChangeListener(this);
        passwordInput.setAfterTextChangeListener(this);
        phoneNumber = SingleManager.getUserInfo().getPhoneNumber();
        areaCode = SingleManager.getUserInfo().getAreaCode();
        // Shows the masked number, e.g. area code 86 yields "+86 " followed by the masked phone.
        sendSmsView.setText(String.format("+%s %s", areaCode, Utils.encryptPhoneNumber(phoneNumber)));
        // throttleFirst handles only the first click in each 500 ms window.
        ViewClicks.clicks(resendSmsView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        // Disabled at once so repeated taps cannot trigger extra sends before the
                        // countdown takes over.
                        resendSmsView.setEnabled(false);
                        UserUtil.sendCaptchaDefault(areaCode,phoneNumber,106,
                                countDownTimer,SetLoginPwdActivity.this,resendSmsView,isOrg);

                    }
                });
        setButton.setOnClickListener(this::onSetClick);

        // Without a captcha, the SMS row turns INVISIBLE and keeps its space while the captcha row
        // is GONE; fixed top margins then place the password input and button.
        if (!needCaptcha) {
            hintView.setText(R.string.set_login_pwd);
            smsContainer.setVisibility(View.INVISIBLE);
            captchaContainer.setVisibility(View.GONE);

            ViewExtKt.setMarginTop(passwordInput, UIUtil.dip2px(60.0F));
            ViewExtKt.setMarginTop(setButton, UIUtil.dip2px(80.0F));
        }
    }


    @Override
    public void onBackPressed() {
        if (!resultSet) {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enabled;
        // The button needs both fields non-empty when a captcha is required, otherwise only the
        // password.
        if (needCaptcha) {
            enabled = !Check.isEmpty(captchaInput.getInputString())
                    && !Check.isEmpty(passwordInput.getInputString());
        } else {
            enabled = !Check.isEmpty(passwordInput.getInputString());
        }
        setButton.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needCaptcha) {
            // Captchas posted on the bus fill the captcha input with the cursor at the end; the
            // subscription ends with the activity lifecycle.
            SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NextObserver<CaptchaResponse>() {
                        @Override
                        public void onNext(CaptchaResponse response) {
                            captchaInput.getEditText().setText(response.getCaptcha());
                            captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                        }
                    });
            // The first SMS goes out as soon as the screen is created, using the shared countdown.
            UserUtil.sendCaptchaDefault(areaCode,phoneNumber,106, countDownTimer,this, resendSmsView,isOrg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the resend view after the activity is destroyed.
        countDownTimer.cancel();
    }



}
