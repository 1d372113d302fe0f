/*
 * Drives the order screen end to end against the server rule: the setup registers a phone user,
 * sets and agrees their trade credentials, starts the order screen for HK 08801 the way another
 * activity would, and waits until its order form fragment has a view. Each test then works through
 * the `form` field, which `formOf` fills and which tests re-point when they open another order
 * screen. The helpers `type`, `order` and `confirmOrder` build on one another: type the price and
 * quantity and tap, then wait for a dialog, then confirm it. `waitFor` polls by idling the main
 * looper, because the screen's network results and dialogs only arrive as the looper runs.
 */
package com.fentalor.stock.module.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.user.AccountSafeActivity;
import com.fentalor.stock.module.user.TradeLockSettingActivity;
import com.fentalor.stock.module.user.TradeSettingsActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.testing.WebPage;
import com.fentalor.stock.utils.AppConfigHolder;
import com.fentalor.stock.utils.RsaUtil;
import com.fentalor.stock.views.GridPasswordView;
import com.google.gson.Gson;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feature.HKFeatureStrategy;
import stubserver.StubServer;
import tradeconfig.TradeConfig;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order entry job: a user with a trade password buys a stock from the order screen; a market order offers what the cash buys at the last price.
 * The Trade settings switches decide whether an order or a modify waits for the confirm sheet; an HK order needs the BCAN agreement and a
 * price worse than the last its tip; the pro form's session and good-till date go with the order; the price strips fill the price; the
 * trade password is asked again after the trade page unlock interval.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderActivityTest {
    /**
     * Starts and stops the server rule around each test, so every test has its own users and
     * orders.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * The order form being driven; the helpers below always act on whichever form this field holds
     * at the time.
     */
    private BaseTradeOrderFragment form;
    /**
     * Kept so a test can pause, stop, restart and resume the order screen started in setup.
     */
    private ActivityController<TradeOrderActivity> controller;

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
        // The captcha is read back from the server, keyed by area code and phone joined with a
        // dash, so registration passes without a real message.
        register.setCaptcha(StubServer.lastCaptcha("86-13800000007"));
        register.setPassword("secret-7");
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
        // The trade password goes out RSA-encrypted; the same six digits are typed or encrypted
        // again in the tests below.
        tradePwd.setAppTraderPwd(RsaUtil.encrypt("135790"));
        assertTrue(await(loader.setTradePwd2FA(tradePwd)).isSuccess());
        TradeUser.agreeBcan();
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        // With the flag false, the first order has to ask for the trade password, which the first
        // test relies on.
        SingleManager.getUserInfo().setTradeLogin(false); // a new session, not yet logged in to trade

        // The order screen is started the way the stock screens start it, from an activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric only records the intent that `launchBasic` starts, so the next two steps
        // fetch that intent and build the activity from it by hand.
        TradeOrderActivity.Companion.launchBasic(host, Stock.newStock("hk", "08801"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        controller = Robolectric.buildActivity(TradeOrderActivity.class, intent).setup();
        TradeOrderActivity screen = controller.get();
        // The field is assigned inside the lambda because `formOf` returns null until the fragment
        // is attached, and its view can come later still.
        waitFor(() -> (form = formOf(screen)) != null && form.getView() != null);
    }

    @Test
    public void buyAfterTheTradePasswordReachesTheServer() throws Throwable {
        // 290 × 100 costs 29,000, well within the new user's cash.
        order("290", "100");
        // Not yet logged in to trade: the six-digit trade password comes first, and sends itself.
        GridPasswordView pwd = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridPasswordView.class);
        assertNotNull(pwd);
        assertNotNull("its close shows its image", ((ImageView) Views.shownId(pwd.getRootView(), R.id.close_iv)).getDrawable());
        assertEquals(form.getString(R.string.forget_password), ((TextView) Views.shownId(pwd.getRootView(), R.id.tvForgetPassword)).getText().toString());
        assertEquals(form.getString(R.string.biometric_unlock), ((TextView) pwd.getRootView().findViewById(R.id.tvBioUnlock)).getText().toString());
        find(pwd, EditText.class).setText("135790");
        waitFor(() -> SingleManager.getUserInfo().isTradeLogin());

        confirmOrder("290", "100");
        TodayOrderListBean placed = null;
        // Today's orders are queried again on each pass for up to 30 seconds, idling the looper
        // between calls so the placed order can reach the server; if none arrives, `placed` stays
        // null and the assertion fails.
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
        assertEquals(290.0, placed.entrustPrice, 0.001);
        assertEquals(100.0, placed.entrustQty, 0.001);
    }

    @Test
    public void aRefusedOrderShowsTheServersReason() throws Throwable {
        // Logging in on the server opens a trade session; setting the local flag as well lets the
        // order go straight to the confirm sheet instead of the password prompt.
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt("135790"))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
        // 290 × 1,000,000 is 290,000,000, far more than the 1,000,000 of cash the market-order
        // test assumes, so the server refuses the order.
        confirmOrder("290", "1000000");
        // `find` matches text by substring, so the server's reason can sit inside a longer
        // message.
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "not enough cash") != null);
    }

    @Test
    public void aMarketOrderOffersWhatTheCashBuysAtTheLastPrice() throws Throwable {
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt("135790"))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
        form.getTradeOrderBinding().tvOrderType.performClick();
        // The order type sheet is a child fragment tagged "order_type"; both it and its view are
        // waited for, because the view is created after the fragment is added.
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("order_type") != null
                && form.getChildFragmentManager().findFragmentByTag("order_type").getView() != null);
        View market = find(form.getChildFragmentManager().findFragmentByTag("order_type").getView(), form.getString(R.string.market_price_order));
        // The matched view is the label's `TextView`; the walk goes up to the first clickable
        // ancestor because the tap is handled by the row that holds it.
        while (!market.isClickable()) {
            market = (View) market.getParent();
        }
        market.performClick();
        TextView info = form.getTradeOrderBinding().tvTradeInfo;
        // Both texts are waited for: the maximum appears once the market type applies, and the
        // last price replaces "--" only after the quote arrives.
        waitFor(() -> info.getText().toString().startsWith("Max buy ") && !form.getTradeOrderBinding().tvStockPrice.getText().toString().equals("--"));
        // The regex keeps the digits after "Max buy ", so "Max buy 3201 ..." gives 3201.
        long max = Long.parseLong(info.getText().toString().replaceAll("Max buy (\\d+) .*", "$1"));
        double last = Double.parseDouble(form.getTradeOrderBinding().tvStockPrice.getText().toString());
        // The offer has to be the largest whole quantity the cash covers: at a last price of
        // 312.4, 3201 × 312.4 = 999,992.4 fits, while 3202 × 312.4 = 1,000,304.8 does not, so 3201
        // passes and 3200 fails.
        assertTrue(max + " at " + last, max * last <= 1_000_000 && (max + 1) * last > 1_000_000);
    }

    @Test
    public void anAShareOrderOffersTheTrailingStopByTheChinaSwitch() throws Throwable {
        tradeLogin();
        // Only the China switch is turned off in a copy of the default navigation config, which is
        // saved as the debug config before the screen opens, so the screen reads it.
        NavigationConfigResponse config = AppConfigHolder.getDefaultNavigationConfig();
        config.getFunction().put("smart_trailing_stop_cn", false); // the US one stays on
        AppConfigHolder.saveDebugNavigationConfig(new Gson().toJson(config));
        // The HK feature strategy is in force before the A-share screen opens.
        SingleManager.putFeatureStrategy(new HKFeatureStrategy());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.launchBasic(host, Stock.newStock("sh", "600901"));
        TradeOrderActivity screen = Robolectric.buildActivity(TradeOrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> (form = formOf(screen)) != null && form.getView() != null);
        form.getTradeOrderBinding().btnSell.performClick(); // stop orders are sell orders
        form.getTradeOrderBinding().tvOrderType.performClick();
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("order_type") != null
                && form.getChildFragmentManager().findFragmentByTag("order_type").getView() != null);
        View sheet = form.getChildFragmentManager().findFragmentByTag("order_type").getView();
        RecyclerView list = sheet.findViewById(R.id.recycler_view);
        // The `RecyclerView` binds only the rows in view, so the list scrolls to its end and the
        // looper runs before the smart-order rows are searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the smart orders come last
        ShadowLooper.idleMainLooper();
        assertNotNull(find(sheet, form.getString(R.string.stop_loss_sell)));
        // The trailing stop is missing while the plain stop loss is present, so the China switch
        // alone hides it.
        assertNull(find(sheet, form.getString(R.string.track_stop_loss)));
    }

    @Test
    public void theSwitchesDecideWhetherAnOrderAndAModifyWaitForTheConfirmSheet() throws Throwable {
        tradeLogin();
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountSafeActivity.class)).setup().get();
        // The switches are reached the way a user reaches them, from account safety through trade
        // settings; each tap toggles one switch.
        Views.tap(safe.getWindow().getDecorView(), R.id.trade_setting);
        TradeSettingsActivity settings = Views.next(TradeSettingsActivity.class);
        Views.tap(settings.getWindow().getDecorView(), R.id.order_double_check_switch);
        Views.tap(settings.getWindow().getDecorView(), R.id.modify_double_check_switch);

        BaseTradeOrderFragment first = form;
        // The order goes out at once; the wait for one order and the check that no dialog is
        // showing prove no confirm sheet came up.
        type("290", "100"); // last 312.4 +- 4% today
        waitFor(() -> TradeUser.orders().size() == 1);
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens a second order screen for the open order from a separate host activity, as the
        // order list does.
        TradeUser.orders().get(0).buildModifyAction(list, true, null).invoke(); // an open order's Modify, as the order list offers it
        TradeOrderActivity modify = TradeUser.next(list, TradeOrderActivity.class);
        waitFor(() -> (form = formOf(modify)) != null && form.getView() != null);
        type("285", "100");
        // The order's price changes to 285 without a sheet, because the modify switch was also
        // toggled.
        waitFor(() -> TradeUser.orders().get(0).entrustPrice == 285);

        // Only the order switch is toggled back, so new orders wait for the sheet while modifies
        // still do not.
        Views.tap(settings.getWindow().getDecorView(), R.id.order_double_check_switch);
        // Goes back to the first screen's form, since `form` still points at the modify screen.
        form = first;
        type("280", "100");
        waitFor(() -> Views.dialogWith(R.id.confirm_btn) != null);
        View sheet = Views.dialogWith(R.id.confirm_btn).getWindow().getDecorView();
        // Each row pairs a view ID with the start of its expected text; the order amount is 280 ×
        // 100 = 28,000 HKD.
        Object[][] rows = {{R.id.dialog_stock_name_tv, "Harbour Tech (08801)"}, {R.id.dialog_order_type_tv, "Buy "}, {R.id.dialog_entrust_price_tv, "280HKD"},
                {R.id.dialog_entrust_count_tv, "100 shares"}, {R.id.dialog_order_money, "28000HKD"}, {R.id.trade_position_tv, form.getString(R.string.trade_session_regular)},
                {R.id.expiry_date_type_tv, form.getString(R.string.trade_order_day)}};
        for (Object[] row : rows) {
            TextView shown = Views.shownId(sheet, (Integer) row[0]);
            // A prefix match allows text that follows the expected words, and the failure message
            // shows what was shown.
            assertTrue(row[1] + ": " + shown.getText(), shown.getText().toString().startsWith((String) row[1]));
        }
        for (int caption : new int[]{R.string.confirm_order, R.string.stock_symbol, R.string.fast_trade_order_type, R.string.order_detail_entrust_price,
                R.string.order_money, R.string.order_detail_entrust_qty, R.string.order_confirm_validity, R.string.order_confirm_session, R.string.order_no_more_confirm}) {
            assertNotNull(form.getString(caption), Views.shownText(sheet, form.getString(caption)));
        }
        assertNotNull("the sheet's close shows its image", ((ImageView) Views.shownId(sheet, R.id.close_iv)).getDrawable());
        // Ticking this box before confirming makes the next order skip the sheet, which the third
        // order checks without any settings change.
        Views.tap(sheet, R.id.layout_checked); // "Don't ask again"
        TradeUser.confirm();
        waitFor(() -> TradeUser.orders().size() == 2);
        type("275", "100"); // goes out without the sheet now
        waitFor(() -> TradeUser.orders().size() == 3);
    }

    @Test
    public void aNewUsersFirstHkOrderAsksForTheBcanAgreementAndABuyAboveTheLastForItsTip() throws Throwable {
        // Signs in a different user who, unlike the setup user, has not agreed to BCAN yet.
        SignedIn.user("13800000340", TradeUser.TRADE_PASSWORD);
        tradeLogin();
        // 330 is above the last price, so the best-price tip also comes up once BCAN is agreed.
        type("330", "100"); // above the last price (312.4 +- 4% today)
        Views.tap(Views.window(form.getString(R.string.agree_now)), form.getString(R.string.agree_now));
        CommonWebViewActivity page = TradeUser.next(form.requireActivity(), CommonWebViewActivity.class);
        assertTrue(WebPage.text(page.getWindow().getDecorView()).contains("BCAN"));
        // The order screen is stopped while the agreement page covers it and restarted after the
        // agreement, as it would be when the page closes.
        controller.pause().stop();
        TradeUser.agreeBcan(); // the page's Agree, which then closes it
        controller.restart().resume();
        // After the restart, the order continues: the best-price tip is accepted with
        // `confirm_tv`, then the confirm sheet is confirmed.
        waitFor(() -> Views.dialogWith(R.id.best_price_tip_tv) != null);
        Views.tap(Views.dialogWith(R.id.best_price_tip_tv).getWindow().getDecorView(), R.id.confirm_tv);
        TradeUser.confirm();
        waitFor(() -> TradeUser.orders().size() == 1);
    }

    @Test
    public void theProFormSendsItsSessionAndGoodTillDate() throws Throwable {
        tradeLogin();
        // The config gives market, code and a session of "AB", which the screen shows as the
        // pre/after-hours label, as the first assertion checks.
        TradeConfig config = new TradeConfig();
        config.setMarket("us");
        config.setCode("ACME");
        TradeConfig.SessionInfo session = new TradeConfig.SessionInfo();
        session.setSession("AB");
        config.setSessionInfo(session);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeOrderActivity.Companion.launchFromConfig(host, config);
        TradeOrderActivity screen = TradeUser.next(host, TradeOrderActivity.class);
        waitFor(() -> (form = formOf(screen)) != null && form.getView() != null);
        assertEquals(form.getString(R.string.pre_after_stall), form.getTradeOrderBinding().tvExtraPanel.getText().toString());
        form.getTradeOrderBinding().tvExtraPanel.performClick(); // a US stock's sessions: regular, pre/after hours
        ShadowAlertDialog sessions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList(form.getString(R.string.trade_session_regular), form.getString(R.string.pre_after_stall)), Arrays.asList(sessions.getItems()));
        // Item 0 is the regular session, so the order is expected to carry "N" as its trade
        // period.
        sessions.clickOnItem(0);
        form.getTradeOrderBinding().tvGtdDate.performClick();
        // Confirming the picker without moving it takes its first choice, which the next assertion
        // expects to be tomorrow.
        Views.tap(Views.dialogWith(R.id.date_picker_view).getWindow().getDecorView(), R.id.confirm_tv);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals(tomorrow, form.getTradeOrderBinding().tvGtdDate.getText().toString());
        confirmOrder("100", "1");
        waitFor(() -> !TradeUser.orders().isEmpty());
        assertEquals("N", TradeUser.orders().get(0).tradePeriod);
        assertEquals(tomorrow, TradeUser.orders().get(0).orderExpiryDate);
    }

    @Test
    public void thePriceStripsFillThePrice() throws Throwable {
        // The test waits for the quote first, because the strips fill from the quote's prices.
        EditText price = form.getTradeOrderBinding().inputPrice.getInput();
        waitFor(() -> !form.getTradeOrderBinding().tvStockPrice.getText().toString().equals("--"));
        price.setText("1");
        price.requestFocus(); // a snapshot-quote user (level 1): the latest price
        // With focus on the price, tapping the latest-price strip copies the shown last price into
        // the field, replacing the "1".
        Views.tap(form.getView(), R.id.latest_click);
        assertEquals(form.getTradeOrderBinding().tvStockPrice.getText().toString(), price.getText().toString());

        // After the quote level is raised to 2, focus is cleared and requested again so the strip
        // redraws with the bid and ask rows.
        SignedIn.quoteLevel("13800000007", "hk", 2);
        price.clearFocus();
        price.requestFocus();
        TextView bid = Views.shownId(form.getView(), R.id.bid_tv);
        bid.performClick();
        // The greedy regex drops everything up to the last space, so a bid label such as "Bid
        // 312.2" gives 312.2, which must equal the price that was filled in.
        assertEquals(Double.parseDouble(bid.getText().toString().replaceAll(".* ", "")), Double.parseDouble(price.getText().toString()), 0.0001);
    }

    /** The price's -/+ step by the stock's spread table as the price is typed: 08801 by 0.01 below 10, 0.05 to 100, 0.2 from 100 (- at 100 by
     *  the tick below), an empty price by the first tick; ACME cleared and retyped by 0.01 at 152. */
    @Test
    public void thePriceStepsFollowTheStocksSpreadTable() throws Throwable {
        waitFor(() -> !form.getTradeOrderBinding().tvStockPrice.getText().toString().equals("--"));
        assertSteps(new String[][]{{"5", "5.01", "4.99"}, {"50", "50.05", "49.95"}, {"305", "305.2", "304.8"}, {"100", "100.2", "99.95"}, {"", "0.01", "0"}});
        form = TradeUser.openOrderForm(Stock.newStock("us", "ACME"));
        waitFor(() -> !form.getTradeOrderBinding().tvStockPrice.getText().toString().equals("--"));
        assertSteps(new String[][]{{"152", "152.01", "151.99"}});
    }

    /** Taps the price field, then for each {price, after +, after -} clears it, types the price and taps +, and again with -. */
    private void assertSteps(String[][] cases) {
        EditText input = form.getTradeOrderBinding().inputPrice.getInput();
        // Fails straight away if the field cannot take focus, since the -/+ buttons step the
        // focused price.
        assertTrue(input.requestFocus());
        for (String[] c : cases) {
            // i = 1 taps + and reads c[1]; i = 2 taps - and reads c[2].
            for (int i = 1; i < 3; i++) {
                // Each step starts from an empty field and the typed price, so it follows that
                // price rather than the last step's result.
                input.setText("");
                input.setText(c[0]);
                Views.tap(form.getTradeOrderBinding().inputPrice, i == 1 ? "+" : "-");
                // The message names the case, such as "100 -", so a failing step shows which price
                // and button it was.
                assertEquals(c[0] + (i == 1 ? " +" : " -"), c[i], input.getText().toString());
            }
        }
    }

    @Test
    public void afterTheTradeUnlockIntervalAnOrderAsksForThePasswordAgainAndAWrongOneTellsWhy() throws Throwable {
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountSafeActivity.class)).setup().get();
        // Sets the unlock interval through account safety, then waits until the server has
        // received the config change and the screen shows the 15 option.
        Views.tap(safe.getWindow().getDecorView(), R.id.trade_lock_interval);
        TradeLockSettingActivity lock = Views.next(TradeLockSettingActivity.class);
        Views.tap(lock.getWindow().getDecorView(), "15 ");
        waitFor(() -> StubServer.requests("modify-user-config") > 0 && Views.shownText(lock.getWindow().getDecorView(), "15 ") != null);
        assertNotNull(Views.<ImageView>shownId(lock.getWindow().getDecorView(), R.id.iv_check).getDrawable()); // the chosen interval's mark
        // The setup user is not logged in to trade, so this first order brings up the password
        // prompt.
        order("290", "100");
        Views.type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.grid_password_view, TradeUser.TRADE_PASSWORD);
        waitFor(() -> SingleManager.getUserInfo().isTradeLogin());
        // Logged in now, the same order brings up the confirm sheet instead; cancelling it leaves
        // no order placed.
        order("290", "100");
        Views.tap(Views.dialogWith(R.id.confirm_btn).getWindow().getDecorView(), R.id.cancel_buy_btn);
        // Advances the main looper's clock 16 minutes, one past the 15-minute interval chosen
        // above.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        order("290", "100");
        // The password prompt is back, so the trade login has lapsed.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridPasswordView.class));
        Views.type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.grid_password_view, "000000"); // a wrong one: the server says why
        // The toast text comes from the server's reply to the wrong password.
        waitFor(() -> "wrong trade password".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens a trade session on the server and sets the local flag, so orders skip the password
     * prompt.
     */
    private void tradeLogin() throws Throwable {
        assertTrue(await(new UserLoader().tradeLogin2FA(RsaUtil.encrypt("135790"))).isSuccess());
        SingleManager.getUserInfo().setTradeLogin(true);
    }

    /** Types price and quantity and taps the action button. */
    private void type(String price, String qty) {
        form.getTradeOrderBinding().inputPrice.getInput().setText(price);
        form.getTradeOrderBinding().inputQty.getInput().setText(qty);
        // The action button places, or for a modify screen sends, whatever the form holds, after
        // any dialogs the settings require.
        form.getTradeOrderBinding().actionView.performClick();
    }

    /** Types price and quantity, taps the buy button and waits for the dialog that comes. */
    private void order(String price, String qty) throws InterruptedException {
        type(price, qty);
        // Waits for whichever dialog comes first, the password prompt or the confirm sheet, so
        // callers must know which one to expect.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Orders and confirms the order on the sheet that sums it up. */
    private void confirmOrder(String price, String qty) throws InterruptedException {
        order(price, qty);
        // The dialog `order` waits for must be the confirm sheet, so callers need a trade login or
        // the password already entered.
        TradeUser.confirm();
    }

    /**
     * Returns the first attached `BaseTradeOrderFragment`, or null while none is attached yet.
     */
    private static BaseTradeOrderFragment formOf(TradeOrderActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseTradeOrderFragment) {
                return (BaseTradeOrderFragment) f;
            }
        }
        return null;
    }

    /**
     * Polls for up to 30 seconds, running due main-looper tasks every 10 ms; the final assert
     * evaluates the condition once more, so a timeout fails the test and lambdas that assign
     * `form` run one last time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first and pre-order: the view itself is checked before its children, and the first
     * match wins; null if none.
     */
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

    /**
     * Matches the first `TextView`, depth first, whose text contains the given string, so a
     * partial text also matches; null if none.
     */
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
