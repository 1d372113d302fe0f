/*
 * Drives UserLoader against the server that StubServerRule runs, as a new user would: it asks for
 * a texted code for a phone, reads back the code the server recorded, registers with it and a
 * password, then logs in twice with one request object. The wrong password must give a failed
 * response and the registered one code 0 with a token, so the test checks both halves of the
 * password rule. Each loader call passes through await, which yields its response.
 */
package com.yx.basic.model.http.api.user;

import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.LoginRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Account job: register with a texted code, then log in through the HTTP engine. */
@RunWith(RobolectricTestRunner.class)
public class UserLoaderTest {
    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void registersThenLogsInOnlyWithItsPassword() throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000001");
        assertTrue(await(loader.getCaptcha(captcha)).isSuccess());

        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000001");
        // The recorded code is looked up under the area code and phone joined by a hyphen, so it
        // must match the pair sent in the captcha request.
        register.setCaptcha(StubServer.lastCaptcha("86-13800000001"));
        register.setPassword("secret-1");
        assertTrue(await(loader.registerAggregation(register)).isSuccess());

        LoginRequestBody login = new LoginRequestBody();
        login.setPhoneNumber("13800000001");
        login.setPassword("wrong");
        // A refused login comes back as a response whose isSuccess is false, not as a thrown
        // error.
        BaseResponse<LoginResponse> refused = await(loader.phonePwdLogin(login));
        assertFalse(refused.isSuccess());

        // Only the password changes, so any difference in outcome comes from the password alone.
        login.setPassword("secret-1");
        BaseResponse<LoginResponse> accepted = await(loader.phonePwdLogin(login));
        assertEquals(0, accepted.getCode());
        assertNotEquals("", accepted.getData().getToken());
    }
}
