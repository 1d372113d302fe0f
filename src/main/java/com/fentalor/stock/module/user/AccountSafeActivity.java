/*
 * Builds the account security settings screen and keeps each row in line with the stored user,
 * feature and biometric state. onCreate inflates the layout and binds views, and onResume calls
 * refreshSettings every time. refreshSettings reads UserInfo, feature flags, SecureManager and
 * BiometricLoginManager to decide which rows are visible and what the switches and labels show.
 * Taps go to onClick, which either opens another screen or takes a switch through support,
 * enrollment, password and authentication checks before checking it. The change listeners attached
 * in refreshSettings then store each switch's state, and a RESULT_OK from a sub-screen refetches
 * user info and refreshes the rows.
 */
package com.fentalor.stock.module.user;

import com.yx.basic.BuildConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.arch.core.util.Function;

import app.biometric.BiometricLoginManager;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.module.user.fund.ModifyFundPasswordActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.UserHooks;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.CommonSettingItemSwitchView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

import toast.ToastHelper;

import kotlin.Unit;

public class AccountSafeActivity extends BaseActivity {
    private CommonNextItemView addLoginAccount;
    private CommonNextItemView loginDeviceManagement;
    private CommonNextItemView unRegisterAccount;
    private CommonNextItemView modifyEmail;
    private CommonNextItemView phoneNumber;
    private CommonNextItemView modifyLoginPassword;
    private CommonNextItemView modifyAccountPassword;
    private CommonNextItemView modifyTradePassword;
    private CommonNextItemView setTradePassword;
    private CommonSettingItemSwitchView biometricLoginSwitch;
    private CommonSettingItemSwitchView lockSwitch;
    private CommonSettingItemSwitchView tradeLockSwitch;
    private CommonNextItemView lockInterval;
    private CommonNextItemView tradeLockInterval;
    private CommonNextItemView tokenApp;
    private CommonNextItemView securityCode;
    private TitleBar titleBar;
    private CommonNextItemView assetProtect;
    private View tradeSettingLayout;
    private View tradeSetting;
    /**
     * Shared request loader, used for the unregister request in confirmUnRegister and the
     * aggregated user-info fetch in fetchUserInfo.
     */
    private UserLoader userLoader = new UserLoader();

    /**
     * Empty cancel action for the trade face/touch confirmation dialog, so cancelling changes no
     * setting.
     */
    private static void ignoreFaceTouchCancel() {}

    /**
     * Confirm action of the success dialog after a trade password change on the SHIFU app type:
     * the session is ended quietly and this screen closes.
     */
    private void onTradePwdResetDone() {
        UserUtil.logoutQuietly();
        finish();
    }

    /**
     * Change listener for tradeLockSwitch, attached in refreshSettings, so checked changes made
     * while it is attached (including setChecked calls from onClick and its callbacks) are stored
     * in SecureManager as the trade biometric lock flag.
     */
    private void setTradeLockEnabled(CompoundButton button, boolean checked) {
        SecureManager.INSTANCE.setAccountTradeBiometricLockEnabled(checked);
    }

    /**
     * Stores the chosen lock time in milliseconds before showing it in whole minutes. For example,
     * 300000 shows 5, and 90000 truncates to 1. Returns null because the Function passed to
     * showShortTimeDialog must return Unit.
     */
    private Unit showLockInterval(Integer userSelect) {
        SecureManager secure = SecureManager.INSTANCE;
        secure.setLockTime(userSelect);

        // format lock time
        long lockMinutes = userSelect / 60 / 1000;
        String lockTime = String.format(
                "%s%s",
                lockMinutes,
                getString(R.string.minute)
        );
        // Only the row text changes here; whether the row is visible is decided by
        // onLoginBiometricToggled and refreshSettings.
        lockInterval.setMessage(lockTime);
        return null;
    }

    /**
     * Success callback of the authentication started in enableLoginBiometric; checking the switch
     * fires setLoginBiometricEnabled, which stores biometric login as enabled.
     */
    private Unit onLoginBiometricEnabled() {
        biometricLoginSwitch.setChecked(true);
        Tip.showToastText(getString(R.string.turn_on_biometric_login_tip));
        return null;
    }

    /**
     * Package-visible accessor so TradeLockVerifyCallback and the anonymous trade password
     * callback in onClick can reach the private switch.
     */
    static CommonSettingItemSwitchView getTradeLockSwitch(AccountSafeActivity activity) {
        return activity.tradeLockSwitch;
    }

    /**
     * Confirm action of the reset dialog in handleTradePwdResult; performClick runs onClick for
     * the trade lock switch, so the whole enable flow starts again.
     */
    private void clickTradeLockSwitch() {
        tradeLockSwitch.performClick();
    }

