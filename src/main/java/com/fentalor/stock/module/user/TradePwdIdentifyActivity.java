/*
 * Runs the identity-document check that comes before a trade password is reset or set.
 * startForResult first asks the server for the user's document type, and only after that succeeds
 * does it open the screen, passing the type and a setting-mode flag as extras. onCreate reads both
 * extras back to pick a layout and, outside setting mode, the label, remark and input type. The
 * typed number is then sent to the server for checking. On a match, setting mode goes straight to
 * the set-password dialog, while reset mode opens the phone-captcha step and passes its OK result
 * back to the caller.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberFormatView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class TradePwdIdentifyActivity extends BaseActivity {
    private TextView identifyTypeView;
    /**
     * Document type code read from the launch extra. updateIdentifyHint maps the codes 1 to 7 to
     * their own labels and sends any other code to a generic label.
     */
    private int identifyType;
    private NumberFormatView identifyInput;
    private TextView remarkView;

    private Button nextButton;
    private TextView messageView;
    /**
     * True when the screen was launched with the setting flag. It selects the layout, blanks the
     * hint, skips the type label, and changes how both success and errors are handled.
     */
    private boolean settingTradePassword;

    private UserLoader userLoader = new UserLoader();

    public static void start(Activity c) {
        start(c, false);
    }

    public static void start(Activity c, boolean isSettingTradePassword) {
        startForResult(c, isSettingTradePassword, null);
    }

    /**
     * Callers that are not a BaseActivity return at once, with no request and no screen, because
     * the lifecycle binding and the result callback both need a BaseActivity. The screen opens
     * only after the type request succeeds. If it fails, the server message is shown as a toast
     * and nothing is started.
     */
    public static void startForResult(Activity c, boolean isSettingTradePassword, OnActivityResultListener callback) {
        if (!(c instanceof BaseActivity)) {
            return;
        }
        new UserLoader().getIdentifyType()
                .compose(((BaseActivity) c).bindToLifecycle())
                .compose(new WithLoading<>(c))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.isSuccess()) {
                            Intent intent = new Intent(c, TradePwdIdentifyActivity.class);
                            intent.putExtra("key_identify_type",
                                    ((IdentifyTypeResponse) response.getData()).getIdentifyType());
                            intent.putExtra("KEY_IS_SETTING_TRADE_PASSWORD", isSettingTradePassword);
                            ((BaseActivity) c).startActivityForResult(intent, callback);
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 is the fallback when the extra is missing, so a launch that bypasses
        // startForResult gets the type-1 labels.
        identifyType = getIntent().getIntExtra("key_identify_type", 1);
        settingTradePassword = getIntent().getBooleanExtra("KEY_IS_SETTING_TRADE_PASSWORD", false);
        // Every id looked up in initViews is read from whichever layout is chosen here. For that
        // reason messageView is null-checked wherever it is used.
        if (settingTradePassword) {
            setContentView(R.layout.activity_trade_pwd_identify_setting_trade_password);
        } else {
            setContentView(R.layout.activity_trade_pwd_identify);
        }
        initViews();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The title-bar back button goes through onBackPressed, so it and the system back key
        // behave the same.
        titleBar.getLeftView().setOnClickListener(this::onBackClick);
        identifyTypeView = findViewById(R.id.identify_type_tv);
        identifyInput = findViewById(R.id.identify_et);
        remarkView = findViewById(R.id.tvRemark);
        // Setting mode shows an empty hint and later skips updateIdentifyHint, so the type label
        // and remark keep whatever the layout gives them.
        if (settingTradePassword) identifyInput.getEditText().setHint("");
        else identifyInput.getEditText().setHint(ResourceUtil.getStringFromTop(R.string.input_identify_id));
        identifyInput.setTitleVisibility(View.GONE);
        identifyInput.setAfterTextChangeListener(this::onInputChanged);
        nextButton = findViewById(R.id.next_btn);
        messageView = findViewById(R.id.tv_message);

        View serviceView = findViewById(R.id.service_layout);
        serviceView.setOnClickListener(this::onServiceClick);

        // setupNextButton must run after all views are found, because updateIdentifyHint writes to
        // identifyTypeView, remarkView and identifyInput.
        setupNextButton();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onNextClick(View v) {
        verifyIdentifyId();
    }

    private void setupNextButton() {
        if (!settingTradePassword) updateIdentifyHint();
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void updateIdentifyHint() {
        String typeText;
        String remarkText;
        // Each known code picks a label and a remark. For example, type 4 shows the permanent-ID
        // label but reuses the type-2 remark. Type 5 is the only branch that leaves the input's
        // content type as it was. Any other code, 0 included, falls through to the generic label
        // and the default remark.
        if (identifyType == 1) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_mainland_id_card);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_mainland_id_card);
            identifyInput.setContentType(3);
        } else if (identifyType == 2) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_hk_id_card);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_hk_id_card);
            identifyInput.setContentType(3);
        } else if (identifyType == 4) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_hk_permanent_id_card);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_hk_id_card);
            identifyInput.setContentType(3);
        } else if (identifyType == 3) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_passport);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_passport_id_card);
            identifyInput.setContentType(3);
        } else if (identifyType == 6) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_taiwan_id_card);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_tw_id_card);
            identifyInput.setContentType(3);
        } else if (identifyType == 7) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_aomen_id_card);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_aomen_id_card);
            identifyInput.setContentType(3);
        } else if (identifyType == 5) {
            typeText = ResourceUtil.getStringFromTop(R.string.input_org_id_card);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_org_id_card);
        } else {
            typeText = ResourceUtil.getStringFromTop(R.string.input_identify_id);
            remarkText = ResourceUtil.getStringFromTop(R.string.remark_default_id_card);
            identifyInput.setContentType(3);
        }
        identifyTypeView.setText(typeText);
        // The label is made visible only here, so in setting mode it keeps the visibility set by
        // the layout.
        identifyTypeView.setVisibility(View.VISIBLE);
        remarkView.setText(remarkText);
    }

    private void onInputChanged(Editable s) {
        // Any edit clears the server error shown inline. Next is enabled only while the input
        // holds text.
        if (messageView != null) messageView.setText("");
        nextButton.setEnabled(!TextUtils.isEmpty(identifyInput.getInputString()));
    }

    private void verifyIdentifyId() {
        userLoader.verifyIdentifyId(identifyInput.getInputString())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        // In setting mode, a match leads directly to the set-password dialog.
                        // Otherwise the phone-captcha step is opened, and the result it returns
                        // decides what happens on this screen.
                        if (response.isSuccess()) {
                            if (settingTradePassword) {
                                finishAfterVerify();
                            } else {
                                Intent intent = new Intent(TradePwdIdentifyActivity.this, TradePwdPhoneActivity.class);
                                startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                    // RESULT_OK from the phone step is passed on to this screen's
                                    // caller before finishing. Code 301, which the phone step
                                    // forwards from the reset screen, clears the typed number so
                                    // it must be entered again. Any other result leaves the screen
                                    // unchanged.
                                    if (resultCode == Activity.RESULT_OK) {
                                        activity.setResult(resultCode);
                                        activity.finish();
                                    } else if (resultCode == 301) {
                                        identifyInput.getEditText().setText("");
                                    }
                                });
                            }
                        } else if (settingTradePassword && messageView != null) {
                            messageView.setText(response.getMsg());
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Opens the set-trade-password dialog. Each callback forwards to UserHooks, passing the
     * callback object itself as this rather than the activity. Only onTradeLoginSuccess ends the
     * screen, and it returns RESULT_OK to the caller after its hook runs.
     */
    private void finishAfterVerify() {
        UserUtil.showSetTradePwdDialog(this, new UserUtil.TradePwdCallback() {
            @Override
            public boolean showForgotPassword() {
                return UserHooks.isAllowed(this);
            }

            @Override
            public boolean supportsBiometric() {
                return UserHooks.isBlocked(this);
            }

            @Override
            public boolean shouldShowErrorTip() {
                return UserHooks.isEnabled(this);
            }

            @Override
            public void onFailed(int code, String msg) {
                UserHooks.onError(this, code, msg);
            }

            @Override
            public void onDialogShown(YXDialog dialog) {
                UserHooks.onDialogShow(this, dialog);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                UserHooks.onResponse(this, response);
            }

            @Override
            public void onTradeLoginSuccess() {
                UserHooks.onStart(this);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void onServiceClick(View v) {
        UserUtil.showSupportTip(TradePwdIdentifyActivity.this);
    }

}
