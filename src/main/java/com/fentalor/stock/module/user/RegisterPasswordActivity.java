/*
 * Final registration step. The user picks a password, which is checked locally on every edit. The
 * phone number and password are then RSA-encrypted and sent with the area code, captcha and
 * optional third-party binding id carried in the key_register_info bundle. handleRegisterResponse
 * turns the server code into toasts, login state, saved history and biometric credentials. It
 * either finishes the flow itself or passes on a user-info request whose result the subscriber
 * saves. Back presses go through a confirmation dialog first.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.concurrent.TimeUnit;

import app.biometric.BiometricLoginManager;

import binding.ViewClicks;

import observer.ResponseObserver;

import kotlin.Unit;

/**
 * 注册页面password.
 */
public class RegisterPasswordActivity extends BaseActivity implements AuthInputView.AfterTextChangeListener {

    private UserLoader userLoader;

    private String areaCode;
    private String phone;
    private String thirdPartyId;
    private String captcha;
    private AuthInputView passwordInput;
    private TextView regularTipTv;
    private Button registerBtn;
    private boolean isOrg;
    private int signInSource;

    public RegisterPasswordActivity() {
        userLoader = new UserLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("key_register_info");
        if (bundle != null) {
            areaCode = bundle.getString("key_area_code");
            captcha = bundle.getString("key_captcha");
            phone = bundle.getString("key_phone");
            thirdPartyId = bundle.getString("key_thirty_bind_id");
            // Defaults to -1 when the bundle has no source. It is sent only on the third-party
            // path.
            signInSource = bundle.getInt("key_sign_in_source", -1);
        }
        // Read from the Intent itself, not the bundle. true is sent as user type 1, false as 0.
        isOrg = getIntent().getBooleanExtra("key_is_org", false);
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        passwordInput = findViewById(R.id.password_et);
        regularTipTv = findViewById(R.id.regular_tip_tv);
        registerBtn = findViewById(R.id.register_btn);

        passwordInput.setAfterTextChangeListener(this);
        // throttleFirst keeps only the first click in each 500 ms window, so a double tap submits
        // a single request.
        ViewClicks.clicks(registerBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        submitRegister();
                    }
                });
        titleBar.getLeftView().setOnClickListener(this::onLeftClick);
        findViewById(R.id.policy_tv).setOnClickListener(this::openPolicy);
    }

    private void openPolicy(View v) {
        CommonWebViewActivity.start(this,
                "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR009"));
    }

    private void submitRegister() {
        String password = passwordInput.getInputString();
        RegisterRequestBody body = new RegisterRequestBody();
        body.setAreaCode(areaCode);
        body.setCaptcha(captcha);
        body.setPhoneNumber(RsaUtil.encrypt(phone));
        body.setPassword(RsaUtil.encrypt(password));
        body.setThirdPartyId(thirdPartyId);
        body.setUserType(isOrg ? 1 : 0);
        Observable ob;
        // Without a third-party id the plain register call is used. Otherwise the sign-in source
        // is attached and the third-party endpoint is called.
        if (TextUtils.isEmpty(thirdPartyId)) {
            ob = userLoader.registerAggregation(body);
        } else {
            body.setSource(signInSource);
            ob = userLoader.thirtyPartRegisterAggregation(body);
        }
        // flatMap lets handleRegisterResponse decide what reaches onNext. Only code 108007 emits a
        // user-info response; every other path returns Observable.never, so onNext does not run
        // for them.
        ob.compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .flatMap(longBaseResponse -> handleRegisterResponse(password, body, (BaseResponse<LoginResponse>) longBaseResponse))
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        // Even a failed user-info fetch ends the screen with RESULT_OK, because
                        // the 108007 branch has already logged the user in.
                        if (response.isSuccess()) SingleManager.getUserInfo().saveUserInfo(response.getData());
                        else Tip.showCopiedToast(R.string.network_error_try_again);
                        setResult(RESULT_OK);
                        finish();
                        UserUtil.openAccountIfNeeded(RegisterPasswordActivity.this);
                    }
                });
    }

    private ObservableSource handleRegisterResponse(String password, RegisterRequestBody body, BaseResponse<LoginResponse> response) {
        // Code 0 logs in, remembers the area code and phone for the next login, and stores the
        // encrypted password for biometric sign-in. Finishing is left to onRegisterFinished once
        // tryBiometricLogin calls back. Code 300305 shows the server message and ends the screen
        // with 300305 as its result code.
        switch (response.getCode()) {
            case 0:
                Tip.showErrorToast(getString(R.string.register_success));
                SingleManager.getUserManager().login(response.getData());
                SettingsPrefs.getPrefs().saveString("key_user_history_area_code", areaCode);
                SharedPrefsUtils.getTools().saveString("key_user_history_phone", phone);
                // 免登录操作
                BiometricLoginManager.INSTANCE.saveCredentials(isOrg ? 1 : 0, this.areaCode, this.phone, RsaUtil.encrypt(password));
                BiometricLoginManager.INSTANCE.tryBiometricLogin(this, this::onRegisterFinished);
                break;
            case 300305:
                Tip.showErrorToast(response.getMsg());
                setResult(300305);
                finish();
                break;
            // Also logs in, but stores biometric credentials with an empty password and chains
            // getUserInfoAggregation. Its response goes to the subscriber in submitRegister.
            case 108007:
                BiometricLoginManager.INSTANCE.saveCredentials(body.getUserType(), areaCode, phone, "");
                SingleManager.getUserManager().login(response.getData());
                return userLoader.getUserInfoAggregation();
            case 108008:
            // These three codes share the generic retry toast instead of the server message.
            case 108000:
            case 108013:
                Tip.showCopiedToast(R.string.network_error_try_again);
                break;
            default:
                Tip.showErrorToast(response.getMsg());
        }
        return Observable.never();
    }

    /**
     * Returns null as the Kotlin Unit result that the callback type expects.
     */
    private Unit onRegisterFinished() {
        setResult(RESULT_OK);
        finish();
        UserUtil.openAccountIfNeeded(this);
        return null;
    }

    private void onLeftClick(View view) {
        onBackPressed();
    }


    @Override
    public void afterTextChanged(Editable editable) {
        String password = passwordInput.getInputString();
        // Length is checked first, so "Ab1" shows only the length tip, even though it also fails
        // the group rule.
        if (password.length() < 8) {
            regularTipTv.setText(R.string.password_regular_length);
            regularTipTv.setVisibility(View.VISIBLE);
            registerBtn.setEnabled(false);
            return ;
        }
        // Rejects passwords made only of digits, only lowercase letters, only uppercase letters or
        // only non-alphanumeric characters. For example, "abcdefgh" and "12345678" fail and
        // "abcd1234" passes. The {6,} minimum is already covered by the 8-character check above.
        boolean validGroup = password.matches(
                "^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)" +
                "(?!([^(0-9a-zA-Z)]|[\\\\(\\\\)])+$)([^(0-9a-zA-Z)]|[\\\\(\\\\)]|" +
                "[a-z]|[A-Z]|[0-9]){6,}$");
        if (!validGroup) {
            regularTipTv.setText(R.string.password_regular_group);
            regularTipTv.setVisibility(View.VISIBLE);
            registerBtn.setEnabled(false);
            return ;
        }
        // INVISIBLE, rather than GONE, keeps the tip's space in the layout.
        regularTipTv.setVisibility(View.INVISIBLE);
        registerBtn.setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_password;
    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when the confirm_back button runs finishBack. The
        // please_wait button is given no action.
        Tip.showBasicDialog(this, "",
                getString(R.string.only_one_step),
                getString(R.string.please_wait),
                null,
                getString(R.string.confirm_back),
                this::finishBack,
                false);
    }

    private void finishBack() {
        // Calls the base implementation directly. Going through this class's override would just
        // show the dialog again.
        super.onBackPressed();
    }
}
