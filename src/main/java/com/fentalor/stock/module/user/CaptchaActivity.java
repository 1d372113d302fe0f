/*
 * Verifies a six-digit code sent by SMS or email, then carries on with one of several account
 * flows picked by an integer service type from the launching intent. onCreate reads the intent
 * extras, builds the views and calls sendCaptcha. sendCaptcha and submitCaptcha both branch on
 * that same service type, so each type pairs a send path with a verify, login, register, bind,
 * unbind or fund-account call. The shared countDownTimer and resendText are handed to every
 * UserUtil send call. Results of later screens are passed back up with setResult, and -100 means
 * the user backed out. A bus subscription made in onStart fills in a code that arrives on its own.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.MapBean;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.user.login.SendTypeDialog;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.response.CaptchaResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.QueryFundAccountForgetPwdRes;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.Utils;

import app.biometric.BiometricLoginManager;

import feature.FeatureSwitch;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import kotlin.Unit;

/**
 * Each flow ends by calling setResult and finish, so the caller reads the outcome from the result
 * code.
 */
public class CaptchaActivity extends BaseActivity {

    private TextView phoneNumberText;
    private TextView titleText;
    private GridPasswordView passwordView;
    private TextView resendText;
    /**
     * Selects both how the code is sent and what is done with it. Values 0 to 9 have branches, and
     * 0 is used when the extra is missing.
     */
    private int serviceType;
    /**
     * Its map entries phoneSet, smsSet, emailSet and mailSet are copied into the register request.
     */
    private MapBean privacyCode;
    /**
     * When true, the phone number is shown masked with Utils.encryptPhoneNumber.
     */
    private boolean encryptPhone;
    private View inviteCodeLayout;
    private View confirmButton;
    private AuthInputView inviteCodeInput;
    private TextView inviteCodeMsg;

    /**
     * Set by registerLogin before its request starts and cleared in that request's onNext or
     * onError, so a second submit made during the request is ignored.
     */
    private boolean requesting = false;
    private boolean isOrg = false;
    /**
     * Read once when the activity is built. It decides whether the invite code field can appear.
     */
    private boolean inviteCodeEnabled = FeatureSwitch.isEnabled(Feature.INVITATION_CODE_SHOW);
    private boolean isRegister = false;
    private String areaCode;
    private String phone;
    private String email;
    private String fundAccount;

    /**
     * 2 means the fund-account code goes to email and any other value means phone.
     * updateForgetPwdUi keeps it in step with the screen.
     */
    private int forgetPwdType = 1;
    /**
     * Used for the fund-account and invite-code calls. The other requests each build their own
     * UserLoader.
     */
    private final UserLoader userLoader = new UserLoader();
    private TextView otherStyleText;
    // Set once a captcha arrives through the bus; the input is then no longer focused on window focus.
    private boolean focusRequested;

