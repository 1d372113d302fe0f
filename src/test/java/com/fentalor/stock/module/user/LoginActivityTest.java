package com.fentalor.stock.module.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.fentalor.stock.module.user.login.LoginForPhonePwdFragment;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.utils.AppConfigHolder;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.AuthInputView;
import com.google.gson.Gson;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feature.HKFeatureStrategy;
import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Login job: a registered user logs in with phone and password; a wrong password leaves them logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** The app as set up for phone login (the app's debug navigation config, read at start), and a registered user. */
    @Before
    public void register() throws Throwable {
        NavigationConfigResponse config = AppConfigHolder.getDefaultNavigationConfig();
        for (Feature off : new Feature[]{Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN, Feature.SETTING_EMBEDDED_OLDTOKEN}) {
            config.getFunction().put(off.getCode(), false);
        }
        AppConfigHolder.saveDebugNavigationConfig(new Gson().toJson(config));
        SingleManager.putFeatureStrategy(new HKFeatureStrategy());
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000003");
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000003");
        register.setCaptcha(StubServer.lastCaptcha("86-13800000003"));
        register.setPassword("secret-3");
        await(loader.registerAggregation(register));
    }

    @Test
    public void passwordLoginLogsInAndCloses() throws InterruptedException {
        LoginActivity login = typeAndTapLogin("secret-3");
        // Once logged in, the app offers biometric login; the user answers "Later".
        waitFor(() -> SingleManager.getUserInfo().isLogin() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null);
        assertTrue(SingleManager.getUserInfo().isLogin());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() throws InterruptedException {
        LoginActivity login = typeAndTapLogin("wrong");
        waitFor(LoginActivityTest::errorShown);
        assertTrue(errorShown());
        assertFalse(SingleManager.getUserInfo().isLogin());
        assertFalse(login.isFinishing());
    }

    private static LoginActivity typeAndTapLogin(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("argsTabIndex", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View page = null;
        for (int i = 0; page == null && i < 100; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LoginForPhonePwdFragment && fragment.getView() != null) {
                    page = fragment.getView();
                }
            }
        }
        assertNotNull(page);
        PhoneInputView phone = page.findViewById(R.id.et_phone_number);
        phone.setAreaCode("86");
        phone.getEditText().setText("13800000003");
        ((AuthInputView) page.findViewById(R.id.et_password)).getEditText().setText(password);
        page.findViewById(R.id.cb_policy).performClick();
        page.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static boolean errorShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "wrong password")) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
