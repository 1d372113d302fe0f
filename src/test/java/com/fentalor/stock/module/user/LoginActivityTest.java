/*
 * Robolectric tests cover the login screen's password, SMS-code and new-device paths for one user,
 * registered before each test through UserLoader against the stub server. Helpers build the
 * screen, find the visible page, type the phone and secret, and tap login or send the code, and
 * the tests follow the screens this starts with Views.next and Views.back. Two tests check pieces
 * of the screen itself: the list of saved phone logins and the colours of the privacy dialog.
 */
package com.fentalor.stock.module.user;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.login.AreaCodeItem;
import com.fentalor.stock.module.user.login.LoginForPhonePwdFragment;
import com.fentalor.stock.module.user.login.LoginForPhoneSmsFragment;
import com.fentalor.stock.module.user.login.LoginHelper;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login job: a registered user logs in with phone and password, typed as dots (a wrong password leaves them logged
 * out), or by SMS code; from a phone new to them the code is followed by the login password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** A registered user (the app's default navigation config offers phone login). */
    @Before
    public void register() throws Throwable {
        SingleManager.getUserInfo().clearUserInfo(); // the app's user outlives a test of this class
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000003");
        // A code must be requested first, so that lastCaptcha has one for the registration below.
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000003");
        register.setCaptcha(StubServer.lastCaptcha("86-13800000003"));
        register.setPassword("secret-3");
        // Registers with password secret-3, which the password tests type, right or wrong.
        await(loader.registerAggregation(register));
    }

    @Test
    public void passwordLoginLogsInAndCloses() {
        LoginActivity login = typeAndTapLogin("secret-3");
        // Once logged in, the app offers biometric login; the user answers "Later".
        Views.waitFor(() -> SingleManager.getUserInfo().isLogin() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null);
        // The wait above can time out without failing, so login is asserted again before the
        // dialog's cancel is tapped.
        assertTrue(SingleManager.getUserInfo().isLogin());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(Views.waitFor(login::isFinishing));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() {
        LoginActivity login = typeAndTapLogin("wrong");
        // A wrong password shows a dialog with the server's message, and the user stays logged out
        // with the screen still open.
        assertTrue(Views.waitFor(() -> Views.dialogSaying("wrong password") != null));
        assertFalse(SingleManager.getUserInfo().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void userWithAPasswordLogsInBySmsCode() {
        LoginActivity login = login();
        CaptchaActivity captcha = typeSmsCode(login);
        // The first child of the grid's second child is one code cell, and a background on it
        // means the cells are drawn.
        View cell = ((ViewGroup) ((ViewGroup) captcha.findViewById(R.id.grid_password_view)).getChildAt(1)).getChildAt(0);
        assertNotNull("the code cells show", cell.getBackground());
        Views.tap(captcha.getWindow().getDecorView(), captcha.getString(R.string.confirm));
        SignUpTest.laterIfOffered(captcha);
        Views.back(login, captcha);
        assertTrue(Views.waitFor(login::isFinishing));
        assertTrue(SingleManager.getUserInfo().isLogin());
    }

    @Test
    public void loginFromANewDeviceAsksForTheLoginPasswordAfterTheCode() {
        SharedPrefsUtils.getTools().saveString("key_device_id", "another-phone"); // the user registered on another phone
        LoginActivity login = login();
        CaptchaActivity captcha = typeSmsCode(login);
        Views.tap(captcha.getWindow().getDecorView(), captcha.getString(R.string.confirm));
        // Because the stored device id differs from the one at registration, the correct code
        // leads to VerifyLoginPwdActivity instead of a finished login.
        VerifyLoginPwdActivity verify = Views.next(VerifyLoginPwdActivity.class);
        Views.type(verify.getWindow().getDecorView(), R.id.tcd, "secret-3");
        assertTrue("the password shows as dots", Views.masked(verify.getWindow().getDecorView(), R.id.tcd));
        Views.tap(verify.getWindow().getDecorView(), R.id.hye);
        SignUpTest.laterIfOffered(verify);
        Views.back(captcha, verify);
        Views.back(login, captcha);
        assertTrue(Views.waitFor(login::isFinishing));
        assertTrue(SingleManager.getUserInfo().isLogin());
    }

    /** Two saved phone logins: the phone's arrow lists them, each row with its delete image, whose tap forgets that login. */
    @Test
    public void savedLoginsShowTheirDeleteImage() {
        // Two different numbers are saved, so the list has two entries before one is deleted.
        LoginHelper.saveLoginUser(new AreaCodeItem(0, "86", "13800000003", "13800000003"));
        LoginHelper.saveLoginUser(new AreaCodeItem(0, "86", "13800000004", "13800000004"));
        // Saving may be asynchronous, so this waits until both entries can be read back.
        assertTrue(Views.waitFor(() -> LoginHelper.getPhoneNumberLoginUsers().size() == 2));
        PhoneInputView phone = Views.shownId(Views.page(login(), LoginForPhoneSmsFragment.class), R.id.et_phone_number);
        // The phone field's end view appears only once saved logins exist, and tapping it opens
        // the list as a popup window.
        Views.waitFor(() -> phone.getClearEndView().isShown());
        phone.getClearEndView().performClick();
        assertTrue(Views.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        // The delete image is taken from the application's latest popup, which is the saved-login
        // list opened by the tap.
        ImageView delete = Views.shownId(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.iv_delete);
        assertNotNull(delete.getDrawable());
        delete.performClick();
        assertTrue(Views.waitFor(() -> LoginHelper.getPhoneNumberLoginUsers().size() == 1));
    }

    /** The privacy choices (PrivacySelectDialog, which no screen opens: opened by name) are words of another colour than their sheet. */
    @Test
    public void privacyChoicesDifferFromTheirSheetInColour() {
        YXDialog privacy = PrivacySelectDialog.newBuilder(login()).create();
        privacy.show();
        View sheet = (View) privacy.findViewById(R.id.mPhoneCb).getParent();
        for (int id : new int[]{R.id.mPhoneCb, R.id.mMessageCb, R.id.mEmailCb, R.id.mMailCb}) {
            // Each of the four check boxes' text colour must differ from its parent's plain colour
            // background; the cast requires that background to be a ColorDrawable.
            assertNotEquals(((ColorDrawable) sheet.getBackground()).getColor(), ((CheckBox) privacy.findViewById(id)).getCurrentTextColor());
        }
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** From the login screen's SMS page: the phone, the code sent to it and typed in its screen. */
    private static CaptchaActivity typeSmsCode(LoginActivity login) {
        View sms = Views.page(login, LoginForPhoneSmsFragment.class);
        PhoneInputView phone = Views.shownId(sms, R.id.et_phone_number);
        // Area code 86 and the registered number, so the code is stored under 86-13800000003.
        phone.setAreaCode("86");
        phone.getEditText().setText("13800000003");
        Views.tap(sms, login.getString(R.string.get_captcha));
        Views.tapShown(login.getString(R.string.confirm)); // agrees to the user agreement
        CaptchaActivity captcha = Views.next(CaptchaActivity.class);
        // The code arrives asynchronously, and typing null would fail.
        Views.waitFor(() -> StubServer.lastCaptcha("86-13800000003") != null);
        Views.type(captcha.getWindow().getDecorView(), R.id.grid_password_view, StubServer.lastCaptcha("86-13800000003"));
        return captcha;
    }

    private static LoginActivity typeAndTapLogin(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Switches to the password page, since the screen opens on the SMS page.
        Views.tap(login.getWindow().getDecorView(), login.getString(R.string.pwd_login));
        View page = null;
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            // Several pages can be attached at once, so the page used is the password fragment
            // whose user-visible hint is set.
            if (fragment instanceof LoginForPhonePwdFragment && fragment.getUserVisibleHint()) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);
        PhoneInputView phone = page.findViewById(R.id.et_phone_number);
        phone.setAreaCode("86");
        phone.getEditText().setText("13800000003");
        ((AuthInputView) page.findViewById(R.id.et_password)).getEditText().setText(password);
        assertTrue("the password shows as dots", Views.masked(page, R.id.et_password));
        // Ticks the policy box before login is tapped.
        page.findViewById(R.id.cb_policy).performClick();
        page.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
