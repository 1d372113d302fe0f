/*
 * Tests logging in by securities account under a broker navigation config, against the stub
 * server. securitiesAccountLogin turns on three feature codes in the default navigation config,
 * saves it as the debug config and installs HKFeatureStrategy, so it must run before the login or
 * security screens are built; MineFragmentTest calls it as well. typeAndTapLogin opens the login
 * screen on its securities-account page, fills both fields and submits. The tests then follow each
 * started screen with Views.next, type captchas the stub server recorded, return with Views.back,
 * and end by checking the login state or the security code switch.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.fentalor.stock.module.user.login.LoginForAccountPwdFragment;
import com.fentalor.stock.module.user.login.TokenOpenTipsActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.utils.AppConfigHolder;
import com.google.gson.Gson;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feature.HKFeatureStrategy;
import stubserver.Security;
import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Securities-account login (a broker's config): the client sets up the mobile security code at the
 * old-token step, then logs in; from Account security the code is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritiesAccountLoginTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** The navigation config of a broker whose clients log in by securities account, with the old-token step. */
    static void securitiesAccountLogin() {
        // Starts from the default config and only sets flags, so every other entry keeps its
        // default value.
        NavigationConfigResponse config = AppConfigHolder.getDefaultNavigationConfig();
        for (Feature on : new Feature[]{Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN, Feature.SETTING_EMBEDDED_OLDTOKEN}) {
            // Each feature is keyed in the function map by its code and set to true.
            config.getFunction().put(on.getCode(), true);
        }
        // The changed config is stored as JSON text through the debug setter.
        AppConfigHolder.saveDebugNavigationConfig(new Gson().toJson(config));
        SingleManager.putFeatureStrategy(new HKFeatureStrategy());
    }

    /** The login screen's securities-account page with the account and password typed and login tapped. */
    static LoginActivity typeAndTapLogin(String fundAccount, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View page = Views.page(login, LoginForAccountPwdFragment.class);
        Views.type(page, R.id.et_fund_account, fundAccount);
        Views.type(page, R.id.et_password, password);
        // Checked after typing, so the assertion applies to a field that has text in it.
        assertTrue("the password shows as dots", Views.masked(page, R.id.et_password));
        Views.tap(page, R.id.btn_login);
        Views.tapShown(login.getString(R.string.confirm)); // agrees to the user agreement
        return login;
    }

    @Test
    public void clientSetsUpTheSecurityCodeAtTheTokenStepThenLogsIn() throws Throwable {
        // Signs the account in only to learn its fund account, then clears the session, so the
        // login below starts from a real account with nobody signed in.
        SignedIn.user("13800000031", "135790");
        String fundAccount = SingleManager.getUserInfo().getFundAccount();
        SingleManager.getUserInfo().clearUserInfo();
        securitiesAccountLogin();
        LoginActivity login = typeAndTapLogin(fundAccount, "135790");

        TokenOpenTipsActivity tips = Views.next(TokenOpenTipsActivity.class);
        Views.tap(decor(tips), tips.getString(R.string.set_up_security_code));
        SecurityCodeSettingActivity setting = Views.next(SecurityCodeSettingActivity.class);
        Views.type(decor(setting), R.id.tcd, "246810");
        Views.type(decor(setting), R.id.hye, "246810");
        assertTrue("the security code shows as dots", Views.masked(decor(setting), R.id.tcd) && Views.masked(decor(setting), R.id.hye));
        Views.tap(decor(setting), setting.getString(R.string.next_step));
        FlowSecurityCodeCaptchaActivity code = Views.next(FlowSecurityCodeCaptchaActivity.class);
        // The captcha sent to the account's phone is read from the stub server.
        Views.type(decor(code), R.id.tcd, StubServer.lastCaptcha("86-13800000031"));
        Views.tap(decor(code), code.getString(R.string.confirm));
        // Steps back one screen at a time in the reverse of the order they opened: code, then
        // setting, then tips.
        Views.back(setting, code);
        Views.back(tips, setting);
        Views.back(login, tips);
        // Setting up the code does not log the user in; that only happens on the next login tap.
        assertFalse(SingleManager.getUserInfo().isLogin());

        Thread.sleep(500); // the login button drops taps within 500 ms of the last one it took (a fast run came back sooner)
        Views.tap(Views.page(login, LoginForAccountPwdFragment.class), R.id.btn_login);
        // Uses the SignUpTest helper for a prompt that may be offered after login.
        SignUpTest.laterIfOffered(login);
        assertTrue(Views.waitFor(login::isFinishing));
        assertTrue(SingleManager.getUserInfo().isLogin());
    }

    @Test
    public void clientWithNoPhoneBindsOneAtLogin() {
        // Opens an account at the counter with no phone number, which sends login to the
        // phone-binding step.
        String fundAccount = Security.openAtCounter("86", null, "135790");
        securitiesAccountLogin();
        LoginActivity login = typeAndTapLogin(fundAccount, "135790");

        LoginBindPhoneActivity bind = Views.next(LoginBindPhoneActivity.class);
        com.fentalor.stock.views.PhoneInputView phone = Views.shownId(decor(bind), R.id.phone_et);
        phone.getEditText().setText("13800000032");
        // The captcha key is the area code and number joined by a hyphen, built here from the
        // view's own area code.
        String to = phone.getAreaCode() + "-13800000032";
        Views.tap(decor(bind), bind.getString(R.string.next_step));
        CaptchaActivity captcha = Views.next(CaptchaActivity.class);
        // The captcha arrives asynchronously, so it is waited for before being typed.
        Views.waitFor(() -> StubServer.lastCaptcha(to) != null);
        Views.type(decor(captcha), R.id.grid_password_view, StubServer.lastCaptcha(to));
        Views.back(bind, captcha);
        Views.back(login, bind);
        SignUpTest.laterIfOffered(login);
        assertTrue(Views.waitFor(login::isFinishing));
        assertTrue(SingleManager.getUserInfo().isLogin());
        // Only the ending is compared, so a prefix in the stored number does not matter.
        assertTrue(SingleManager.getUserInfo().getPhoneNumber().endsWith("13800000032"));
    }

    @Test
    public void mobileSecurityCodeIsTurnedOffAndStaysOff() throws Throwable {
        SignedIn.user("13800000081", "135790");
        UserLoader loader = new UserLoader();
        String account = SingleManager.getUserInfo().getFundAccount();
        // Gives the account a security code as in the Me tab test, then saves the refreshed info
        // so the switch starts checked.
        String random = await(loader.requestFlowSecurityCodeCaptcha(account)).getData().getOtpRandomCode();
        await(loader.requestFlowSecurityCodeKey(account, StubServer.lastCaptcha("86-13800000081"), random, "246810"));
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        securitiesAccountLogin();
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountSafeActivity.class)).setup().get();
        Views.tap(decor(safe), R.id.security_code);
        FlowSecurityCodeActivity code = Views.next(FlowSecurityCodeActivity.class);
        Checkable on = code.findViewById(R.id.sio);
        assertTrue(on.isChecked());
        Views.tap(decor(code), R.id.sio);
        // The switch turns off asynchronously after the server call.
        assertTrue(Views.waitFor(() -> !on.isChecked()));
        // Refreshes user info from the server before the rebuild, so the new screen reads the
        // stored state rather than the previous one.
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        Checkable again = Robolectric.buildActivity(FlowSecurityCodeActivity.class).setup().get().findViewById(R.id.sio);
        assertFalse(again.isChecked());
    }

    static View decor(Activity activity) {
        // The decor view is the root of the window, so lookups through it reach the whole view
        // tree, including fragment pages.
        return activity.getWindow().getDecorView();
    }
}
