/*
 * Walks the sign-up flow through the app's real screens under Robolectric, against the stub server
 * that the rule starts for each test. The first test goes from the Me tab's login to an SMS code,
 * then a login password, back to the main screen, a logout and a password login. The second test
 * registers with an invite code that it takes from a user it signs up first. Login state lives in
 * SingleManager.getUserInfo(), which every screen reads and which outlives a test. laterIfOffered
 * answers the biometric offer that may come after either login.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.user.login.LoginForPhonePwdFragment;
import com.fentalor.stock.module.user.login.LoginForPhoneSmsFragment;
import com.fentalor.stock.testing.Screens;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.views.PhoneInputView;
import com.yx.basic.common.SingleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-up job: from the Me tab's login a new user signs up by SMS code, sets a login password, logs out and logs in by password. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void newUserSignsUpBySmsSetsAPasswordLogsOutAndLogsInAgainByPassword() {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = start.get();
        View home = main.getWindow().getDecorView();
        Views.tap(home, R.id.radio_mine);
        Views.tap(home, R.id.click_login_layout);
        start.pause(); // the login screen covers the main screen
        LoginActivity login = Views.next(LoginActivity.class);
        View sms = Views.page(login, LoginForPhoneSmsFragment.class);
        PhoneInputView phone = Views.shownId(sms, R.id.et_phone_number);
        phone.getEditText().setText("91234567");
        // The code is filed on the server under "area-number". The area code is read from the
        // phone view rather than assumed, so the key matches whatever prefix the view sends.
        String to = phone.getAreaCode() + "-91234567";
        Views.tap(sms, login.getString(R.string.get_captcha));
        Views.tapShown(login.getString(R.string.confirm)); // agrees to the user agreement

        CaptchaActivity captcha = Views.next(CaptchaActivity.class);
        // The code is sent asynchronously. Reading lastCaptcha before the server has recorded it
        // would type an empty value.
        Views.waitFor(() -> StubServer.lastCaptcha(to) != null);
        Views.type(captcha.getWindow().getDecorView(), R.id.grid_password_view, StubServer.lastCaptcha(to));
        Views.tap(captcha.getWindow().getDecorView(), captcha.getString(R.string.confirm));
        SetLoginPwdActivity password = Views.next(SetLoginPwdActivity.class);
        // Signing up by SMS has already proved the phone, so the password screen must not ask for
        // a code.
        assertNull("no code asked again", Views.shown(password.getWindow().getDecorView(), v -> v.getId() == R.id.captcha_et));
        Views.type(password.getWindow().getDecorView(), R.id.password_et, "secret-21");
        assertTrue("the password shows as dots", Views.masked(password.getWindow().getDecorView(), R.id.password_et));
        Views.tap(password.getWindow().getDecorView(), password.getString(R.string.confirm));
        laterIfOffered(password);
        // The two back steps run from the top screen down. Only after both is the login screen
        // expected to finish.
        Views.back(captcha, password);
        Views.back(login, captcha);
        assertTrue(Views.waitFor(login::isFinishing));
        // Login is checked on the app's shared user, not on any screen.
        assertTrue(SingleManager.getUserInfo().isLogin());
        // Resumes the main screen that was paused when the login screen covered it, so the logout
        // button can be tapped under home.
        start.resume();

        Views.tap(home, R.id.tv_logout);
        Views.tapShown(main.getString(R.string.confirm));
        // Logout is confirmed in a dialog and cleared after the confirm. Hence the wait rather
        // than a single check.
        assertTrue(Views.waitFor(() -> !SingleManager.getUserInfo().isLogin()));

        Views.tap(home, R.id.click_login_layout);
        start.pause();
        LoginActivity again = Views.next(LoginActivity.class);
        Views.tap(again.getWindow().getDecorView(), again.getString(R.string.pwd_login));
        View page = Views.page(again, LoginForPhonePwdFragment.class);
        // The password typed is the one set during sign-up, so success proves it reached the
        // server.
        Views.type(page, R.id.et_password, "secret-21");
        Views.tap(page, R.id.btn_login);
        Views.tapShown(again.getString(R.string.confirm)); // agrees to the user agreement
        laterIfOffered(again);
        assertTrue(Views.waitFor(again::isFinishing));
        assertTrue(SingleManager.getUserInfo().isLogin());
        start.resume();
        Views.shownId(home, R.id.tv_logout); // the Me tab offers to log out again
    }

    @Test
    public void newUserSignsUpWithAnInviteCode() throws Throwable {
        // Registers a separate number with no trade password, only to obtain a real invite code.
        // The user is then cleared so the login screen starts logged out.
        SignedIn.user("13800006602", null);
        String invite = SingleManager.getUserInfo().getInviteCode();
        SingleManager.getUserInfo().clearUserInfo();
        // Builds the login screen directly from its intent instead of going through the Me tab.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View sms = Views.page(login, LoginForPhoneSmsFragment.class);
        PhoneInputView phone = Views.shownId(sms, R.id.et_phone_number);
        phone.getEditText().setText("91236602");
        String to = phone.getAreaCode() + "-91236602";
        Views.tap(sms, login.getString(R.string.get_captcha));
        Views.tapShown(login.getString(R.string.confirm)); // agrees to the user agreement

        CaptchaActivity captcha = Views.next(CaptchaActivity.class);
        View screen = captcha.getWindow().getDecorView();
        Views.waitFor(() -> StubServer.lastCaptcha(to) != null);
        Views.type(screen, R.id.grid_password_view, StubServer.lastCaptcha(to));
        Views.type(screen, R.id.et_invite_code, invite);
        Views.tap(screen, captcha.getString(R.string.confirm));
        Views.next(SetLoginPwdActivity.class); // registered and logged in: a login password is asked for
        assertTrue(SingleManager.getUserInfo().isLogin());
        SingleManager.getUserInfo().clearUserInfo(); // the app keeps its user between a class's tests
    }

    /** Once logged in the app may offer biometric login; the user answers "Later". */
    static void laterIfOffered(Activity screen) {
        // Waits until either the screen finishes (no offer) or a window shows the "Later" text. It
        // taps only in the second case, so a flow without the offer passes too.
        String later = screen.getString(R.string.biometric_login_tip_later);
        Views.waitFor(() -> screen.isFinishing() || Screens.windowShowing(later) != null);
        if (!screen.isFinishing()) {
            Views.tapShown(later);
        }
    }
}
