package com.fentalor.stock.testing;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.utils.ConfigRepository;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.LoginRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user signed up on the stand-in server and logged in as the login screens leave them; screen steps the tests share. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs up the phone number (password "secret") and makes it the app's logged-in user. */
    public static LoginResponse user(String phone) throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber(phone);
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber(phone);
        register.setCaptcha(StubServer.lastCaptcha("86-" + phone));
        register.setPassword("secret");
        LoginResponse login = await(loader.registerAggregation(register)).getData();
        SingleManager.getUserManager().login(login);
        return login;
    }

    /** Logs the phone number in again (a new session on the server) and makes it the app's user. */
    public static LoginResponse again(String phone) throws Throwable {
        LoginRequestBody body = new LoginRequestBody();
        body.setAreaCode("86");
        body.setPhoneNumber(phone);
        body.setPassword("secret");
        LoginResponse login = await(new UserLoader().phonePwdLogin(body)).getData();
        SingleManager.getUserManager().login(login);
        return login;
    }

    /** Fetches the broker's configuration (organization info) as the launcher does before the main screen. */
    public static void launched() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        ConfigRepository.INSTANCE.fetchConfigs(() -> done.set(true));
        waitFor(done::get);
    }

    /** The screen that from started last, which must be of the type, set up from its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
