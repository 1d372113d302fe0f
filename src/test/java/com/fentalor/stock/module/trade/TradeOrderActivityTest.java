package com.fentalor.stock.module.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.views.GridPasswordView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.CaptchaRequestBody;
import com.yx.basic.model.http.api.user.request.RegisterRequestBody;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order entry job: a user with a trade password buys a stock from the order screen; a market order offers what the cash buys at the last price. */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private BaseTradeOrderFragment form;

    @Before
    public void signUpAndOpenTheOrderScreen() throws Throwable {
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000007");
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000007");
        register.setCaptcha(StubServer.lastCaptcha("86-13800000007"));
        register.setPassword("secret-7");
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
        tradePwd.setAppTraderPwd(RsaUtil.encrypt("135790"));
        assertTrue(await(loader.setTradePwd2FA(tradePwd)).isSuccess());
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        SingleManager.getUserInfo().setTradeLogin(false); // a new session, not yet logged in to trade

        // The order screen is started the way the stock screens start it, from an activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.launchBasic(host, Stock.newStock("hk", "08801"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        TradeOrderActivity screen = Robolectric.buildActivity(TradeOrderActivity.class, intent).setup().get();
        waitFor(() -> (form = formOf(screen)) != null && form.getView() != null);
    }

    @Test
    public void buyAfterTheTradePasswordReachesTheServer() throws Throwable {
        order("300", "100");
        // Not yet logged in to trade: the six-digit trade password comes first, and sends itself.
        GridPasswordView pwd = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridPasswordView.class);
        assertNotNull(pwd);
        find(pwd, EditText.class).setText("135790");
        waitFor(() -> SingleManager.getUserInfo().isTradeLogin());

        confirmOrder("300", "100");
        TodayOrderListBean placed = null;
        long end = System.currentTimeMillis() + 30_000;
        while (placed == null && System.currentTimeMillis() < end) {
            List<TodayOrderListBean> orders = await(TradeLoader.get().queryTodayOrderRecord("hk")).getData();
            placed = orders == null || orders.isEmpty() ? null : orders.get(0);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(placed);
        assertEquals("08801", placed.symbol);
        assertEquals("B", placed.entrustSide);
        assertEquals(300.0, placed.entrustPrice, 0.001);
        assertEquals(100.0, placed.entrustQty, 0.001);
    }

    @Test
    public void aRefusedOrderShowsTheServersReason() throws Throwable {
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt("135790"))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
        confirmOrder("300", "1000000");
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "not enough cash") != null);
    }

    @Test
    public void aMarketOrderOffersWhatTheCashBuysAtTheLastPrice() throws Throwable {
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt("135790"))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
        form.getTradeOrderBinding().tvOrderType.performClick();
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("order_type") != null
                && form.getChildFragmentManager().findFragmentByTag("order_type").getView() != null);
        View market = find(form.getChildFragmentManager().findFragmentByTag("order_type").getView(), form.getString(R.string.market_price_order));
        while (!market.isClickable()) {
            market = (View) market.getParent();
        }
        market.performClick();
        TextView info = form.getTradeOrderBinding().tvTradeInfo;
        waitFor(() -> info.getText().toString().startsWith("Max buy ") && !form.getTradeOrderBinding().tvStockPrice.getText().toString().equals("--"));
        long max = Long.parseLong(info.getText().toString().replaceAll("Max buy (\\d+) .*", "$1"));
        double last = Double.parseDouble(form.getTradeOrderBinding().tvStockPrice.getText().toString());
        assertTrue(max + " at " + last, max * last <= 1_000_000 && (max + 1) * last > 1_000_000);
    }

    /** Types price and quantity and taps the buy button. */
    private void order(String price, String qty) throws InterruptedException {
        form.getTradeOrderBinding().inputPrice.getInput().setText(price);
        form.getTradeOrderBinding().inputQty.getInput().setText(qty);
        form.getTradeOrderBinding().actionView.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Orders and confirms the order in the dialog that sums it up. */
    private void confirmOrder(String price, String qty) throws InterruptedException {
        order(price, qty);
        Dialog confirm = ShadowDialog.getLatestDialog();
        View ok = find(confirm.getWindow().getDecorView(), form.getString(R.string.confirm));
        assertNotNull(ok);
        ok.performClick();
    }

    private static BaseTradeOrderFragment formOf(TradeOrderActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseTradeOrderFragment) {
                return (BaseTradeOrderFragment) f;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
