/*
 * Robolectric tests walk the login, second-factor, login-password, trade-password and
 * fund-password screens tap by tap against the stub server, and read each sent code back with
 * StubServer.lastCaptcha. Most tests first set up a user with SignedIn.user,
 * Security.openAtCounter or direct UserLoader calls awaited through StubServerRule.await. They
 * then open a starting screen and follow Views.next from each activity to the one it starts.
 * Results are checked on the shared SingleManager user info, on toasts, on finishing activities or
 * with a follow-up server call. The helpers login, passwordLogin, accountSafe and
 * counterClientsTradeTab build the starting screens.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.fund.FundPwdLoginActivity;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.module.user.login.DoubleVerifyActivity;
import com.fentalor.stock.module.user.login.DoubleVerifyEmailFragment;
import com.fentalor.stock.module.user.login.LoginForPhonePwdFragment;
import com.fentalor.stock.module.user.login.LoginForPhoneSmsFragment;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.views.PhoneInputView;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaLoginRequestBody;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.FundAccountLoginRequest;
import com.yx.basic.model.http.api.user.request.LoginRequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Security;
import stubserver.StubServer;

import static com.fentalor.stock.module.user.SecuritiesAccountLoginTest.decor;
import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account security screens, each opened from its caller and run to its result against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Uses LoginActivity's own createIntent, so the screen starts with the extras the app gives
     * it, and setup() leaves it resumed.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void tappingTheAreaCodePicksAnotherFromTheCountryList() {
        LoginActivity login = login();
        // Views.page returns the view of the SMS login fragment, which holds the phone field whose
        // area code is checked at the end.
        PhoneInputView phone = Views.shownId(Views.page(login, LoginForPhoneSmsFragment.class), R.id.et_phone_number);
        phone.getAreaCodeContainer().performClick();
        AreaCodeActivity areas = Views.next(AreaCodeActivity.class);
        Views.tap(decor(areas), "Australia 61");
        // Closing the picker back into the login screen delivers its choice, after which the phone
        // field reads 61.
        Views.back(login, areas);
        assertEquals("61", phone.getAreaCode());
    }

    @Test
    public void clientNotYetActivatedActivatesWithTheIdentityDocument() throws Throwable {
        LoginActivity login = login();
        View sms = Views.page(login, LoginForPhoneSmsFragment.class);
        PhoneInputView phone = Views.shownId(sms, R.id.et_phone_number);
        // Opens a counter account for the field's default area code and this number, and returns
        // the fund account that later gives the identity document and the final check.
        String fundAccount = Security.openAtCounter(phone.getAreaCode(), "91230051", "135790");
        phone.getEditText().setText("91230051");
        Views.tap(sms, login.getString(R.string.get_captcha));
        Views.tapShown(login.getString(R.string.confirm));
        CaptchaActivity captcha = Views.next(CaptchaActivity.class);
        // Codes are keyed as area code, hyphen, number, so an area code of 86 would give the key
        // 86-91230051.
        String to = phone.getAreaCode() + "-91230051";
        // The code is sent asynchronously, so this waits for it, since typing before it arrives
        // would type null.
        Views.waitFor(() -> StubServer.lastCaptcha(to) != null);
        Views.type(decor(captcha), R.id.grid_password_view, StubServer.lastCaptcha(to));
        // For a client opened at the counter but not yet activated, the code screen offers
        // to_activate, which leads to the identity document screen.
        Views.tapShown(captcha.getString(R.string.to_activate));
        IdentifyActivateLoginActivity activate = Views.next(IdentifyActivateLoginActivity.class);
        Views.type(decor(activate), R.id.identify_et, Security.identifyId(fundAccount));
        Views.tap(decor(activate), activate.getString(R.string.login));
        // Screens are closed in reverse order of opening: activation into the code screen, then
        // the code screen into login.
        Views.back(captcha, activate);
        Views.back(login, captcha);
        assertTrue(Views.waitFor(login::isFinishing));
        // The logged-in user's fund account must equal the one opened at the counter, which proves
        // the activation logged in that client.
        assertEquals(fundAccount, await(new UserLoader().getUserInfoAggregation()).getData().getFundAccount());
    }

    @Test
    public void boundAuthenticatorAppIsAskedForAtLogin() throws Throwable {
        SignedIn.user("13800000061", "135790");
        // The server issues a secret, and binding succeeds only with a valid TOTP code from it;
        // %06d pads the int code, so 42 becomes 000042.
        String key = await(new UserLoader().generateTokenSecret()).getData();
        GoogleAuthenticator authenticator = new GoogleAuthenticator();
        assertTrue(await(new UserLoader().bindTokenApp(String.format("%06d", authenticator.getTotpPassword(key)))).isSuccess());
        // Clearing the local user logs the app out, so the login below has to pass the bound
        // second factor.
        SingleManager.getUserInfo().clearUserInfo();

        DoubleVerifyActivity verify = passwordLogin("13800000061");
        // A fresh code is computed from the same key when it is typed, so it is valid for the
        // current time window.
        Views.type(decor(verify), R.id.input_view, String.format("%06d", authenticator.getTotpPassword(key)));
        Views.tap(decor(verify), R.id.btn_login);
        SignUpTest.laterIfOffered(verify);
        assertTrue(Views.waitFor(() -> SingleManager.getUserInfo().isLogin()));
    }

    @Test
    public void boundEmailIsOfferedAsTheSecondFactor() throws Throwable {
        SignedIn.user("13800000062", "135790");
        UserLoader loader = new UserLoader();
        // The authenticator app is bound as well as the e-mail, so the e-mail appears only as
        // another way, reached through tv_other_way.
        String key = await(loader.generateTokenSecret()).getData();
        assertTrue(await(loader.bindTokenApp(String.format("%06d", new GoogleAuthenticator().getTotpPassword(key)))).isSuccess());
        CaptchaRequestBody mail = new CaptchaRequestBody();
        mail.setEmail("u62@example.com");
        await(loader.getEmailCaptcha(mail));
        assertTrue(await(loader.changeEmail(StubServer.lastCaptcha("u62@example.com"), "u62@example.com", null)).isSuccess());
        SingleManager.getUserInfo().clearUserInfo();

        DoubleVerifyActivity verify = passwordLogin("13800000062");
        Views.tap(decor(verify), R.id.tv_other_way);
        ListView ways = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the row whose text equals verify_email; if no row matches, nothing is clicked.
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if (verify.getString(R.string.verify_email).equals(ways.getAdapter().getItem(i).toString())) {
                ways.performItemClick(null, i, i);
            }
        }
        // Choosing e-mail switches the verify screen to the DoubleVerifyEmailFragment page, where
        // the code is requested and typed.
        View page = Views.page(verify, DoubleVerifyEmailFragment.class);
        Views.tap(page, verify.getString(R.string.get_captcha));
        Views.waitFor(() -> StubServer.lastCaptcha("u62@example.com") != null);
        Views.type(page, R.id.sio, StubServer.lastCaptcha("u62@example.com"));
        Views.tap(page, R.id.tcd);
        SignUpTest.laterIfOffered(verify);
        assertTrue(Views.waitFor(() -> SingleManager.getUserInfo().isLogin()));
    }

    /** The login screen's password page, for a user of SignedIn.user(phone): its second-factor screen. */
    private static DoubleVerifyActivity passwordLogin(String phoneNumber) {
        LoginActivity login = login();
        Views.tap(decor(login), login.getString(R.string.pwd_login));
        View page = Views.page(login, LoginForPhonePwdFragment.class);
        PhoneInputView phone = Views.shownId(page, R.id.et_phone_number);
        phone.setAreaCode("86");
        phone.getEditText().setText(phoneNumber);
        // The password follows the secret-<phone> form that the other tests in this class also
        // type for users made by SignedIn.user.
        Views.type(page, R.id.et_password, "secret-" + phoneNumber);
        Views.tap(page, R.id.btn_login);
        // Confirms the agreement dialog that login shows before it proceeds.
        Views.tapShown(login.getString(R.string.confirm));
        return Views.next(DoubleVerifyActivity.class);
    }

    @Test
    public void loginPasswordIsChangedFromAccountSecurity() throws Throwable {
        SignedIn.user("13800000082", null);
        AccountSafeActivity safe = accountSafe();
        Views.tap(decor(safe), R.id.modify_login_password);
        ModifyLoginPasswordActivity modify = Views.next(ModifyLoginPasswordActivity.class);
        // A wrong old password comes first, so the server's refusal is checked before the correct
        // one is typed into the same form.
        Views.type(decor(modify), R.id.old_password_edit, "wrong");
        Views.type(decor(modify), R.id.new_password_edit1, "secret-new-82");
        Views.type(decor(modify), R.id.new_password_edit2, "secret-new-82");
        for (int id : new int[]{R.id.old_password_edit, R.id.new_password_edit1, R.id.new_password_edit2}) {
            // All three fields are checked, so any field left showing its text fails the test.
            assertTrue("the passwords show as dots", Views.masked(decor(modify), id));
        }
        Views.tap(decor(modify), R.id.submit_btn);
        assertTrue(Views.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        Views.type(decor(modify), R.id.old_password_edit, "secret-13800000082");
        Views.tap(decor(modify), R.id.submit_btn);
        // After the change, the app asks the user to log in again; confirming opens LoginActivity
        // and leaves the local user logged out.
        Views.tapShown(modify.getString(R.string.re_login));
        Views.next(LoginActivity.class);
        assertFalse(SingleManager.getUserInfo().isLogin());
        LoginRequestBody body = new LoginRequestBody();
        body.setAreaCode("86");
        body.setPhoneNumber("13800000082");
        body.setPassword("secret-new-82");
        // A fresh server login with the new password proves the change reached the server.
        assertTrue(await(new UserLoader().phonePwdLogin(body)).isSuccess());
    }

    @Test
    public void loginPasswordSetAtSmsSignUpOpensTheModifyForm() {
        LoginActivity login = login();
        View sms = Views.page(login, LoginForPhoneSmsFragment.class);
        PhoneInputView phone = Views.shownId(sms, R.id.et_phone_number);
        // A number the server does not know, so the SMS code signs up a new user, who is then
        // asked to set a login password.
        phone.getEditText().setText("91230035");
        String to = phone.getAreaCode() + "-91230035";
        Views.tap(sms, login.getString(R.string.get_captcha));
        Views.tapShown(login.getString(R.string.confirm));
        CaptchaActivity captcha = Views.next(CaptchaActivity.class);
        Views.waitFor(() -> StubServer.lastCaptcha(to) != null);
        Views.type(decor(captcha), R.id.grid_password_view, StubServer.lastCaptcha(to));
        Views.tap(decor(captcha), captcha.getString(R.string.confirm));
        SetLoginPwdActivity password = Views.next(SetLoginPwdActivity.class);
        Views.type(decor(password), R.id.password_et, "secret-35");
        Views.tap(decor(password), password.getString(R.string.confirm));
        SignUpTest.laterIfOffered(password);
        assertTrue(Views.waitFor(password::isFinishing));
        // After the password is set at sign-up, modify_login_password opens the modify form
        // directly; the go_set prompt appears only for a user with no password.
        Views.tap(decor(accountSafe()), R.id.modify_login_password);
        Views.next(ModifyLoginPasswordActivity.class);
    }

    /** A user signed up by SMS code sets the login password from account security: a mistyped code is refused, the corrected one sets it. */
    @Test
    public void aCorrectedCodeSetsTheLoginPasswordAfterAMistypedOne() throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody code = new CaptchaRequestBody();
        code.setAreaCode("86");
        code.setPhoneNumber("13800000084");
        await(loader.getCaptcha(code));
        CaptchaLoginRequestBody signUp = new CaptchaLoginRequestBody();
        signUp.setAreaCode("86");
        signUp.setPhoneNumber("13800000084");
        signUp.setCaptcha(StubServer.lastCaptcha("86-13800000084"));
        // The token is stored and the user info saved, so the app treats the new user as logged in
        // without any login screen.
        SingleManager.getUserInfo().setToken(await(loader.captchaRegisterLoginAggregation(signUp)).getData().getToken());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        AccountSafeActivity safe = accountSafe();
        Views.tap(decor(safe), R.id.modify_login_password);
        // This user signed up by code alone and has no login password, so tapping modify shows a
        // go_set prompt instead of the modify form.
        Views.tapShown(safe.getString(R.string.go_set));
        SetLoginPwdActivity password = Views.next(SetLoginPwdActivity.class);
        Views.waitFor(() -> StubServer.lastCaptcha("86-13800000084") != null); // sent as the page opens
        String sent = StubServer.lastCaptcha("86-13800000084");
        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        Views.type(decor(password), R.id.captcha_et, sent.equals("000000") ? "111111" : "000000");
        Views.type(decor(password), R.id.password_et, "secret-84");
        Views.tap(decor(password), password.getString(R.string.confirm));
        assertTrue(Views.waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
        // Only the code is retyped; the password typed before stays in its field.
        Views.type(decor(password), R.id.captcha_et, sent);
        Views.tap(decor(password), password.getString(R.string.confirm));
        SignUpTest.laterIfOffered(password);
        assertTrue(Views.waitFor(password::isFinishing));
    }

    @Test
    public void serviceSheetFromModifyPhoneShowsItsContactsAndCancel() throws Throwable {
        SignedIn.user("13800000083", null);
        SignedIn.launched();
        AccountSafeActivity safe = accountSafe();
        Views.tap(decor(safe), R.id.phone_number);
        ModifyPhoneActivity modify = Views.next(ModifyPhoneActivity.class);
        Views.tap(decor(modify), R.id.service_layout);
        // The sheet is found by the contact number it shows.
        View sheet = Views.window("+852 3000 0000");
        // Both checks together require the cancel row's text to come from R.string.cancel rather
        // than the literal lower-case word.
        assertNull(Views.shownText(sheet, "cancel"));
        assertNotNull(Views.shownText(sheet, modify.getString(R.string.cancel)));
    }

    private static AccountSafeActivity accountSafe() {
        // An explicit intent with no extras, so the screen opens as account security with the user
        // already signed in.
        return Robolectric.buildActivity(AccountSafeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountSafeActivity.class)).setup().get();
    }

    @Test
    public void setTradePasswordGoesThroughTheIdentityDocumentAndThePhonesCode() throws Throwable {
        SignedIn.user("13800000071", null);
        // The identity document is derived from the signed-in user's fund account, as the server
        // checks it.
        String id = Security.identifyId(SingleManager.getUserInfo().getFundAccount());
        AccountSafeActivity safe = accountSafe();
        Views.tap(decor(safe), R.id.set_trade_password);
        TradePwdIdentifyActivity identify = Views.next(TradePwdIdentifyActivity.class);
        Views.type(decor(identify), R.id.identify_et, id);
        Views.tap(decor(identify), identify.getString(R.string.next_step));
        // The first identify screen starts a second instance of the same activity, which asks for
        // the same document again.
        TradePwdIdentifyActivity reset = Views.next(TradePwdIdentifyActivity.class);
        Views.type(decor(reset), R.id.identify_et, id);
        Views.tap(decor(reset), reset.getString(R.string.next_step));
        TradePwdPhoneActivity phone = Views.next(TradePwdPhoneActivity.class);
        // The code goes to the signed-in user's number under the 86 area code, hence the key
        // 86-13800000071.
        Views.waitFor(() -> StubServer.lastCaptcha("86-13800000071") != null); // sent as the page opens
        Views.type(decor(phone), R.id.captcha_et, StubServer.lastCaptcha("86-13800000071"));
        Views.tap(decor(phone), phone.getString(R.string.next_step));
        ResetTradePwdActivity password = Views.next(ResetTradePwdActivity.class);
        Views.type(decor(password), R.id.grid_password_view, "135790");
        // The six digits are typed twice, as the entry and its confirmation.
        Views.type(decor(password), R.id.grid_password_view, "135790");
        // Each screen is closed into the one that started it, back to the second identify screen,
        // which must then finish.
        Views.back(phone, password);
        Views.back(reset, phone);
        assertTrue(Views.waitFor(reset::isFinishing));
        // A trade login with the RSA-encrypted new password succeeds only if the password reached
        // the server.
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt("135790"))).isSuccess());
    }

    /** A client opened at the counter, logged in by fund account: the trade tab asks for the fund password. */
    private static MainActivity counterClientsTradeTab(String phone) throws Throwable {
        String fundAccount = Security.openAtCounter("86", phone, "135790");
        UserLoader loader = new UserLoader();
        // Logs in by fund account with the RSA-encrypted password and keeps the returned token, so
        // that the saved user info is this counter client's.
        SingleManager.getUserInfo().setToken(await(loader.fundAccountLogin2(new FundAccountLoginRequest(fundAccount, RsaUtil.encrypt("135790")))).getData().getToken());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the trade tab shows FundPwdLoginFragment, since the client is logged in to the
        // app but not to trading.
        Views.tap(decor(main), R.id.radio_trade);
        return main;
    }

    @Test
    public void counterClientLogsInToTradeByFundPassword() throws Throwable {
        MainActivity main = counterClientsTradeTab("13800000092");
        View page = Views.page(main, FundPwdLoginFragment.class);
        Views.type(page, R.id.pwd_input, "000000");
        assertTrue("the fund password shows as dots", Views.masked(page, R.id.pwd_input));
        Views.tap(page, R.id.login_btn);
        // A wrong fund password opens a dialog saying so, and cancelling it leaves the same page
        // for the next try.
        Views.tap(Views.window("wrong trade password"), main.getString(R.string.cancel));
        assertFalse(SingleManager.getUserInfo().isTradeLogin());
        Views.type(page, R.id.pwd_input, "135790");
        Views.tap(page, R.id.login_btn);
        assertTrue(Views.waitFor(() -> SingleManager.getUserInfo().isTradeLogin()));
    }

    @Test
    public void theFundPasswordLoginScreenReturnsOkOnLogin() throws Throwable {
        String fundAccount = Security.openAtCounter("86", "13800000093", "135790");
        UserLoader loader = new UserLoader();
        // The same setup as counterClientsTradeTab, except that the fund password screen is opened
        // directly as an activity, with no main screen.
        SingleManager.getUserInfo().setToken(await(loader.fundAccountLogin2(new FundAccountLoginRequest(fundAccount, RsaUtil.encrypt("135790")))).getData().getToken());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        FundPwdLoginActivity screen = Robolectric.buildActivity(FundPwdLoginActivity.class).setup().get();
        View page = Views.page(screen, FundPwdLoginFragment.class);
        Views.type(page, R.id.pwd_input, "135790");
        Views.tap(page, R.id.login_btn);
        assertTrue(Views.waitFor(screen::isFinishing));
        // The screen reports RESULT_OK to its caller when the login succeeds.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void fundPasswordLoginAsksBeforeResettingByEmail() throws Throwable {
        MainActivity main = counterClientsTradeTab("13800000091");
        // The reset link on the trade tab opens a confirmation dialog, and the reset is attempted
        // only after confirm.
        Views.tap(decor(main), main.getString(R.string.reset_fund_password_title));
        View dialog = Views.window(main.getString(R.string.reset_fund_password_message));
        Views.tap(dialog, main.getString(R.string.confirm));
        // This counter client has no bound e-mail, so the attempt ends in a toast while the main
        // screen stays open.
        assertTrue(Views.waitFor(() -> "no e-mail address is bound".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(main.isFinishing());
    }
}
