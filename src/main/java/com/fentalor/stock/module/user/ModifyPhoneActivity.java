/*
 * Verifies the current account before a new phone number is bound. It shows the user's area code
 * and number and sends a captcha SMS on open and on each resend tap. A captcha arriving as a
 * CaptchaResponse on the RxBus is filled in automatically. The captcha and the encrypted password
 * go to verifyReplacePhone. Code 0 opens NewPhoneActivity, three other codes show dialogs, and any
 * other code shows a toast. One 60-second CountDownTimer, shared with UserUtil.sendTokenCaptcha,
 * drives the resend label and is cancelled in onDestroy. Results from child screens either close
 * this screen with the same result or, for 301, reset the inputs for another try.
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
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.VerifyReplaceRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import binding.ViewClicks;

/**
 * 更换绑定手机
 *
 */
public class ModifyPhoneActivity extends BaseActivity {

    private TextView phoneNumberText;
    private AuthInputView captchaInput;
    private AuthInputView passwordInput;
    private TextView resendSmsText;
    private Button nextButton;

    /**
     * Created at declaration; submitPhoneVerification also creates it if it is null.
     */
    private UserLoader userLoader = new UserLoader();

    /**
     * Entry point for callers that want this screen's result under their own request code.
     */
    public static void startForResult(Activity a, int requestCode) {
        Intent intent = new Intent(a, ModifyPhoneActivity.class);
        a.startActivityForResult(intent, requestCode);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initViews();
        // Captcha events are observed on the main thread because the handler writes to the
        // EditText. The cursor is then moved to the end of the filled-in code.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver(){

                    @Override
                    public void onNext(Object o) {
                        CaptchaResponse response = (CaptchaResponse) o;
                        captchaInput.getEditText().setText(response.getCaptcha());
                        captchaInput.getEditText().setSelection(captchaInput.getEditText().length());
                    }
                });


        // An SMS is requested as soon as the screen opens. The timer and label are passed along so
        // UserUtil can start the countdown; 202 is passed as it stands.
        UserUtil.sendTokenCaptcha(202, countDownTimer, this, resendSmsText);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching resendSmsText after the activity is
        // destroyed.
        countDownTimer.cancel();
    }




    @Override
    public void onStart() {
        super.onStart();
        //距上次离开页面超过2分钟，则清除密码
        if (System.currentTimeMillis() - lastStopTime > 2 * 60 * 1000) {
            passwordInput.getEditText().setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lastStopTime = System.currentTimeMillis();
    }

    /**
     * Set in onStop. Its initial 0 makes the first onStart clear the empty password field.
     */
    private long lastStopTime;

    private void initViews() {
        phoneNumberText = findViewById(R.id.phone_number_tv);
        captchaInput = findViewById(R.id.captcha_et);
        passwordInput = findViewById(R.id.password_et);
        resendSmsText = findViewById(R.id.resend_sms_tv);
        nextButton = findViewById(R.id.next_btn);

        captchaInput.setAfterTextChangeListener(this::onCaptchaTextChanged);
        passwordInput.setAfterTextChangeListener(this::onPasswordTextChanged);

        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClicked);
        // Shown as "+<area code> <number>", with a space between the two parts.
        phoneNumberText.setText(String.format("+%s %s",
                SingleManager.getUserInfo().getAreaCode(),
                SingleManager.getUserInfo().getEncryptPhoneNumber()));
        // throttleFirst keeps only the first tap in each 500 ms window, so a double tap sends one
        // SMS.
        ViewClicks.clicks(resendSmsText)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver(){
                    @Override
                    public void onNext(Object o) {
                        // The label is disabled at once so that it stays untappable until the
                        // countdown's ticks take over.
                        resendSmsText.setEnabled(false);
                        UserUtil.sendTokenCaptcha(202, countDownTimer, ModifyPhoneActivity.this, resendSmsText);
                    }
                });
        nextButton.setOnClickListener(this::onNextClicked);
        findViewById(R.id.phone_no_use).setOnClickListener(this::showNoUsePhoneDialog);
    }

    private void onServiceClicked(View v) {
        UserUtil.showSupportTip(this);
    }

    private void showNoUsePhoneDialog(View view) {
        Tip.showTopDialog(this,
                getString(R.string.if_phone_no_use),
                getString(R.string.customer_service),
                this::contactCustomerService,
                getString(R.string.cancel),
                null);
    }

    private void onNextClicked(View view) {
        submitPhoneVerification();
    }

    private void contactCustomerService() {
        UserUtil.showSupportTip(this);
    }

    private void onCaptchaTextChanged(Editable editable) {
        updateNextButtonState();
    }

    private void onPasswordTextChanged(Editable editable) {
        updateNextButtonState();
    }

    /**
     * Next is enabled only while both the captcha and the password are non-empty.
     */
    private void updateNextButtonState() {
        CharSequence captcha = captchaInput.getInputString();
        CharSequence password = passwordInput.getInputString();
        nextButton.setEnabled(!TextUtils.isEmpty(captcha) && !TextUtils.isEmpty(password));
    }

    private void submitPhoneVerification() {
        if (userLoader ==null) {
            userLoader = new UserLoader();
        }
        String captcha = captchaInput.getInputString();
        String pwd = passwordInput.getInputString();
        VerifyReplaceRequestBody requestBody = new VerifyReplaceRequestBody();
        requestBody.setCaptcha(captcha);
        // Only the password is encrypted; the captcha is sent as typed.
        requestBody.setPassword(SecurityUtil.encrypt(pwd));

        // bindToLifecycle ties the request to the activity lifecycle, so the response handler does
        // not run after the matching lifecycle event.
        userLoader.verifyReplacePhone(requestBody)
                    .compose(this.<BaseResponse>bindToLifecycle())
                    .compose(new WithLoading<BaseResponse>(this))
                    .subscribe(new ResponseObserver<BaseResponse>() {
                    	
                    	
                        @Override
                        public void onNext(BaseResponse response) {
                            // Code 0 moves on to entering the new phone. 300305 shows a dialog
                            // whose OK clears the captcha and sends a new one. 300102 shows an
                            // information-only dialog. 300702 offers the reset-password flow.
                            // Anything else is shown as a toast with the server message.
                            switch (response.getCode()) {
                                case 0:
                                    Intent intent = new Intent(ModifyPhoneActivity.this, NewPhoneActivity.class);
                                    startActivityForResult(intent, ModifyPhoneActivity::handleReplaceResult);
                                    break;
                                case 300305:
                                    Tip.showDialogWithButton(ModifyPhoneActivity.this,response.getMsg(),
                                            this::resetCaptchaAndStartTimer, getString(R.string.ok));
                                    break;
                                case 300102:
                                    Tip.showDialogWithButton(ModifyPhoneActivity.this, response.getMsg(),
                                            null, getString(R.string.i_know));
                                    break;
                                case 300702:
                                    Tip.showTopDialog(ModifyPhoneActivity.this,
                                            response.getMsg(),
                                            getString(R.string.find_password),
                                            this::startResetPasswordFlow,
                                            getString(R.string.close),
                                            null);
                                    break;
                                default:
                                    Tip.showErrorToast(response.getMsg());
                            }
                        }

                        private void startResetPasswordFlow() {
                            startResetPasswordPhoneFrom(ModifyPhoneActivity.this);
                        }

                        private void resetCaptchaAndStartTimer() {
                            // The old captcha is cleared before a new one is requested, so the
                            // next button stays disabled until a code is entered again.
                            captchaInput.getEditText().setText("");
                            UserUtil.sendTokenCaptcha(202,
                                    countDownTimer,
                                    ModifyPhoneActivity.this,
                                    resendSmsText);
                        }

                    });
    }


    /**
     * Runs for 60000 ms in ticks of 1000 ms. Each tick shows the whole seconds left using integer
     * division; for example, 45300 ms shows 45.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendSmsText.setEnabled(false);
            resendSmsText.setTextColor(getResources().getColor(R.color.colorTipHint));
            resendSmsText.setText(String.format(getString(R.string.reget_captcha_s), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label is enabled again and its colour and text are
            // restored so another SMS can be requested.
            resendSmsText.setEnabled(true);
            resendSmsText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendSmsText.setText(getString(R.string.reget_captcha));
        }
    };
    /**
     * Handler for the reset-password flow: RESULT_OK or -100 is passed to the caller and this
     * screen closes.
     */
    private static void handleActivityResult(BaseActivity a, int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK || resultCode == -100) {
            a.setResult(resultCode);
            a.finish();
        }
    }

    /**
     * Opens the reset-password screen with the user's area code, the number from
     * getEncryptPhoneNumber and the org flag. Its result is routed to handleActivityResult.
     */
    static void startResetPasswordPhoneFrom(ModifyPhoneActivity modifyPhoneActivity) {
        Intent intent = new Intent(modifyPhoneActivity, ResetPasswordPhoneActivity.class);
        intent.putExtra("key_area_code", SingleManager.getUserInfo().getAreaCode());
        intent.putExtra("key_phone", SingleManager.getUserInfo().getEncryptPhoneNumber());
        intent.putExtra("key_is_org", SingleManager.getUserInfo().isOrg());
        modifyPhoneActivity.startActivityForResult(intent, ModifyPhoneActivity::handleActivityResult);

    }

    /**
     * Handler for NewPhoneActivity. 301 clears both inputs and focuses the captcha for a new
     * attempt. RESULT_OK is passed up and the screen closes. Unlike the other handlers, -100 and
     * all other codes leave the screen open.
     */
    private static void handleReplaceResult(BaseActivity a, int requestCode, int resultCode, Intent intent) {
        if (resultCode == 301) {
            // The cast holds because this handler is registered only from this activity's
            // verification request.
            ModifyPhoneActivity activity = (ModifyPhoneActivity) a;
            activity.captchaInput.getEditText().setText(null);
            activity.passwordInput.getEditText().setText(null);
            activity.captchaInput.getEditText().requestFocus();
        } else if (resultCode == RESULT_OK) {
            a.setResult(resultCode);
            a.finish();
        }
    }
}
