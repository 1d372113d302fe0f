package com.fentalor.stock.testing;

import com.fentalor.stock.utils.ConfigRepository;
import com.fentalor.stock.utils.RsaUtil;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.LoginRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.PaidQuotes;
import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;

/** A new user of the stand-in, registered, logged in on the app and with a trade password (none when null). */
public final class SignedIn {
    private SignedIn() {
    }

    public static void user(String phone, String tradePassword) throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber(phone);
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber(phone);
        register.setCaptcha(StubServer.lastCaptcha("86-" + phone));
        register.setPassword("secret-" + phone);
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        if (tradePassword != null) {
            SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
            tradePwd.setAppTraderPwd(RsaUtil.encrypt(tradePassword));
            await(loader.setTradePwd2FA(tradePwd));
        }
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
    }

    /** Gives the user of user(phone, ...) the quote level in the market in the stand-in's state (test code's own call) and fetches the user as the app does. */
    public static void quoteLevel(String phone, String market, int level) throws Throwable {
        PaidQuotes.give(phone, market, level);
        SingleManager.getUserInfo().saveUserInfo(await(new UserLoader().getUserInfoAggregation()).getData());
    }

    /** Logs the user of user(phone, ...) in again with the password: a new session on the server, now the app's. */
    public static void again(String phone) throws Throwable {
        SingleManager.getUserManager().login(session(phone));
    }

    /** A new session of the user of user(phone, ...) on the server, not yet the app's (UserManager.login makes it so). */
    public static LoginResponse session(String phone) throws Throwable {
        LoginRequestBody body = new LoginRequestBody();
        body.setAreaCode("86");
        body.setPhoneNumber(phone);
        body.setPassword("secret-" + phone);
        return await(new UserLoader().phonePwdLogin(body)).getData();
    }

    /** Fetches the broker's configuration (organization info) as the launcher does before the main screen. */
    public static void launched() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        ConfigRepository.INSTANCE.fetchConfigs(() -> done.set(true));
        Screens.waitFor("organization info", done::get);
    }
}
