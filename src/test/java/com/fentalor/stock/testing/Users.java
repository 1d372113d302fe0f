package com.fentalor.stock.testing;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;

/** A user of the stand-in server, signed up and logged in through the app's own user calls. */
public final class Users {
    private Users() {
    }

    /** Signs up the phone number (area 86) and keeps its login and profile in the app's UserInfo. */
    public static void signUp(String phone) throws Throwable {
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
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
    }
}