    /**
     * Runs for 60 seconds with one-second ticks and drives the look of the resend text while a
     * send is cooling down.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Removes any drawable so only the countdown text shows.
            resendText.setCompoundDrawables(null, null, null, null);
            resendText.setEnabled(false);
            resendText.setTextColor(getResources().getColor(R.color.dark_third_text_color));
            // The remaining milliseconds are cut to whole seconds for the format string. For
            // example, 45300 becomes 45.
            resendText.setText(String.format(getString(R.string.get_again), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Turns the resend text back into a clickable prompt once the countdown ends.
            resendText.setEnabled(true);
            resendText.setTextColor(getResources().getColor(R.color.textColorPrimary));
            resendText.setText(getString(R.string.resend));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captcha;
    }

    @Override
    public void onBackPressed() {
        // -100 tells the caller the user left without finishing. The title bar's back button
        // routes here as well, so it gives the same result.
        setResult(-100);
        super.onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.passwordView != null) {
            // Clears the code input's focus 200 ms later, after the window has detached.
            this.passwordView.postDelayed(() -> clearPasswordFocus(), 200);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every time the window regains focus, the code input is focused again after 200 ms, until
        // a code has arrived through the bus.
        if (hasFocus && !this.focusRequested) {
            this.passwordView.postDelayed(() -> requestPasswordFocus(), 200);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.serviceType = getIntent().getIntExtra("key_service_type", 0);
        this.encryptPhone = getIntent().getBooleanExtra("key_encrypt_phone", false);
        this.privacyCode = (MapBean) getIntent().getSerializableExtra("key_privacy_code");
        this.isOrg = getIntent().getBooleanExtra("key_is_org", false);
        // Area code and phone come from the register bundle when one is given. Otherwise they come
        // from top-level extras. The same bundle is later passed on with the code added.
        Bundle bundleExtra = getIntent().getBundleExtra("key_register_info");
        if (bundleExtra != null) {
            this.areaCode = bundleExtra.getString("key_area_code");
            this.phone = bundleExtra.getString("key_phone");
        } else {
            this.areaCode = getIntent().getStringExtra("key_area_code");
            this.phone = getIntent().getStringExtra("key_phone");
        }
        this.email = getIntent().getStringExtra("key_email");
        this.fundAccount = getIntent().getStringExtra("KEY_FUND_ACCOUNT");
        this.isRegister = getIntent().getBooleanExtra("KEY_IS_REGISTER", false);
        // initViews must run after the fields above are set, because updateForgetPwdUi reads the
        // email, area code and phone. The views must exist before sendCaptcha hands resendText to
        // the send helpers.
        initViews();
        sendCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.countDownTimer.cancel();
    }

    private void initViews() {
        ((TitleBar) findViewById(R.id.title_bar)).setLeftViewOnClickListener(view -> onBackPressed());
        this.phoneNumberText = findViewById(R.id.phone_number_tv);
        this.titleText = findViewById(R.id.tv_title_captcha);
        this.passwordView = findViewById(R.id.grid_password_view);
        this.resendText = findViewById(R.id.resend_tv);
        this.otherStyleText = findViewById(R.id.tvOtherStyle);
        this.inviteCodeLayout = findViewById(R.id.layout_invite_code);
        this.inviteCodeInput = findViewById(R.id.et_invite_code);
        this.inviteCodeMsg = findViewById(R.id.tv_invite_code_msg);
        this.confirmButton = findViewById(R.id.bt_confirm);
        // Type 1 (phone) is used when the extra is missing. This call also sets the resend click
        // behaviour.
        updateForgetPwdUi(getIntent().getIntExtra("key_fund_account_forget_pwd_type", 1));
        this.passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onPasswordChanged(String password) {
                // The confirm button is enabled only when exactly six digits are entered.
                CaptchaActivity.this.confirmButton.setEnabled(password.length() == 6);
            }

            @Override
            public void onPasswordComplete(String password) {
                // Six digits are submitted at once unless the invite code field is showing
                // (feature on and registering). In that case the user presses confirm, so an
                // invite code can be entered first.
                if (!inviteCodeEnabled || !isRegister) {
                    CaptchaActivity.this.submitCaptcha(password);
                }
            }
        });
        this.inviteCodeInput.setAfterTextChangeListener(editable -> onInviteCodeChanged(editable));
        this.confirmButton.setOnClickListener(view -> onConfirmClick(view));
        // The title is changed only when the invite feature is on. Otherwise the layout's own
        // title stays.
        if (this.inviteCodeEnabled) {
            if (this.isRegister) {
                this.titleText.setText(R.string.fetch_register_captcha_code);
                this.inviteCodeLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                this.titleText.setText(R.string.fetch_login_captcha_code);
                this.inviteCodeLayout.setVisibility(View.GONE);
                return;
            }
        }
        this.inviteCodeLayout.setVisibility(View.GONE);
    }

    /**
     * Sends captcha type 101 with the robot-check ticket and randstr. It returns null as the Unit
     * that the Kotlin callback expects.
     */
    private Unit sendCaptcha101(String ticket, String randstr) {
        UserUtil.sendCaptchaWithTicket(this.areaCode, this.phone, 101, this.countDownTimer, this, this.resendText, this.isOrg, ticket, randstr);
        return null;
    }

    private Unit sendCaptcha102(String ticket, String randstr) {
        UserUtil.sendCaptchaWithTicket(this.areaCode, this.phone, 102, this.countDownTimer, this, this.resendText, this.isOrg, ticket, randstr);
        return null;
    }

    private Unit sendCaptcha106(String ticket, String randstr) {
        UserUtil.sendCaptchaWithTicket(this.areaCode, this.phone, 106, this.countDownTimer, this, this.resendText, this.isOrg, ticket, randstr);
        return null;
    }

    /**
     * Does the same as sendCaptcha106. It is used for service types 3 and 5.
     */
    private Unit sendCaptcha106Secondary(String ticket, String randstr) {
        UserUtil.sendCaptchaWithTicket(this.areaCode, this.phone, 106, this.countDownTimer, this, this.resendText, this.isOrg, ticket, randstr);
        return null;
    }

    /**
     * The ticket and randstr are ignored. Type 105 goes through the default send path without
     * them.
     */
    private Unit requestCaptcha105(String ticket, String randstr) {
        UserUtil.sendCaptchaDefault(this.areaCode, this.phone, 105, this.countDownTimer, this, this.resendText, this.isOrg);
        return null;
    }

