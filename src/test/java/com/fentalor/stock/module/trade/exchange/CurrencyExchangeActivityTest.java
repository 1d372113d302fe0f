package com.fentalor.stock.module.trade.exchange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Currency exchange job: the trade tab's More opens all functions, whose Currency exchange opens the exchange screen. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyExchangeActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheTradeTabsMore() throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000012");
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000012");
        register.setCaptcha(StubServer.lastCaptcha("86-13800000012"));
        register.setPassword("secret-12");
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
        tradePwd.setAppTraderPwd("135790");
        assertTrue(await(loader.setTradePwd2FA(tradePwd)).isSuccess());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        Intent more = tap(main, "More");
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        Intent exchange = tap(Robolectric.buildActivity(MoreActivity.class, more).setup().get(), "Currency exchange");
        CurrencyExchangeActivity screen = Robolectric.buildActivity(CurrencyExchangeActivity.class, exchange).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertFalse(((TextView) screen.findViewById(R.id.tv_coin_left)).getText().toString().isEmpty());
    }

    /** Waits until the screen shows text, taps its clickable row and returns the intent that started. */
    private static Intent tap(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        View view = null;
        while ((view = find(activity.getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