    /**
     * Confirm action of the success dialog in handleLoginPwdResult on the SHIFU app type: ends the
     * session quietly and closes this screen.
     */
    private void onLoginPwdResetDone() {
        UserUtil.logoutQuietly();
        finish();
    }

    /**
     * Shown when the activity is started with the SET_TRADE_BIOMETRIC_SWITCH extra; confirming
     * clicks the trade lock switch, so the same checks in onClick run as for a manual tap.
     */
    private void confirmFaceTouchEnable() {
        Tip.showConfirmCancelDialog(
                this,
                "",
                getString(R.string.enable_face_touch_id_for_transaction_orders),
                () -> this.clickTradeLockSwitchOnFace(),
                () -> ignoreFaceTouchCancel()
        );
    }

    /**
     * Change listener for biometricLoginSwitch that stores each checked change in
     * BiometricLoginManager; refreshSettings detaches it while restoring the stored state so the
     * restore is not written back.
     */
    private void setLoginBiometricEnabled(CompoundButton view, boolean checked) {
        BiometricLoginManager manager = BiometricLoginManager.INSTANCE;
        manager.setLoginEnabled(checked);
    }

    /**
     * Show confirmation dialog when user tries to un register account
     */
    private void confirmUnRegister() {
        // A user with a bound fund account only gets an informational dialog; the unregister
        // request is sent only from the other branch, after an explicit confirm.
        if (SingleManager.getUserInfo().isHasBindFundAccount()) {
            Tip.showDialogWithButton(
                    this,
                    ResUtils.getStringFromTop(R.string.un_register_binded_account_tip),
                    new Tip.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // nothing to do
                        }
                    }, getString(R.string.i_know)
            );
        } else {
            Tip.showBasicDialog(
                    this,
                    "",
                    ResUtils.getStringFromTop(R.string.un_register_account_tip),
                    ResUtils.getStringFromTop(R.string.confirm_un_register),
                    new Tip.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            userLoader.unRegister()
                                    .compose(new WithLoading<>(AccountSafeActivity.this))
                                    .subscribe(new ResponseObserver<BaseResponse>() {
                                        @Override
                                        public void onNext(BaseResponse response) {
                                            super.onNext(response);
                                            // On success the local user info is cleared and
                                            // RESULT_OK is returned to the caller before
                                            // finishing; on failure this screen stays open and the
                                            // server's message is shown in a dialog.
                                            if (response.isSuccess()) {
                                                SingleManager.getUserInfo().clearUserInfo();
                                                Tip.showToastRes(R.string.un_register_success);
                                                AccountSafeActivity.this.setResult(RESULT_OK);
                                                AccountSafeActivity.this.finish();
                                            } else {
                                                Tip.showBasicDialog(
                                                        AccountSafeActivity.this,
                                                        "",
                                                        response.getMsg(),
                                                        getString(R.string.i_know),
                                                        null,
                                                        null,
                                                        null,
                                                        true
                                                );
                                            }
                                        }
                                    });
                        }
                    },
                    ResUtils.getStringFromTop(R.string.let_me_think),
                    null,
                    false
            );
        }
    }

    /**
     * Shared by the phone and login password rows, which both require a login password; the dialog
     * offers SetLoginPwdActivity instead.
     */
    private void promptSetLoginPassword() {
        Tip.showBasicDialog(
                this,
                "",
                getString(R.string.no_login_password),
                getString(R.string.go_set),
                new Tip.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        SetLoginPwdActivity.start(AccountSafeActivity.this);
                    }
                },
                getString(R.string.cancel),
                null,
                true);
    }

    /**
     * Passes a result of RESULT_OK or -100 on to the caller and finishes.
     */
    private static void finishOnResult(
            BaseActivity act,
            int requestCode,
            int resultCode,
            Intent data
    ) {
        // Any other result code, such as RESULT_CANCELED (0), leaves this screen open.
        if (resultCode == -100 || resultCode == RESULT_OK) {
            act.setResult(resultCode);
            act.finish();
        }
    }

    /**
     * Rebuilds row visibility and displayed values from UserInfo, feature flags, SecureManager and
     * BiometricLoginManager. It is called from onResume and after a successful user-info fetch, so
     * it has to give the same result when run repeatedly.
     */
    private void refreshSettings() {
        // 初始化邮箱和手机号
        boolean bindPhone = SingleManager.getUserInfo().isBindPhone();
        if (bindPhone) {
            UserInfo userInfo = SingleManager.getUserInfo();
            // Example: area code "852" and masked number "1234****" display as "+852 1234****".
            String phone = String.format("+%s %s", userInfo.getAreaCode(), userInfo.getEncryptPhoneNumber());
            phoneNumber.setMessage(phone);
            phoneNumber.setMessageTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));
        } else {
            phoneNumber.setMessage(getString(R.string.no_bind));
            phoneNumber.setMessageTextColor(ResUtils.getColorFromTop(R.color.dark_third_text_color));
        }
        String email = SingleManager.getUserInfo().getEmail();
        // A null or empty email both count as not bound, the same test onClick uses to choose
        // between the bind and modify email screens.
        if (email == null || email.isEmpty()) {
            modifyEmail.setMessage(getString(R.string.no_bind));
        } else {
            modifyEmail.setMessage(SingleManager.getUserInfo().getEmail());
        }

        // The trade section is hidden entirely unless two-factor auth applies; inside it, the
        // SETTING_2FA flag chooses between the set/modify trade password pair and a single modify
        // row retitled as account password.
        if (UserUtil.needTwoFactorAuth()) {
            tradeSettingLayout.setVisibility(View.VISIBLE);
            boolean is2Fa = isTwoFactorEnabled();
            boolean isShowFaceTouchID = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_ACCOUNT_FACEFINGERPRINT);
            boolean isHideLogin = SingleManager.getFeatureStrategy().isSupportFeature(Feature.ACCOUNT_HIDE_LOGIN);
            if (is2Fa) {
                boolean hasTradePwd = SingleManager.getUserInfo().isTradePassword();
                // Exactly one of the set and modify trade password rows is shown, depending on
                // whether a trade password already exists.
                setTradePassword.setVisibility(hasTradePwd ? View.GONE : View.VISIBLE);
                modifyTradePassword.setVisibility(hasTradePwd ? View.VISIBLE : View.GONE);
            } else {
                setTradePassword.setVisibility(View.GONE);
                modifyTradePassword.setVisibility(View.VISIBLE);
                modifyTradePassword.setTitle(getString(R.string.modify_account_password));
            }
            // The separate account password row appears only with SETTING_2FA on and
            // ACCOUNT_HIDE_LOGIN off.
            modifyAccountPassword.setVisibility(is2Fa && !isHideLogin ? View.VISIBLE : View.GONE);
            assetProtect.setVisibility(isShowFaceTouchID ? View.VISIBLE : View.GONE);
        } else {
            tradeSettingLayout.setVisibility(View.GONE);
        }
        // Runs after the 2FA branch, so on the SHIFU app type this title replaces the account
        // password title set above.
        if (Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
            modifyTradePassword.setTitle(getString(R.string.modify_login_password));
        }


        // Detached first so the setChecked below, or setLoginEnabled(false) in the hidden branch,
        // is not followed by a write from setLoginBiometricEnabled.
        biometricLoginSwitch.setOnCheckChangeListener(null);
        // When the feature or device support is missing, the switch is hidden and the stored login
        // setting is forced off, clearing any earlier enabled value.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_BIOMETRICLOGIN) && SecureManager.INSTANCE.isSupportedOrNoneEnrolledAllowed()) {
            biometricLoginSwitch.setVisibility(View.VISIBLE);
            biometricLoginSwitch.setChecked(BiometricLoginManager.INSTANCE.isLoginEnabled());
        } else {
            biometricLoginSwitch.setVisibility(View.GONE);
            BiometricLoginManager manager = BiometricLoginManager.INSTANCE;
            manager.setLoginEnabled(false);
        }
        // Reattached only after the checked state is restored, so only later toggles are stored.
        biometricLoginSwitch.setOnCheckChangeListener((view, checked) -> setLoginBiometricEnabled(view, checked));

        lockSwitch.setOnCheckChangeListener(null);
        // 初始化自动锁定
        boolean direct_login = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_FACEFINGERPRINT)
                && SecureManager.INSTANCE.isSupportedOrNoneEnrolledAllowed()
                && !direct_login) {
            SecureManager secure = SecureManager.INSTANCE;
            long lockMillis = secure.getLockTime();
            boolean enabled = secure.isLockEnabled();
            // Example: a stored lock time of 600000 ms displays as "10 " followed by the minutes
            // string; the interval row is visible only while the lock is enabled.
            String lockTime = String.format(
                    "%s %s",
                    lockMillis / 60 / 1000,
                    getString(R.string.minutes)
            );
            lockInterval.setMessage(lockTime);
            lockInterval.setVisibility(enabled ? View.VISIBLE : View.GONE);
            lockSwitch.setChecked(enabled);
            lockSwitch.setVisibility(View.VISIBLE);
        } else {
            lockSwitch.setVisibility(View.GONE);
            lockInterval.setVisibility(View.GONE);

        }
        // Reattached after setChecked above; later toggles go to onLoginBiometricToggled, which
        // stores the lock flag and shows or hides the interval row.
        lockSwitch.setOnCheckChangeListener((view, isChecked1) -> {
            onLoginBiometricToggled(view, isChecked1);
        });


        // Visibility follows UserUtil.supportsBiometricAndTwoFa, and the checked state mirrors the
        // stored trade biometric lock flag.
        if (UserUtil.supportsBiometricAndTwoFa()) {
            tradeLockSwitch.setVisibility(View.VISIBLE);
            boolean enable = SecureManager.INSTANCE.isAccountTradeBiometricLockEnabled();
            tradeLockSwitch.setChecked(enable);
        } else {
            tradeLockSwitch.setVisibility(View.GONE);
        }
        tradeLockSwitch.setOnCheckChangeListener((view, isChecked12) -> setTradeLockEnabled(view, isChecked12));

        // 初始化改变解锁时效
        SecureManager secure = SecureManager.INSTANCE;
        // Example: 900000 ms gives "15", which is formatted into the
        // trade_page_unlock_pattern_mins string; the row is hidden on the SHIFU app type.
        long tradeUnlockMillis = secure.getTradeUnlockMillis();
        String tradeLockTime = getString(R.string.trade_page_unlock_pattern_mins, String.valueOf(tradeUnlockMillis / 60 / 1000));
        tradeLockInterval.setMessage(tradeLockTime);
        tradeLockInterval.setVisibility(Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE ? View.GONE : View.VISIBLE);

        // 展示登录设备管理
        loginDeviceManagement.setVisibility(SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_LOGIN_MANAGEMENT) ? View.VISIBLE : View.GONE);
        modifyLoginPassword.setVisibility(direct_login ? View.GONE : View.VISIBLE);

        // TOKEN
        boolean isTokenSupported = SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.SETTING_LOGIN_TOKEN, Feature.SETTING_OLD_TOKEN);
        tokenApp.setVisibility(isTokenSupported ? View.VISIBLE : View.GONE);

        // The account section heading stays visible while any of these four rows is visible, so
        // this check has to come after their visibility is set above.
        if (modifyLoginPassword.getVisibility() == View.VISIBLE ||
                lockSwitch.getVisibility() == View.VISIBLE ||
                lockInterval.getVisibility() == View.VISIBLE
                || tokenApp.getVisibility() == View.VISIBLE) {
            findViewById(R.id.tv_account_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_account_title).setVisibility(View.GONE);
        }

        // security code
        boolean embeddedOldToken = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_EMBEDDED_OLDTOKEN);
        // Needs both the embedded old-token feature and an opened account.
        securityCode.setVisibility(embeddedOldToken && SingleManager.getUserInfo().isOpenedAccount() ? View.VISIBLE : View.GONE);

        // Runs last because dividers depend on the final visibility of every row; any exception
        // from the walk is caught so the rest of the refresh has already taken effect.
        try {
            updateDividers((ViewGroup) findViewById(R.id.layout_root));
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the SETTING_2FA flag; refreshSettings and the modify trade password click both use it
     * to choose between the trade password and account password flows.
     */
    private boolean isTwoFactorEnabled() {
        return SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_2FA);
    }

    /**
     * Result handler for the fund password screen opened from modify_account_password; only
     * RESULT_OK on the SHIFU app type shows the success dialog, whose confirm logs out and closes
     * this screen.
     */
    private void handleLoginPwdResult(BaseActivity act, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
            Tip.showConfirmDialog(
                    this,
                    "",
                    getString(R.string.modify_login_password_success),
                    () -> onLoginPwdResetDone()
            );
        }
    }

    /**
     * Logout path used after the success dialog in handleModifyPwdResult.
     */
    private void onLoginPwdResetLogout() {
        UserUtil.logoutQuietly();
        finish();
    }

    private void onAddLoginAccountClick(View view) {
        ChangeUserActivity.start(this, true);
    }

    /**
     * Binds views and click listeners once per creation; the displayed values are filled later by
     * refreshSettings in onResume, which relies on these fields being set.
     */
    private void initView() {
        phoneNumber = findViewById(R.id.phone_number);
        modifyLoginPassword = findViewById(R.id.modify_login_password);
        securityCode = findViewById(R.id.security_code);
        tokenApp = findViewById(R.id.token_app);
        setTradePassword = findViewById(R.id.set_trade_password);
        modifyTradePassword = findViewById(R.id.modify_trade_password);
        modifyAccountPassword = findViewById(R.id.modify_account_password);
        biometricLoginSwitch = findViewById(R.id.biometric_login_switch);
        lockSwitch = findViewById(R.id.lock_switch);
        assetProtect = findViewById(R.id.asset_protect);
        lockInterval = findViewById(R.id.lock_interval);
        tradeLockInterval = findViewById(R.id.trade_lock_interval);

        addLoginAccount = findViewById(R.id.add_login_account);
        unRegisterAccount = findViewById(R.id.un_register_account);
        tradeSettingLayout = findViewById(R.id.layout_trade_setting);
        modifyEmail = findViewById(R.id.modify_email);
        tradeLockSwitch = findViewById(R.id.trade_lock_switch);
        tradeSetting = findViewById(R.id.trade_setting);
        titleBar = findViewById(R.id.title_bar);
        addLoginAccount.setOnClickListener(v -> onAddLoginAccountClick(v));
        // These four views send taps to onClick, which acts on the view id.
        biometricLoginSwitch.setOnClickListener(this::onClick);
        lockSwitch.setOnClickListener(this::onClick);
        assetProtect.setOnClickListener(this::onClick);
        tradeLockSwitch.setOnClickListener(this::onClick);

        loginDeviceManagement = findViewById(R.id.login_device_management);
        // With SETTING_NOT_EDIT_PHONE_MAIL the phone and email rows lose their arrow icon and are
        // disabled.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_NOT_EDIT_PHONE_MAIL)) {
            phoneNumber.getRightIcon().setVisibility(View.GONE);
            modifyEmail.getRightIcon().setVisibility(View.GONE);
            phoneNumber.setEnabled(false);
            modifyEmail.setEnabled(false);
        }

        Intent intent = getIntent();
        // post defers the dialog until the current main-thread work, including the rest of
        // onCreate, has finished.
        if (intent.getBooleanExtra("SET_TRADE_BIOMETRIC_SWITCH", false)) {
            tradeLockSwitch.post(this::confirmFaceTouchEnable);
        }
    }


    /**
     * Result handler for the fund password screen opened from modify_trade_password when
     * SETTING_2FA is off; it matches handleLoginPwdResult but logs out through
     * onLoginPwdResetLogout.
     */
    private void handleModifyPwdResult(BaseActivity act, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
            Tip.showConfirmDialog(
                    this,
                    "",
                    getString(R.string.modify_login_password_success),
                    () -> onLoginPwdResetLogout()
            );
        }
    }

    /**
     * Empty cancel action for the lock switch enrollment dialog.
     */
    private static void ignoreDialogCancel() {}

    /**
     * Confirm action of confirmFaceTouchEnable; the programmatic click runs onClick just as a user
     * tap on the trade lock switch would.
     */
    private void clickTradeLockSwitchOnFace() {
        tradeLockSwitch.performClick();
    }

    /**
     * Shows the failure text from authentication. Returns null for the callback's Unit type.
     */
    private static Unit showTip(Integer code, String info) {
        Tip.showToastText(info);
        return null;
    }

    /**
     * Confirm action of the enrollment dialog for the biometric login switch; hands over to
     * SecureManager to open the device biometric settings.
     */
    private void openBiometricSettings() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    /**
     * 只有设置完交易密码之后才可以进行相关生物识别设置。
     */
    private void verifyAndEnableTradeBiometric() {
        // When the trade password step succeeds, TradeLockVerifyCallback clicks the trade lock
        // switch again, so onClick checks the updated state.
        UserUtil.showSetTradePwdDialog(this, new TradeLockVerifyCallback(this));
    }

    /**
     * Change listener for lockSwitch: stores the auto-lock flag, shows a matching toast, and shows
     * the interval row only while the lock is enabled.
     */
    private void onLoginBiometricToggled(CompoundButton view, boolean checked) {
        SecureManager secure = SecureManager.INSTANCE;
        secure.setLockEnabled(checked);
        int info = checked ? R.string.turn_on_biometric_login_tip : R.string.turn_off_biometric_login_tip;
        ToastHelper.show(this, getString(info), true, false, 0, 0);
        lockInterval.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private static void ignoreBiometricUnsupported() {}

    /**
     * Shows an item's divider only when the next visible sibling is also an item view.
     */
    private void updateDividers(ViewGroup parent) {
        final int childCount = parent.getChildCount();
        // With fewer than two children, no item has a following sibling to compare against.
        if (childCount < 2) return;
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                // Plain containers are searched recursively, while the two item view types are
                // treated as leaves even though they are ViewGroups.
                if (child instanceof ViewGroup
                        && !(child instanceof CommonNextItemView)
                        && !(child instanceof CommonSettingItemSwitchView)) {
                    updateDividers((ViewGroup) child);
                } else {
                    // find the next visible sibling
                    for (int j = i + 1; j < childCount; j++) {
                        View next = parent.getChildAt(j);
                        if (next.getVisibility() == View.VISIBLE) {
                            if (next instanceof CommonNextItemView
                                    || next instanceof CommonSettingItemSwitchView) {
                                if (child instanceof CommonNextItemView) {
                                    ((CommonNextItemView) child).setDividerVisibility(View.VISIBLE);
                                }
                                if (child instanceof CommonSettingItemSwitchView) {
                                    ((CommonSettingItemSwitchView) child).showDivider(true);
                                }
                            } else {
                                if (child instanceof CommonNextItemView) {
                                    ((CommonNextItemView) child).setDividerVisibility(View.GONE);
                                }
                                if (child instanceof CommonSettingItemSwitchView) {
                                    ((CommonSettingItemSwitchView) child).showDivider(false);
                                }
                            }
                            // Only the first visible sibling counts; if no later sibling is
                            // visible, the child's divider is left as it was.
                            break;
                        }
                    }
                }
            }
        }
    }

    private static void ignoreResetCancel() {}

    /**
     * Reloads aggregated user info; on success it is saved into the shared UserInfo and the whole
     * screen is rebuilt from it, while a failed response changes nothing here.
     */
    private void fetchUserInfo() {
        userLoader.getUserInfoAggregation()
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<UserInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfoResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            UserInfoResponse userInfoResponse = response.getData();
                            SingleManager.getUserInfo().saveUserInfo(userInfoResponse);
                            AccountSafeActivity.refreshAccountInfo(AccountSafeActivity.this);
                        }
                    }
                });
    }

    private static void ignoreTradeBiometricCancel() {}

    static UserLoader getUserLoader(AccountSafeActivity activity) {
        return activity.userLoader;
    }

    /**
     * Package-visible entry to refreshSettings, used by the fetchUserInfo observer.
     */
    static void refreshAccountInfo(AccountSafeActivity activity) {
        activity.refreshSettings();
    }

    private void openTradeBiometricSettings() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    private void openBiometricSettingsForTrade() {
        SecureManager.INSTANCE.openBiometricSettings(this);
    }

    /**
     * Confirm action when no biometric login config exists: ends the current session, starts a
     * guest login, opens LoginActivity and closes this screen.
     */
    private void relogin() {
        UserUtil.logoutQuietly();
        UserUtil.guestLogin();
        LoginActivity.start(this);
        finish();
    }

    /**
     * Success callback of the lock switch authentication; checking the switch runs
     * onLoginBiometricToggled, which stores the lock as enabled.
     */
    private Unit setBiometricLoginChecked() {
        lockSwitch.setChecked(true);
        return null;
    }

    /**
     * Called once BiometricLoginManager's password dialog succeeds; the switch is checked only
     * from the success callback of this authentication.
     */
    private Unit enableLoginBiometric() {
        SecureManager.authenticateIfAvailableDefault(
                this,
                3,
                0,
                () -> onLoginBiometricEnabled()
        );
        return null;
    }

    private static void ignoreLoginAgainCancel() {}

    /**
     * Result handler for ModifyTradePwdActivity in the 2FA case. On SHIFU a success dialog leads
     * to logout; elsewhere an enabled trade biometric lock is switched off and the user is offered
     * to turn it back on.
     */
    private void handleTradePwdResult(BaseActivity act, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (Organization.SHIFU.getAppType() == BuildConfig.APP_TYPE) {
                Tip.showConfirmDialog(
                        this,
                        "",
                        getString(R.string.modify_login_password_success),
                        () -> onTradePwdResetDone()
                );
            } else {
                SecureManager secure = SecureManager.INSTANCE;
                boolean enabled = secure.isAccountTradeBiometricLockEnabled();
                if (enabled) {
                    // the trade lock is turned off and has to be turned on again after the password change
                    secure.setAccountTradeBiometricLockEnabled(false);
                    // "Go to open" clicks the trade lock switch, which starts the enable flow in
                    // onClick again.
                    Tip.showTopDialog(
                            this,
                            getString(R.string.need_to_reset_trade_biometric_lock_setting),
                            getString(R.string.go_to_open),
                            () -> clickTradeLockSwitch(),
                            getString(R.string.cancel),
                            () -> ignoreResetCancel()
                    );
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            fetchUserInfo();
        }
    }

    private static void ignoreBiometricCancel() {}

    private static void ignoreLockSwitchUnsupported() {}

    /**
     * Single click handler for all rows, chosen by view id. For the three switches, unchecked
     * leads to an enable attempt behind checks and callbacks, and checked leads to turning the
     * setting off directly.
     */
    public void onClick(View v) {
        int id = v.getId();
        // Phone changes need a login password; without one, promptSetLoginPassword offers to set
        // it first.
        if (id == R.id.phone_number) {
            boolean pwdSetting = SingleManager.getUserInfo().isSetLoginPwd();
            if (pwdSetting) {
                ModifyPhoneActivity.startForResult(this, 101);
            } else {
                promptSetLoginPassword();
            }

        } else if (id == R.id.modify_login_password) {
            boolean pwdSetting = SingleManager.getUserInfo().isSetLoginPwd();
            if (pwdSetting) {
                // finishOnResult also closes this screen when the password screen returns
                // RESULT_OK or -100, passing that code on to this screen's caller.
                startActivityForResult(
                        new Intent(this, ModifyLoginPasswordActivity.class),
                        (act, requestCode, resultCode, data) -> finishOnResult(act, requestCode, resultCode, data)
                );
            } else {
                promptSetLoginPassword();
            }
        } else if (id == R.id.security_code) {
            FlowSecurityCodeActivity.Companion.start(this);
        } else if (id == R.id.set_trade_password) {
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.SETTING_PASSWORD_ID_VERIFICATION)) {
                // 证件号码验证交易密码
                TradePwdIdentifyActivity.start(this, true);
            } else {
                SetTradePwdActivity.start(this);
            }
        } else if (id == R.id.modify_trade_password) {
            // The same choice as in refreshSettings: with SETTING_2FA the trade password screen,
            // otherwise the fund password screen shown under the account password title.
            if (isTwoFactorEnabled()) {
                startActivityForResult(
                        new Intent(this, ModifyTradePwdActivity.class),
                        (act, requestCode, resultCode, data) -> handleTradePwdResult(act, requestCode, resultCode, data)
                );
            } else {
                // 非双因素，统一为修改账号密码
                startActivityForResult(
                        ModifyFundPasswordActivity.newIntent(this),
                        (act, requestCode, resultCode, data) -> handleModifyPwdResult(act, requestCode, resultCode, data)
                );
            }
        } else if (id == R.id.modify_account_password) {
            Intent intent = ModifyFundPasswordActivity.newIntent(this);
            startActivityForResult(
                    intent,
                    (act, requestCode, resultCode, data) -> handleLoginPwdResult(act, requestCode, resultCode, data)
            );
        } else if (id == R.id.un_register_account) {
            confirmUnRegister();
        } else if (id == R.id.biometric_login_switch) {
            // Checks run in this order: device support, enrollment, login config, then password
            // and biometric authentication; an unsupported device forces the switch off.
            boolean supported = SecureManager.isSupportedOrNoneEnrolledAllowed();
            if (!supported) {
                Tip.showResMessageDialog(this, R.string.devices_not_support_for_biometric_identification, () -> ignoreBiometricUnsupported());
                biometricLoginSwitch.setChecked(false);
                return;
            }
            // Biometrics are allowed but none are enrolled, so an enable attempt leads to the
            // settings dialog, while turning off still falls through.
            if (SecureManager.isNoneEnrolledAllowed() && !biometricLoginSwitch.isChecked()) {
                Tip.showBasicDialog(
                        this,
                        "",
                        getString(R.string.enable_biometric_setting_tip),
                        getString(R.string.go_to_set_biometric),
                        () -> openBiometricSettings(),
                        getString(R.string.cancel),
                        () -> ignoreBiometricCancel(),
                        true
                );
                return;
            }
            if (!biometricLoginSwitch.isChecked()) {
                BiometricLoginManager instance = BiometricLoginManager.INSTANCE;
                // Without a stored login config the user must log in again through relogin; with
                // one, the password dialog leads on to enableLoginBiometric.
                if (instance.getLoginConfig() == null) {
                    Tip.showBasicDialog(
                            this,
                            "",
                            getString(R.string.open_biometric_login_need_login_again),
                            getString(R.string.confirm),
                            () -> relogin(),
                            getString(R.string.cancel),
                            () -> ignoreLoginAgainCancel(),
                            true
                    );
                } else {
                    instance.showPasswordDialog(
                            this,
                            () -> enableLoginBiometric()
                    );
                }
            } else {
                Tip.showToastText(getString(R.string.turn_off_biometric_login_tip));
                // The switch is checked here, so this sets it to false, and the change listener
                // then disables biometric login in BiometricLoginManager.
                biometricLoginSwitch.setChecked(!biometricLoginSwitch.isChecked());
            }
        } else if (id == R.id.lock_switch) {
            boolean supported = SecureManager.isSupportedOrNoneEnrolledAllowed();
            if (!supported) {
                Tip.showResMessageDialog(this, R.string.devices_not_support_for_biometric_identification, () -> ignoreLockSwitchUnsupported());
                lockSwitch.setChecked(false);
                return;
            }
            // Same enrollment check as for the login switch, applied to the auto-lock switch.
            if (SecureManager.isNoneEnrolledAllowed() && !lockSwitch.isChecked()) {
                Tip.showBasicDialog(
                        this,
                        "",
                        getString(R.string.enable_biometric_setting_tip),
                        getString(R.string.go_to_set_biometric),
                        () -> openTradeBiometricSettings(),
                        getString(R.string.cancel),
                        () -> AccountSafeActivity.ignoreDialogCancel(),
                        true
                );
                return;
            }
            if (!lockSwitch.isChecked()) {
                // Only a successful authentication runs setBiometricLoginChecked; a failure shows
                // the returned info text through showTip.
                SecureManager.authenticateIfAvailable(
                        this,
                        4,
                        0,
                        () -> setBiometricLoginChecked(),
                        (code, info) -> showTip(code, info)
                );
            } else {
                // Turning off needs no authentication: the switch is set unchecked and
                // onLoginBiometricToggled stores the lock as disabled.
                lockSwitch.setChecked(!lockSwitch.isChecked());
            }
        } else if (id == R.id.trade_lock_switch) {
            SecureManager secure = SecureManager.INSTANCE;
            // For this switch only the enrollment check runs, without the device-support check
            // used by the other two switches.
            boolean noneEnrolled = secure.isNoneEnrolledAllowed();
            if (noneEnrolled && !tradeLockSwitch.isChecked()) {
                Tip.showBasicDialog(
                        this,
                        "",
                        getString(R.string.enable_biometric_setting_tip),
                        getString(R.string.go_to_set_biometric),
                        () -> openBiometricSettingsForTrade(),
                        getString(R.string.cancel),
                        () -> ignoreTradeBiometricCancel(),
                        true
                );
                return;
            }
            boolean tradePwd = SingleManager.getUserInfo().isTradePassword();
            // No trade password and an enable attempt: the user is first led to set one, and
            // TradeLockVerifyCallback later clicks this switch again.
            if (!tradePwd && !tradeLockSwitch.isChecked()) {
                UserUtil.showNoTradePwdDialog(this, () -> verifyAndEnableTradeBiometric());
            } else {
                if (!tradeLockSwitch.isChecked()) {
                    // A trade password exists, so it is verified first, then biometric
                    // authentication runs, and only then is the switch checked; the listener
                    // stores the trade lock through setTradeLockEnabled.
                    UserUtil.showTradePwdLoginDialog(this, true, new UserUtil.TradePwdCallback() {

                        // These hook methods pass this callback object to UserHooks and return its
                        // results unchanged.
                        @Override
                        public boolean supportsBiometric() {
                            return UserHooks.isBlocked(this);
                        }

                        @Override
                        public void onTradeLoginSuccess() {
                            // Reached only after the trade password is accepted; a failed
                            // authentication shows its info text through showToast.
                            SecureManager.authenticate(
                                    AccountSafeActivity.this,
                                    1,
                                    0,
                                    () -> enableTradeBiometricSwitch(),
                                    (code, info) -> showToast(code, info)
                            );
                        }

                        @Override
                        public boolean showForgotPassword() {
                            return UserHooks.isAllowed(this);
                        }

                        @Override
                        public boolean shouldShowErrorTip() {
                            return UserHooks.isEnabled(this);
                        }

                        @Override
                        public void onDialogShown(YXDialog dialog) {
                            UserHooks.onDialogShow(this, dialog);
                        }

                        @Override
                        public void onFailed(int code, String info) {
                            UserHooks.onError(this, code, info);
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            UserHooks.onResponse(this, response);
                        }

                        private static Unit showToast(Integer code, String info) {
                            Tip.showToastText(info);
                            return null;
                        }

                        private Unit enableTradeBiometricSwitch() {
                            Tip.showToastText(AccountSafeActivity.this.getString(R.string.turn_on_biometric_trade_tip));
                            getTradeLockSwitch(AccountSafeActivity.this).setChecked(true);
                            return null;
                        }
                    });
                    return;
                } else {
                    // Turning the trade lock off needs no verification; setChecked(false) reaches
                    // setTradeLockEnabled, which stores false.
                    Tip.showToastText(getString(R.string.turn_off_biometric_trade_tip));
                    tradeLockSwitch.setChecked(false);
                }
            }
        } else if (id == R.id.lock_interval) {
            SecureManager secure = SecureManager.INSTANCE;
            // The dialog starts from the stored lock time; the chosen value in milliseconds goes
            // to showLockInterval, which stores and displays it.
            Tip.showShortTimeDialog(
                    this,
                    secure.getLockTime(),
                    (Function<Integer, Unit>) (userSelect) -> {
                        return showLockInterval(userSelect);
                    }
            );
        } else if (id == R.id.asset_protect) {
            Intent intent = new Intent(this, AssetProtectActivity.class);
            startActivity(intent);
        } else if (id == R.id.trade_setting) {
            TradeSettingsActivity.launch(this);
        } else if (id == R.id.trade_lock_interval) {
            startActivity(new Intent(this, TradeLockSettingActivity.class));
        } else if (id == R.id.login_device_management) {
            startActivity(new Intent(this, LoginDeviceManagementActivity.class));
        } else if (id == R.id.modify_email) {
            // A non-empty email opens the modify screen, and a null or empty one opens the bind
            // screen, matching the no_bind label set in refreshSettings.
            String email = SingleManager.getUserInfo().getEmail();
            if (email != null && !email.isEmpty()) {
                startActivity(new Intent(this, ModifyEmailActivity.class));
            } else {
                startActivity(new Intent(this, BindEmailActivity.class));
            }
        } else if (id == R.id.token_app) {
            TokenAppConnectActivity.Launcher.startSetup(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        // Only inflates and binds views here; the values are filled when onResume runs
        // refreshSettings.
        initView();
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume keeps the rows current after returning from any sub-screen,
        // including those not started for result.
        super.onResume();
        // 刷新页面信息
        refreshSettings();
    }
}