    /**
     * Shows where the code was sent. Type 2 shows the masked email. Any other type shows "+area
     * phone": with area code 852 and phone 12345678 that is "+852 12345678", or the masked phone
     * when encryptPhone is set.
     */
    private void updateForgetPwdUi(int forgetType) {
        boolean email = true;
        this.forgetPwdType = forgetType;
        if (forgetType != 2) {
            email = false;
        }
        if (email) {
            this.phoneNumberText.setText(Utils.encryptEmail(this.email));
        } else if (!this.encryptPhone) {
            this.phoneNumberText.setText(String.format("+%s %s", this.areaCode, this.phone));
        } else {
            this.phoneNumberText.setText(String.format("+%s %s", this.areaCode, Utils.encryptPhoneNumber(this.phone)));
        }
        // For service type 7 (fund account), the resend text becomes a help link that opens a
        // customer service dialog. The link for another delivery method depends on FeatureSwitch
        // for the two login 2FA features.
        if (this.serviceType == 7) {
            TextView sendToView = findViewById(R.id.captcha_send_to_tv);
            TextView sendTipsView = findViewById(R.id.tvSendTips);
            String captchaSendToText = getString(email ? R.string.email_captcha_send_to : R.string.captcha_send_to);
            String captchaTipText = getString(email ? R.string.verification_email_code_limit : R.string.verification_code_limit);
            sendToView.setText(captchaSendToText);
            sendTipsView.setText(captchaTipText);
            this.resendText.setText(R.string.cant_get_email_code);
            this.resendText.setTextColor(ResourceUtil.getColorFromTop(R.color.colorPrimary));
            String service = getString(email ? R.string.if_email_no_use : R.string.if_phone_no_use);
            this.resendText.setOnClickListener(view -> showCustomerService(service, view));
            boolean enable = FeatureSwitch.isEnabled(Feature.SETTING_LOGIN2FA_SMS_VERIFICATION, Feature.SETTING_LOGIN2FA_MAIL_VERIFICATION);
            this.otherStyleText.setVisibility(enable ? View.VISIBLE : View.GONE);
            this.otherStyleText.setOnClickListener(view -> onOtherStyleClick(view));
        } else {
            // For every other type, the resend text sends again through sendCaptcha.
            this.resendText.setOnClickListener(view -> sendCaptcha());
            this.otherStyleText.setVisibility(View.GONE);
        }
    }

    private void onOtherStyleClick(View view) {
        List<String> types = new ArrayList<>();
        // Only the channel not in use is offered. Phone (1) offers EMAIL, and email offers SMS.
        types.add(this.forgetPwdType == 1 ? "EMAIL" : "SMS");
        SendTypeDialog.show(this, types, (io.reactivex.rxjava3.functions.Consumer<String>) type -> onSendTypeSelected(type));
    }

    private void showCustomerService(String tips, View view) {
        // Choosing customer service opens the support tip. Cancel just closes the dialog.
        Tip.showTopDialog(this, tips, getString(R.string.customer_service), () -> contactCustomerService(), getString(R.string.cancel), null);
    }

    private void contactCustomerService() {
        UserUtil.showSupportTip(this);
    }

    private void onLoginResult(Boolean isSuccess) {
        // A false or null result leaves the screen open.
        if (Boolean.TRUE.equals(isSuccess)) {
            Tip.showErrorToast(getString(R.string.login_success));
            setResult(RESULT_OK);
            finish();
        }
    }

