/*
 * Finishes a login on a new device by sending the SMS code the user types, together with the area
 * code, phone and captcha passed in by the caller. start() puts those three values in the intent,
 * and getBundleData reads them back. The login button stays enabled only while the code field is
 * not empty. login() sends the request with the phone RSA-encrypted and the user's display
 * settings, then branches on the response code. Success sets RESULT_OK and finishes after the
 * shared login step, several codes only show a message, and one sends a custom result back so the
 * caller can restart verification.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.util.Consumer;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberFormatView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaActivateLoginRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

/**
 * 验证码成功功能模块，新设备登录
 */
public class IdentifyActivateLoginActivity extends BaseActivity {

    private NumberFormatView identifyInput;
    private String captcha;
    private Button loginButton;
    private UserLoader userLoader = new UserLoader();
    private String phone;
    private String areaCode;


    private void onLoginClick(View v) {
        login();
    }

    @Override protected void getBundleData() {
        super.getBundleData();
        // The keys must match those written by start(); a missing extra leaves the field null.
        areaCode = getIntent().getStringExtra("key_area_code");
        phone = getIntent().getStringExtra("key_phone");
        captcha = getIntent().getStringExtra("key_captcha");
    }

    protected int getLayoutId() {
        return R.layout.activity_identify_activate_login;
    }

    protected void initBaseView() {
        super.initBaseView();
        identifyInput = findViewById(R.id.identify_et);
        loginButton = findViewById(R.id.login_btn);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // 8 is the value of View.GONE, so the input's title is removed from the layout.
        identifyInput.setTitleVisibility(8);
        identifyInput.setAfterTextChangeListener(s -> onIdentifyTextChanged(s));
        loginButton.setOnClickListener(v -> onLoginClick(v));
    }

    /**
     * The result goes to the given listener, which receives RESULT_OK on success or 10086 when the
     * user chooses to verify again.
     */
    public static void start(BaseActivity activity, String areaCode, String phone, String captcha, OnActivityResultListener listener) {
        Intent intent = new Intent(activity, IdentifyActivateLoginActivity.class);
        intent.putExtra("key_area_code", areaCode);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_captcha", captcha);
        activity.startActivityForResult(intent, listener);
    }

    /**短信激活新设备登录（验证聚合）*/
    private void login() {
        String smsCode = identifyInput.getInputString();

        CaptchaActivateLoginRequestBody requestBody = new CaptchaActivateLoginRequestBody();
        requestBody.setAreaCode(areaCode);
        // Only the phone number is encrypted; the area code, captcha and SMS code are sent as they
        // are.
        requestBody.setPhoneNumber(RsaUtil.encrypt(phone));
        requestBody.setCaptcha(captcha);
        requestBody.setIdentifyCode(smsCode);
        UserInfo userInfo = SingleManager.getUserInfo();
        // Current display settings from the stored user info are sent along with the credentials.
        requestBody.setLanguageHk(userInfo.getLanguageHk());
        requestBody.setLineColorHk(userInfo.getLineColorHk());
        requestBody.setQuoteChartHk(userInfo.getChartType());

        // Lifecycle binding drops the result if the screen goes away, and WithLoading shows the
        // logging-in dialog for the duration of the call.
        userLoader.phoneCaptchaActivateLoginAggregation(requestBody)
            .compose(bindToLifecycle())
            .compose(new WithLoading<>(this, getString(R.string.logining)))
            .subscribe(new ResponseObserver<BaseResponse>() {

                public void onNext(BaseResponse baseResponse) {
                    super.onNext(baseResponse);
                    switch (baseResponse.getCode()) {
                        // Steps run in this order: the area code is saved as history, the result
                        // is set, the response is marked as login mode 2, and the screen finishes
                        // only after checkSettingsAndLogin calls back.
                        case 0:
                            // code = 0 ， 成功
                            Tip.showErrorToast(getString(R.string.login_success));
                            SettingsPrefs.getPrefs()
                                    .saveString("key_user_history_area_code", areaCode);
                            setResult(RESULT_OK);
                            // 登录成功，修改登录模式
                            ((LoginResponse) baseResponse.getData()).setLoginMode(2);
                            UserUtil.checkSettingsAndLogin(IdentifyActivateLoginActivity.this, (LoginResponse) baseResponse.getData(), (Consumer<LoginResponse>) response -> finishAfterLogin(response));
                            break;
                        // These codes all get the same try-again toast and leave the screen open.
                        case 108000:
                        case 108007:
                        case 108008:
                        case 108009:
                        case 108010:
                        case 108011:
                        case 108014:
                        case 108015:
                            Tip.showCopiedToast(R.string.network_error_try_again);

                            break;
                        // Shows the server message with a single acknowledge button that takes no
                        // action.
                        case 300102:
                            Tip.showDialogWithButton(IdentifyActivateLoginActivity.this, baseResponse.getMsg(), null, getString(R.string.i_know));
                            break;
                        case 300305:
                            // The retry button ends this screen with result 10086, so the caller
                            // can start verification again.
                            Tip.showDialogWithButton(IdentifyActivateLoginActivity.this, baseResponse.getMsg(), () -> finishWithCode(), getString(R.string.retry_verify));
                            break;
                        default:
                            Tip.showErrorToast(baseResponse.getMsg());
                            break;
                    }
                }

                private void finishWithCode() {
                    setResult(10086);
                    finish();
                }

                private void finishAfterLogin(LoginResponse loginResponse) {
                    finish();
                }
            });
    }

    private void updateLoginButton() {
        // Enabled only when the code field holds text; no length check is made here.
        loginButton.setEnabled(!TextUtils.isEmpty(identifyInput.getInputString()));
    }

    private void onIdentifyTextChanged(Editable s) {
        updateLoginButton();
    }
}
