package com.fentalor.stock.module.trade.hold;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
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

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertTrue;

/** Holdings job: the trade tab of a user with a fund account lists, on its holdings page, the stock the server holds. */
@RunWith(RobolectricTestRunner.class)
public class AssetContainerFragmentTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void tradeTabListsTheAccountsHolding() throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000004");
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000004");
        register.setCaptcha(StubServer.lastCaptcha("86-13800000004"));
        register.setPassword("secret-4");
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
        tradePwd.setAppTraderPwd("246810");
        assertTrue(await(loader.setTradePwd2FA(tradePwd)).isSuccess());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        EntrustOrderRequest buy = new EntrustOrderRequest();
        buy.setMarket("hk");
        buy.setSymbol("08801");
        buy.setEntrustSide("B");
        buy.setEntrustQty(100);
        buy.setEntrustProp("MO");
        assertTrue(await(TradeLoader.get().entrustOrder(1, buy)).isSuccess());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (!shows(holdList(main.getSupportFragmentManager()), "Harbour Tech") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(shows(holdList(main.getSupportFragmentManager()), "Harbour Tech"));
    }

    /** The view of the holdings page (not the today-orders page beside it), or null. */
    private static View holdList(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            View found = fragment instanceof AccountListFragment ? fragment.getView() : holdList(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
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
}