    private void unbindToken(String code) {
        // Sends 2 with the code to unbind. Success returns RESULT_OK. Failure shows the server
        // message and keeps the screen.
        new UserLoader().unbindTokenApp(2, code).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    CaptchaActivity.this.setResult(RESULT_OK);
                    CaptchaActivity.this.finish();
                } else {
                    Tip.showErrorToast(response.getMsg());
                }
            }
        });
    }

    private void onSendTypeSelected(String service) {
        // An SMS choice first goes through the Tip.verifyAndLogin check. Any other choice sends
        // right away.
        if (service.equals("SMS")) {
            Tip.verifyAndLogin(this, (ticket, randstr) -> resendByType(service, (String) ticket, (String) randstr), null);
        } else {
            // Here "EMAIL" maps to 2, and anything else maps to 1.
            sendFundAccountCaptcha(service.equals("EMAIL") ? 2 : 1);
        }
    }

    /**
     * The ticket and randstr are not used. "SMS" maps to 1.
     */
    private Unit resendByType(String service, String ticket, String randstr) {
        sendFundAccountCaptcha(service.equals("EMAIL") ? 2 : 1);
        return null;
    }

    /**
     * Asks the server for the fund account's email (type 2) or phone (any other type). On success
     * it stores that contact, redraws with the new type and shows a sent toast. Because
     * forgetPwdType changes here, the later verify uses the new channel.
     */
    private void sendFundAccountCaptcha(int sendType) {
        if (sendType == 2) {
            this.userLoader.queryFundAccountEmail(this.fundAccount).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<QueryFundAccountForgetPwdRes>>() {
                @Override
                public void onNext(BaseResponse<QueryFundAccountForgetPwdRes> response) {
                    if (!response.isSuccess()) {
                        Tip.showErrorToast(response.getMsg());
                        return;
                    }
                    CaptchaActivity.this.email = response.getData().getEmail();
                    CaptchaActivity.this.updateForgetPwdUi(sendType);
                    Tip.showToastRes(R.string.sent_successfully);
                }
            });
            return;
        }
        this.userLoader.queryFundAccountPhone(this.fundAccount).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<QueryFundAccountForgetPwdRes>>() {
            @Override
            public void onNext(BaseResponse<QueryFundAccountForgetPwdRes> response) {
                if (!response.isSuccess()) {
                    Tip.showErrorToast(response.getMsg());
                    return;
                }
                CaptchaActivity.this.areaCode = response.getData().getAreaCode();
                CaptchaActivity.this.phone = response.getData().getPhoneNumber();
                CaptchaActivity.this.updateForgetPwdUi(sendType);
                Tip.showToastRes(R.string.sent_successfully);
            }
        });
    }

    private void onConfirmClick(View view) {
        String inviteCode = this.inviteCodeInput.getInputString();
        // When an invite code is entered, it is checked first and the code is submitted from
        // onInviteCodeChecked. With an empty invite code, the code is submitted at once.
        if (!TextUtils.isEmpty(inviteCode)) {
            this.userLoader.checkInviteCode(inviteCode).compose(bindToLifecycle()).compose(new WithLoading<>(this))
                    .subscribe(response -> onInviteCodeChecked(response));
            return;
        }
        submitCaptcha(this.passwordView.getPassword());
    }

    /**
     * Handles the result of the activation screen. RESULT_OK is passed up and this screen closes.
     * 10086 clears the grid so a new code can be entered. Other results change nothing.
     */
    private static void onIdentifyResult(CaptchaActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            activity.setResult(resultCode);
            activity.finish();
        } else if (resultCode == 10086) {
            activity.passwordView.clearPassword();
        }
    }

    private void onInviteCodeChecked(BaseResponse<?> response) {
        if (response.isSuccess()) {
            // The code is read now and submitted after 500 ms on the main thread.
            String code = this.passwordView.getPassword();
            Observable.just(1).delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(integer -> submitCaptcha(code));
            return;
        }
        // On failure the server message is shown under the field. onInviteCodeChanged hides it at
        // the next edit.
        this.inviteCodeInput.showErrorBorder();
        this.inviteCodeMsg.setVisibility(View.VISIBLE);
        this.inviteCodeMsg.setText(response.getMsg());
    }

    private void onInviteCodeChanged(Editable text) {
        // Clears the error border and message as soon as the invite code is edited.
        this.inviteCodeInput.resetBorder();
        this.inviteCodeMsg.setVisibility(View.GONE);
    }

    /**
     * RESULT_OK from setting the password has three cases. On a first-login device with an opened
     * account, the session is cleared and the user must log in again. With zero or one client, the
     * screen finishes as logged in. With more, a client is picked first. Any other result logs out
     * to a guest session and closes.
     */
    private void onSetLoginPwdResult(List clientInfos, String clientId, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            UserInfo userInfo = SingleManager.getUserInfo();
            if (userInfo.isLogin() && userInfo.isOpenedAccount() && userInfo.isFirstLoginDevice()) {
                SingleManager.getUserInfo().clearUserInfo();
                Tip.showBasicDialog(this, "", ResourceUtil.getStringFromTop(R.string.pwd_set_success_dialog_msg), ResourceUtil.getStringFromTop(R.string.confirm), () -> gotoLogin(), "", null, false);
                return;
            } else if (clientInfos == null || clientInfos.size() <= 1) {
                Tip.showErrorToast(getString(R.string.login_success));
                setResult(RESULT_OK);
                finish();
                return;
            } else {
                // The result of choosing a client goes to onLoginResult, which closes the screen
                // only on success.
                UserUtil.selectClientIfNeeded(this, clientId, clientInfos, (Consumer<Boolean>) isSuccess -> onLoginResult(isSuccess));
                return;
            }
        }
        // finishActivity runs as the callback once the guest login is done.
        UserUtil.logoutAndGuestLogin(this, () -> finishActivity(), false);
    }

    private void finishActivity() {
        finish();
    }

    private void gotoLogin() {
        // An existing LoginActivity is brought back and the screens above it are cleared, instead
        // of stacking a new login screen.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private void submitCaptcha(String code) {
        // Maps the service type to an action. 0, 1 and 9 verify captcha types 101, 102 and 106. 2
        // logs in by phone, and 3 registers without forcing. 5 is the org login and 6 is the
        // counter bind. 7 verifies the fund account with the current channel, and 8 unbinds. 4 and
        // other values do nothing.
        if (this.serviceType == 0) {
            verifyCaptchaAndNext(code, 101);
        } else if (this.serviceType == 1) {
            verifyCaptchaAndNext(code, 102);
        } else if (this.serviceType == 2) {
            phoneLogin(code);
        } else if (this.serviceType == 3) {
            registerLogin(code, false);
        } else if (this.serviceType == 4) {
        } else {
            if (this.serviceType == 5) {
                loginWithOrgCaptcha(code);
                return;
            } else if (this.serviceType == 6) {
                bindLoginCounter(code);
            } else {
                if (this.serviceType == 7) {
                    verifyFundPhoneCaptcha(code, this.forgetPwdType);
                    return;
                } else if (this.serviceType == 8) {
                    unbindToken(code);
                    return;
                } else if (this.serviceType == 9) {
                    verifyCaptchaAndNext(code, 106);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    private void verifyFundPhoneCaptcha(String code, int isEmail) {
        // The isEmail argument carries forgetPwdType, 1 or 2. Success shows a dialog whose confirm
        // returns RESULT_OK. Failure shows the server message.
        new UserLoader().verifyFundAccountPhoneCaptcha(this.fundAccount, code, isEmail).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    Tip.showConfirmDialog(CaptchaActivity.this, CaptchaActivity.this.getString(R.string.authentication_successful), CaptchaActivity.this.getString(R.string.reset_fund_account_password_result_tip), () -> finishWithOk());
                } else {
                    Tip.showTipDialog(CaptchaActivity.this, response.getMsg());
                }
            }

            private void finishWithOk() {
                CaptchaActivity.this.setResult(RESULT_OK);
                CaptchaActivity.this.finish();
            }
        });
    }

    private void verifyCaptchaAndNext(String code, int type) {
        // The phone number is RSA-encrypted and the area code is sent as is. The user type is 1
        // for org and 0 otherwise.
        new UserLoader().verifyCaptchaWithPhone(this.areaCode, code, RsaUtil.encrypt(this.phone), type, this.isOrg ? 1 : 0).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse<Object>>() {

            @Override
            public void onNext(BaseResponse<Object> response) {
                if (response.isSuccess()) {
                    Intent intent;
                    // Type 0 continues to the register password screen and type 9 to the login
                    // password check. Every other type, such as 1, continues to reset password.
                    if (CaptchaActivity.this.serviceType == 0) {
                        intent = new Intent(CaptchaActivity.this, RegisterPasswordActivity.class);
                        intent.putExtra("key_is_org", CaptchaActivity.this.isOrg);
                    } else if (CaptchaActivity.this.serviceType == 9) {
                        intent = VerifyLoginPwdActivity.newIntent(CaptchaActivity.this, CaptchaActivity.this.areaCode, CaptchaActivity.this.phone, CaptchaActivity.this.isOrg);
                    } else {
                        intent = new Intent(CaptchaActivity.this, ResetPasswordPasswordActivity.class);
                        intent.putExtra("key_is_org", CaptchaActivity.this.isOrg);
                    }
                    // The register bundle gets the verified code added so the next screen receives
                    // it.
                    Bundle extra = CaptchaActivity.this.getIntent().getBundleExtra("key_register_info");
                    if (extra != null) {
                        extra.putString("key_captcha", code);
                        intent.putExtra("key_register_info", extra);
                    }
                    CaptchaActivity.this.startActivityForResult(intent, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> handlePasswordResult(activity, requestCode, resultCode, data));
                    // The grid is emptied so a return to this screen starts with no digits.
                    CaptchaActivity.this.passwordView.clearPassword();
                    return;
                }
                Tip.showErrorToast(response.getMsg());
            }
        });
    }

    private void loginWithOrgCaptcha(String code) {
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setPhoneNumber(RsaUtil.encrypt(this.phone));
        requestBody.setAreaCode(this.areaCode);
        requestBody.setCaptcha(code);
        // Code 0 saves the biometric credentials as user type 1 and logs in with the returned
        // data. The listed 108xxx codes show a generic network retry toast. Any other code shows
        // the server message.
        new UserLoader().orgCaptchaLogin(requestBody).compose(bindToLifecycle()).compose(new WithLoading<>(this, getString(R.string.logining))).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {
            @Override
            public void onNext(BaseResponse<LoginResponse> t) {
                super.onNext(t);
                switch (t.getCode()) {
                    case 0:
                        BiometricLoginManager.INSTANCE.saveCredentials(1, CaptchaActivity.this.areaCode, CaptchaActivity.this.phone, "");
                        SingleManager.getUserManager().login(t.getData());
                        CaptchaActivity.this.setResult(RESULT_OK);
                        CaptchaActivity.this.finish();
                        return;
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showCopiedToast(R.string.network_error_try_again);
                        return;
                    default:
                        Tip.showErrorToast(t.getMsg());
                        return;
                }
            }
        });
    }

    private void bindLoginCounter(String code) {
        // The account comes from the intent. Captcha type 104 matches what sendCaptcha sends for
        // service types 4 and 6.
        String account = getIntent().getStringExtra("key_account");
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setAccount(account);
        requestBody.setAreaCode(this.areaCode);
        requestBody.setCaptcha(code);
        requestBody.setCaptchaType(104);
        requestBody.setPhoneNumber(RsaUtil.encrypt(this.phone));
        requestBody.setUserType(this.isOrg ? 1 : 0);
        UserInfo userInfo = SingleManager.getUserInfo();
        // The user's current language, line colour and chart settings go with the request.
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());
        new UserLoader().bindLoginCounter(requestBody).compose(new WithLoading<>(this)).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<Object>>() {
            private void openActivateAgain(String code) {
                CaptchaActivity.this.gotoActivateLogin(code);
            }

            private void openActivate(String code) {
                CaptchaActivity.this.gotoActivateLogin(code);
            }

            private void forceRegisterCallback(String code) {
                CaptchaActivity.this.registerLogin(code, true);
            }

            // Finishing registration runs registerLogin with force set to true. The other button
            // opens activation.
            private void showRegisterAgainDialog(String code) {
                Tip.showBasicDialog(CaptchaActivity.this, CaptchaActivity.this.getString(R.string.warm_prompt),
                        CaptchaActivity.this.getString(R.string.make_sure_register_again),
                        CaptchaActivity.this.getString(R.string.finish_register),
                        () -> forceRegisterCallback(code),
                        CaptchaActivity.this.getString(R.string.to_activate),
                        () -> openActivateAgain(code),
                        false
                );
            }

            @Override
            public void onNext(BaseResponse<Object> t) {
                // Cleared on every response. This request's own success or failure is decided by
                // the code below.
                CaptchaActivity.this.requesting = false;
                switch (t.getCode()) {
                    case 0:
                        // On success the area code and phone are saved under the history keys in
                        // two separate stores, and biometric credentials are saved before the
                        // login is handled.
                        SettingsPrefs.getPrefs().saveString("key_user_history_area_code", CaptchaActivity.this.areaCode);
                        SharedPrefsUtils.getTools().saveString("key_user_history_phone", CaptchaActivity.this.phone);
                        BiometricLoginManager.INSTANCE.saveCredentials(requestBody.getUserType(), requestBody.getAreaCode(), CaptchaActivity.this.phone, "");
                        ((LoginResponse) t.getData()).setLoginMode(2);
                        UserUtil.handleLoginResponse(CaptchaActivity.this, true, false, (BaseResponse) t, null);
                        return;
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showCopiedToast(R.string.network_error_try_again);
                        return;
                    // 300102 shows the message with a single button. 300202 also clears the grid
                    // for a new entry. 300706 lets the user choose activation or registering
                    // again. 300707 goes straight to activation.
                    case 300102:
                        Tip.showDialogWithButton(CaptchaActivity.this, t.getMsg(), null, CaptchaActivity.this.getString(R.string.i_know));
                        return;
                    case 300202:
                        Tip.showErrorToast(t.getMsg());
                        CaptchaActivity.this.passwordView.clearPassword();
                        return;
                    case 300706:
                        Tip.showAccountActivateDialog(CaptchaActivity.this, t.getMsg(),
                                () -> openActivate(code),
                                () -> showRegisterAgainDialog(code)
                        );
                        return;
                    case 300707:
                        CaptchaActivity.this.gotoActivateLogin(code);
                        return;
                    default:
                        Tip.showErrorToast(t.getMsg());
                        return;
                }
            }
        });
    }

    /**
     * Sends the area code, encrypted phone, code, display settings and user type as one captcha
     * login.
     */
    private void phoneLogin(String code) {
        CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
        requestBody.setAreaCode(this.areaCode);
        requestBody.setPhoneNumber(RsaUtil.encrypt(this.phone));
        requestBody.setCaptcha(code);
        UserInfo userInfo = SingleManager.getUserInfo();
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());
        requestBody.setUserType(this.isOrg ? 1 : 0);
        new UserLoader().phoneCaptchaLoginAggregation(requestBody).compose(bindToLifecycle()).compose(new WithLoading<>(this)).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {

            @Override
            public void onNext(BaseResponse<LoginResponse> t) {
                switch (t.getCode()) {
                    case 0:
                        Tip.showCopiedToast(R.string.login_success);
                        SettingsPrefs.getPrefs().saveString("key_user_history_area_code", CaptchaActivity.this.areaCode);
                        SharedPrefsUtils.getTools().saveString("key_user_history_phone", CaptchaActivity.this.phone);
                        // RESULT_OK is set before the settings check, so the screen closes with it
                        // when finishAfterLogin runs.
                        CaptchaActivity.this.setResult(RESULT_OK);
                        BiometricLoginManager.INSTANCE.saveCredentials(requestBody.getUserType(), requestBody.getAreaCode(), CaptchaActivity.this.phone, "");
                        ((LoginResponse) t.getData()).setLoginMode(2);
                        UserUtil.checkSettingsAndLogin(CaptchaActivity.this, (LoginResponse) t.getData(), (Consumer<LoginResponse>) loginResponse -> finishAfterLogin(loginResponse));
                        return;
                    case 108000:
                    case 108007:
                    case 108008:
                    case 108009:
                    case 108010:
                    case 108011:
                    case 108014:
                    case 108015:
                        Tip.showCopiedToast(R.string.network_error_try_again);
                        return;
                    case 300202:
                        // 300202 shows a dialog whose button closes the screen with result 301.
                        Tip.showDialogWithButton(CaptchaActivity.this, t.getMsg(), () -> finishWithCode301(), CaptchaActivity.this.getString(R.string.retry_verify));
                        return;
                    default:
                        Tip.showErrorToast(t.getMsg());
                        return;
                }
            }

            private void finishWithCode301() {
                CaptchaActivity.this.setResult(301);
                CaptchaActivity.this.finish();
            }

            private void finishAfterLogin(LoginResponse loginResponse) {
                CaptchaActivity.this.finish();
            }
        });
    }

    /**
     * Runs only when no register request is in flight. requesting is set before the request and
     * cleared when its response or error arrives.
     */
    private void registerLogin(String code, boolean forceRegister) {
        String inviteCode;
        if (!this.requesting) {
            this.requesting = true;
            CaptchaLoginRequestBody requestBody = new CaptchaLoginRequestBody();
            UserInfo userInfo = SingleManager.getUserInfo();
            requestBody.setLanguageHk(userInfo.getLanguageHk());
            requestBody.setLineColorHk(userInfo.getLineColorHk());
            requestBody.setQuoteChartHk(userInfo.getChartType());
            requestBody.setAreaCode(this.areaCode);
            requestBody.setPhoneNumber(RsaUtil.encrypt(this.phone));
            requestBody.setCaptcha(code);
            requestBody.setForceRegister(forceRegister);
            requestBody.setUserType(this.isOrg ? 1 : 0);
            // Captcha type 106 matches what sendCaptcha sends for service types 3 and 5.
            requestBody.setCaptchaType(106);
            // The privacy values are cast to Integer. A missing key gives null in that request
            // field.
            if (!(this.privacyCode == null || this.privacyCode.getMap() == null)) {
                Map<?, ?> privacy = this.privacyCode.getMap();
                requestBody.setPhoneSet((Integer) privacy.get("phoneSet"));
                requestBody.setSmsSet((Integer) privacy.get("smsSet"));
                requestBody.setEmailSet((Integer) privacy.get("emailSet"));
                requestBody.setMailSet((Integer) privacy.get("mailSet"));
            }
            inviteCode = this.inviteCodeInput.getInputString();
            // The invite code is sent only when the feature is on and the field is not empty.
            if (!(!this.inviteCodeEnabled || TextUtils.isEmpty(inviteCode))) {
                requestBody.setInviterCode(inviteCode);
            }
            new UserLoader().captchaRegisterLoginAggregation(requestBody).compose(bindToLifecycle()).compose(new WithLoading<>(this, getString(R.string.logining))).subscribe(new ResponseObserver<BaseResponse<LoginResponse>>() {

                private void showRegisterAgainDialog(String code) {
                    Tip.showBasicDialog(CaptchaActivity.this, CaptchaActivity.this.getString(R.string.warm_prompt),
                            CaptchaActivity.this.getString(R.string.make_sure_register_again),
                            CaptchaActivity.this.getString(R.string.finish_register),
                            () -> CaptchaActivity.this.registerLogin(code, true),
                            CaptchaActivity.this.getString(R.string.to_activate),
                            () -> CaptchaActivity.this.gotoActivateLogin(code),
                            false
                    );
                }

                @Override
                public void onNext(BaseResponse<LoginResponse> t) {
                    super.onNext(t);
                    CaptchaActivity.this.requesting = false;
                    switch (t.getCode()) {
                        case 0:
                            SettingsPrefs.getPrefs().saveString("key_user_history_area_code", CaptchaActivity.this.areaCode);
                            SharedPrefsUtils.getTools().saveString("key_user_history_phone", CaptchaActivity.this.phone);
                            BiometricLoginManager.INSTANCE.saveCredentials(CaptchaActivity.this.isOrg ? 1 : 0,
                                    CaptchaActivity.this.areaCode, CaptchaActivity.this.phone, "");
                            ((LoginResponse) t.getData()).setLoginMode(2);
                            // After the login is handled, the set-password screen opens with the
                            // returned client list and client id, which its result later uses.
                            UserUtil.handleLoginResponse(CaptchaActivity.this, true, true, t, () -> {
                                CaptchaActivity.this.gotoSetLoginPwd(code, ((LoginResponse) t.getData()).getUserClientInfolist(), ((LoginResponse) t.getData()).getClientId());
                                return null;
                            });
                            return;
                        case 108000:
                        case 108007:
                        case 108008:
                        case 108009:
                        case 108010:
                        case 108011:
                        case 108014:
                        case 108015:
                            Tip.showCopiedToast(R.string.network_error_try_again);
                            return;
                        // These codes are handled as in bindLoginCounter. 300706 chooses between
                        // activation and registering again with force, and 300707 goes straight to
                        // activation.
                        case 300102:
                            Tip.showDialogWithButton(CaptchaActivity.this, t.getMsg(), null, CaptchaActivity.this.getString(R.string.i_know));
                            return;
                        case 300202:
                            Tip.showErrorToast(t.getMsg());
                            CaptchaActivity.this.passwordView.clearPassword();
                            return;
                        case 300706:
                            Tip.showAccountActivateDialog(CaptchaActivity.this, t.getMsg(), () -> CaptchaActivity.this.gotoActivateLogin(code), () -> showRegisterAgainDialog(code));
                            return;
                        case 300707:
                            CaptchaActivity.this.gotoActivateLogin(code);
                            return;
                        default:
                            Tip.showErrorToast(t.getMsg());
                            return;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Also cleared on error so the user can submit again.
                    CaptchaActivity.this.requesting = false;
                }
            });
        }
    }

    private static void handlePasswordResult(CaptchaActivity captchaActivity, int requestCode, int resultCode, Intent data) {
        // Results from the next password step: RESULT_OK (done) and -100 (backed out) are passed up and
        // this screen closes. 300305 asks for a fresh code to be sent. Any other result leaves the
        // screen open as it is.
        if (resultCode == RESULT_OK || resultCode == -100) {
            captchaActivity.setResult(resultCode);
            captchaActivity.finish();
        } else if (resultCode == 300305) {
            // The resend follows the current service type's send path, so types that use
            // Tip.verifyAndLogin go through that check again.
            captchaActivity.sendCaptcha();
        }
    }

    private void gotoActivateLogin(String code) {
        // Opens activation with the area code, phone and code. Its result goes to
        // onIdentifyResult.
        IdentifyActivateLoginActivity.start(this, this.areaCode, this.phone, code, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> onIdentifyResult(activity, requestCode, resultCode, data));
    }

    private void gotoSetLoginPwd(String code, List clientInfos, String clientId) {
        // The client list and id are captured in the listener for onSetLoginPwdResult.
        SetLoginPwdActivity.startForResult(this, false, code, this.isOrg, (OnActivityResultListener<CaptchaActivity>) (activity, requestCode, resultCode, data) -> onSetLoginPwdResult(clientInfos, clientId, requestCode, resultCode, data));
    }

    private void clearPasswordFocus() {
        this.passwordView.forceInputViewClearFocus();
    }

    private void requestPasswordFocus() {
        this.passwordView.forceInputViewGetFocus();
    }

    private void sendCaptcha() {
        // Types 0, 1, 2, 3, 5 and 9 go through Tip.verifyAndLogin before sending types 101, 102,
        // 105, 106, 106 and 106. Types 4 and 6 send type 104 and type 8 sends 302 without that
        // check. Type 7 sends nothing here, because its codes are sent through
        // sendFundAccountCaptcha.
        if (this.serviceType == 0) {
            Tip.verifyAndLogin(this, (ticket, randstr) -> sendCaptcha101((String) ticket, (String) randstr), null);
        } else if (this.serviceType == 1) {
            Tip.verifyAndLogin(this, (ticket, randstr) -> sendCaptcha102((String) ticket, (String) randstr), null);
        } else if (this.serviceType == 2) {
            Tip.verifyAndLogin(this, (ticket, randstr) -> requestCaptcha105((String) ticket, (String) randstr), null);
        } else if (this.serviceType == 3 || this.serviceType == 5) {
            Tip.verifyAndLogin(this, (ticket, randstr) -> sendCaptcha106Secondary((String) ticket, (String) randstr), null);
        } else if (this.serviceType == 4) {
            UserUtil.sendCaptchaDefault(this.areaCode, this.phone, 104, this.countDownTimer, this, this.resendText, this.isOrg);
        } else if (this.serviceType == 6) {
            UserUtil.sendCaptchaDefault(this.areaCode, this.phone, 104, this.countDownTimer, this, this.resendText, this.isOrg);
        } else if (this.serviceType == 7) {
        } else {
            if (this.serviceType == 8) {
                UserUtil.sendCaptchaDefault(this.areaCode, this.phone, 302, this.countDownTimer, this, this.resendText, this.isOrg);
            } else if (this.serviceType == 9) {
                Tip.verifyAndLogin(this, (ticket, randstr) -> sendCaptcha106((String) ticket, (String) randstr), null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes on each start and ends at STOP, so only one subscription to CaptchaResponse
        // events is active at a time. Events are handled on the main thread.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CaptchaResponse.class).compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.STOP)).observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<CaptchaResponse>() {
            @Override
            public void onNext(CaptchaResponse response) {
                // Marks that a code has arrived, so later window focus no longer refocuses the
                // input. The code is filled in 100 ms later.
                CaptchaActivity.this.focusRequested = true;
                CaptchaActivity.this.passwordView.postDelayed(() -> setPasswordFromResponse(response), 100);
            }

            private void setPasswordFromResponse(CaptchaResponse response) {
                CaptchaActivity.this.passwordView.setPassword(response.getCaptcha());
            }
        });
    }
}
