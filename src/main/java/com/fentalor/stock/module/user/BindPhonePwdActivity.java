/*
 * Collects an SMS captcha and a password to bind the given phone number to the current account,
 * then reports RESULT_OK to the caller. start passes the area code, phone and org flag as extras;
 * onCreate reads them, builds the views and requests a captcha right away, while a 60-second
 * CountDownTimer drives the resend label. Captchas posted on the RxBus as CaptchaResponse are
 * typed into the captcha field. The bind button stays disabled until both inputs are non-empty,
 * and a successful bind updates the shared UserInfo before the screen finishes.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.SecurityUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import kotlin.Unit;

import binding.ViewClicks;

/**
 * Description: 绑定手机时设置密码页面
 */
public class BindPhonePwdActivity extends BaseActivity implements AuthInputView.AfterTextChangeListener {
    private TextView sendSmsTv;
    private AuthInputView captchaEt;
    private TextView resendSmsTv;
    private AuthInputView passwordEt;
    private Button bindBtn;
    private String phoneNumber;
    private String areaCode;
    private UserLoader userLoader = new UserLoader();
    private boolean isOrg;
    /**
     * Runs for 60000 ms with a tick every 1000 ms. Each tick shows the whole seconds left, so
     * 45300 ms left shows 45, and onFinish enables the resend label again. The timer is handed to
     * UserUtil.sendCaptchaDefault, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsTv.setEnabled(false);
            resendSmsTv.setTextColor(getResources().getColor(R.color.colorTipHint));
            resendSmsTv.setText(String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            resendSmsTv.setEnabled(true);
            resendSmsTv.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsTv.setText(getString(R.string.reget_captcha));
        }
    };

    private void openPolicy(View view) {
        CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR009"));
    }

    /**
     * Callers get the result in onActivityResult under the given request code. The extra keys must
     * match the ones onCreate reads.
     */
    public static void start(Activity activity, String areaCode, String phone, int request, boolean isOrg) {
        Intent intent = new Intent(activity, BindPhonePwdActivity.class);
        intent.putExtra("key_area_code", areaCode);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_is_org", isOrg);
        activity.startActivityForResult(intent, request);
    }

    private void submitBind() {
        String captchaStr = captchaEt.getInputString();
        String passwordStr = passwordEt.getInputString();

        // Only the password and phone number go through SecurityUtil.encrypt; the area code and
        // captcha are sent as entered. bindToLifecycle ties the request to this activity, and
        // WithLoading shows a loading indicator while it runs.
        userLoader.bindPhone(areaCode, captchaStr, SecurityUtil.encrypt(passwordStr), SecurityUtil.encrypt(phoneNumber))
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            UserInfo userInfo = SingleManager.getUserInfo();
                            userInfo.setAreaCode(areaCode);
                            userInfo.setPhoneNumber(phoneNumber);
                            // Sets bit 0 of the login-bind flags and keeps the other bits, so 2
                            // becomes 3 and 1 stays 1.
                            userInfo.setLoginBind(userInfo.getLoginBind() | 0x01);

                            Tip.showErrorToast(getString(R.string.bind_phone_success));
                            // RESULT_OK is set only on this path. On failure the server message is
                            // shown and the screen stays open.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            Tip.showErrorToast(baseResponse.getMsg());
                        }
                    }
                });
    }

    private void initViews() {
        sendSmsTv = findViewById(R.id.send_sms_tv);
        captchaEt = findViewById(R.id.captcha_et);
        resendSmsTv = findViewById(R.id.resend_sms_tv);
        passwordEt = findViewById(R.id.password_et);
        bindBtn = findViewById(R.id.bind_btn);
        captchaEt.setAfterTextChangeListener(this);
        passwordEt.setAfterTextChangeListener(this);
        // Uses areaCode and phoneNumber, so onCreate must read the extras before it calls
        // initViews.
        sendSmsTv.setText(String.format("+%s %s", areaCode, phoneNumber));

        // throttleFirst keeps only the first tap in each 500 ms window, so a quick double tap
        // sends one request.
        ViewClicks.clicks(resendSmsTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit action) {
                        // The label is disabled at once so a second tap cannot fire before the
                        // timer's first tick keeps it disabled. The same 104 value is passed here
                        // as in onCreate.
                        resendSmsTv.setEnabled(false);
                        UserUtil.sendCaptchaDefault(areaCode, phoneNumber, 104, countDownTimer, BindPhonePwdActivity.this, resendSmsTv, isOrg);
                    }
                });
        ViewClicks.clicks(bindBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit action) {
                        submitBind();
                    }
                });
        findViewById(R.id.policy_tv).setOnClickListener(v -> openPolicy(v));
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean enabled = !Check.isEmpty(captchaEt.getInputString()) &&
                !Check.isEmpty(passwordEt.getInputString());
        bindBtn.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_pwd);
        areaCode = getIntent().getStringExtra("key_area_code");
        phoneNumber = getIntent().getStringExtra("key_phone");
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        initViews();

        // toAutoLifecycleObservable scopes the subscription to this activity. It is moved to the
        // main thread because it writes to the captcha view, and the cursor is placed after the
        // filled-in code.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse captchaResponse) {
                        captchaEt.getEditText().setText(captchaResponse.getCaptcha());
                        captchaEt.getEditText().setSelection(captchaEt.getEditText().length());
                    }
                });
        // The first captcha is requested as soon as the screen opens, without a tap.
        UserUtil.sendCaptchaDefault(areaCode, phoneNumber, 104, countDownTimer, this, resendSmsTv, isOrg);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending ticks so they no longer update resendSmsTv after the activity is
        // destroyed.
        countDownTimer.cancel();
    }


    /**
     * Package-level static accessors give other code in this package the private fields.
     * triggerSubmit calls submitBind directly, without the button's enabled state or the tap
     * throttle.
     */
    static TextView getResendSmsTv(BindPhonePwdActivity activity) {
        return activity.resendSmsTv;
    }

    static String getPhoneNumber(BindPhonePwdActivity activity) {
        return activity.phoneNumber;
    }

    static CountDownTimer getCountDownTimer(BindPhonePwdActivity activity) {
        return activity.countDownTimer;
    }

    static boolean getIsOrg(BindPhonePwdActivity activity) {
        return activity.isOrg;
    }

    static Button getBindBtn(BindPhonePwdActivity activity) {
        return activity.bindBtn;
    }

    static void triggerSubmit(BindPhonePwdActivity activity) {
        activity.submitBind();
    }

    static String getAreaCode(BindPhonePwdActivity activity) {
        return activity.areaCode;
    }

    static AuthInputView getCaptchaEt(BindPhonePwdActivity activity) {
        return activity.captchaEt;
    }
}
