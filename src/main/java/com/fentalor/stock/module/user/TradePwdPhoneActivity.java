/*
 * Second step of the trade-password reset, which confirms control of the stored phone number with
 * an SMS captcha. A code is sent as soon as the screen opens. A shared 60-second timer locks the
 * resend link between sends, and captchas posted on the app's Rx bus are filled in automatically.
 * A verified captcha is handed to ResetTradePwdActivity, and that screen's OK or 301 result is
 * passed back so the identity screen can react.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

import kotlin.Unit;

import observer.ResponseObserver;

public class TradePwdPhoneActivity extends BaseActivity {
    private TextView phoneView;
    private TextView resendView;
    private AuthInputView captchaInput;

    private Button nextButton;
    private UserLoader userLoader = new UserLoader();
    /**
     * One timer is passed to both UserUtil send calls. Each tick keeps the resend link disabled
     * and shows the whole seconds left; for example, 42000 ms remaining shows 42.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendView.setEnabled(false);
            resendView.setTextColor(getResources().getColor(R.color.colorTipHint));
            resendView.setText(String.format(getString(R.string.reget_captcha_s),
                    millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the minute runs out, the link is re-enabled and gets its normal colour and text
            // back.
            resendView.setEnabled(true);
            resendView.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendView.setText(getString(R.string.reget_captcha));
        }
    };

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Choosing yes calls exitPage, which goes to
        // super.onBackPressed so this dialog is not shown again. No action is attached to the no
        // button.
        Tip.showTopDialog(this, getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes), this::exitPage, getString(R.string.no), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_pwd_phone);
        initViews();
        // Captchas posted on the bus are written into the input on the main thread, and the cursor
        // is moved to the end so further typing appends.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<CaptchaResponse>() {
                    @Override
                    public void onNext(CaptchaResponse response) {
                        captchaInput.getEditText().setText(response.getCaptcha());
                        captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                    }
                });
        // Sends the first code when the screen opens. The same value 201 is later passed to the
        // resend call and the verify call.
        UserUtil.sendTokenCaptcha(201, countDownTimer, this, resendView);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getLeftView().setOnClickListener(this::onCloseClick);
        phoneView = findViewById(R.id.phone_number_tv);
        // Shows the area code with the number from getEncryptPhoneNumber. The resend call below
        // uses getPhoneNumber instead.
        phoneView.setText(String.format("+%s %s", SingleManager.getUserInfo().getAreaCode(),
                SingleManager.getUserInfo().getEncryptPhoneNumber()));
        resendView = findViewById(R.id.resend_sms_tv);
        captchaInput = findViewById(R.id.captcha_et);
        nextButton = findViewById(R.id.next_btn);
        View noPhoneHintView = findViewById(R.id.phone_no_use);
        noPhoneHintView.setOnClickListener(this::onPhoneNoUseClick);
        View serviceView = findViewById(R.id.service_layout);
        serviceView.setOnClickListener(this::onServiceClick);

        // Taps within 500 ms of each other count once. The link is disabled before the request, so
        // it cannot be tapped again until the timer's onFinish re-enables it.
        ViewClicks.clicks(resendView)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        resendView.setEnabled(false);
                        UserUtil.sendCaptchaDefault(SingleManager.getUserInfo().getAreaCode(),
                                SingleManager.getUserInfo().getPhoneNumber(),
                                201,
                                countDownTimer, TradePwdPhoneActivity.this, resendView,
                                SingleManager.getUserInfo().isOrg());
                    }
                });
        nextButton.setOnClickListener(this::onNextClick);
        captchaInput.setAfterTextChangeListener(this::onCaptchaChanged);
    }

    private void onNextClick(View v) {
        verifyCaptcha();
    }

    private void onCaptchaChanged(Editable s) {
        // Next is enabled only while the captcha field holds text.
        nextButton.setEnabled(!TextUtils.isEmpty(s));
    }

    private void verifyCaptcha() {
        // The captcha is read once, so the value that is verified is the same one passed on as
        // key_phone_captcha.
        String captcha = captchaInput.getInputString();
        userLoader.verifyCaptcha(captcha, 201)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            Intent intent = new Intent(TradePwdPhoneActivity.this, ResetTradePwdActivity.class);
                            intent.putExtra("key_phone_captcha", captcha);
                            startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                // RESULT_OK and 301 are both returned to the identity screen
                                // before this one finishes. Any other result keeps this screen
                                // open.
                                if (resultCode == RESULT_OK || resultCode == 301) {
                                    activity.setResult(resultCode);
                                    activity.finish();
                                }
                            });
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }


    private void onCloseClick(View v) {
        // The title-bar close asks the same question as back, but choosing yes calls finish
        // directly.
        Tip.showTopDialog(this, getString(R.string.give_up_reset_trade_password),
                getString(R.string.yes), this::finish, getString(R.string.no), null);
    }

    private void onPhoneNoUseClick(View v) {
        Tip.showTopDialog(this, getString(R.string.if_phone_no_use),
                getString(R.string.customer_service), this::contactService,
                getString(R.string.cancel), null);
    }

    private void onServiceClick(View v) {
        UserUtil.showSupportTip(TradePwdPhoneActivity.this);
    }

    private void contactService() {
        UserUtil.showSupportTip(this);
    }

    private void exitPage() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from writing to this screen's views after it is
        // destroyed.
        countDownTimer.cancel();
    }
}
