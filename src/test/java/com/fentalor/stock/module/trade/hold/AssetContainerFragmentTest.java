/*
 * Drives the main screen's trade tab under Robolectric against the rule's stub server, with a
 * fresh user for each test. Most tests start from holdingRow, which signs up, buys at market,
 * opens MainActivity on the trade tab and taps the holding row open. holdList finds the holdings
 * page by walking nested fragment managers, and shows searches that page's view tree for visible
 * text. Each test then taps a control and follows the activity or dialog fragment it opens,
 * asserting on intent extras, shown texts, the latest toast or content-resolver inserts.
 */
package com.fentalor.stock.module.trade.hold;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.share.hold.ShareHoldMarketDialog;
import com.fentalor.stock.module.share.hold.ShareHoldStockDialog;
import com.fentalor.stock.module.trade.BaseTradeOrderFragment;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.order.OrderDetailSimpleActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.utils.TradeUtils;
import com.yx.quote.domainmodel.model.Stock;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.Funds;
import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Holdings job: the trade tab of a user with a fund account lists, on its holdings page, the stock
 * the server holds, and its row's Buy and Details open the order form and the stock's orders. Amounts
 * in US dollars show two decimals, as does the account screen's header; a user the broker opened a
 * crypto account for sees its balance on the virtual-assets page. A row's take profit / stop loss
 * opens a two-way limit sell, placed as a condition order that waits until the price rises to its order
 * price or falls to its trigger; its share card shows the row's P/L, and
 * Save image on it or on the tab's share sheet saves the picture to the album; its order list's filter names the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetContainerFragmentTest {
    /**
     * The static await imported from this rule turns a loader call into its response, which the
     * tests read directly with getData or isSuccess.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void tradeTabListsTheAccountsHolding() throws Throwable {
        // Signs up by hand rather than through TradeUser.signUp: a captcha request, a register
        // call with the captcha the stub server recorded, then the trade password and the user
        // info.
        UserLoader loader = new UserLoader();
        CaptchaRequestBody captcha = new CaptchaRequestBody();
        captcha.setAreaCode("86");
        captcha.setPhoneNumber("13800000004");
        await(loader.getCaptcha(captcha));
        RegisterRequestBody register = new RegisterRequestBody();
        register.setAreaCode("86");
        register.setPhoneNumber("13800000004");
        // The stub server keys the recorded captcha by area code and phone joined with a hyphen,
        // the same two values set on the request above.
        register.setCaptcha(StubServer.lastCaptcha("86-13800000004"));
        register.setPassword("secret-4");
        // The new token goes into the shared user info before the trade password and user info
        // calls that follow.
        SingleManager.getUserInfo().setToken(await(loader.registerAggregation(register)).getData().getToken());
        SetTradePwdRequestBody tradePwd = new SetTradePwdRequestBody();
        tradePwd.setAppTraderPwd("246810");
        assertTrue(await(loader.setTradePwd2FA(tradePwd)).isSuccess());
        // The user info is fetched again after the trade password is set and then saved, so the
        // MainActivity built below starts from the account's current state.
        SingleManager.getUserInfo().saveUserInfo(await(loader.getUserInfoAggregation()).getData());
        TradeUser.buyAtMarket("08801");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        // Polls for up to 30 seconds. Each pass idles the main looper for 16 ms and sleeps 10 ms,
        // and looks up holdList again, because the page may not exist yet; a null view makes shows
        // return false.
        long end = System.currentTimeMillis() + 30_000;
        while (!shows(holdList(main.getSupportFragmentManager()), "Harbour Tech") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails here rather than later at a tap.
        assertTrue(shows(holdList(main.getSupportFragmentManager()), "Harbour Tech"));

        View list = holdList(main.getSupportFragmentManager());
        // The first tap opens the row; Buy and Detail are then tapped on the same list view.
        Views.tap(list, "Harbour Tech");
        Views.tap(list, main.getString(R.string.buy));
        TradeOrderActivity form = TradeUser.next(main, TradeOrderActivity.class);
        // The order form receives the row's stock under DATA_STOCK and the action type 1 under
        // DATA_ACTION_TYPE.
        assertEquals(1, form.getIntent().getIntExtra("DATA_ACTION_TYPE", 0));
        assertEquals("08801", ((Stock) form.getIntent().getParcelableExtra("DATA_STOCK")).getCode());
        Views.tap(list, main.getString(R.string.detail));
        TradeUser.next(main, OrderDetailSimpleActivity.class);
    }

    @Test
    public void usDollarTotalsAndTheAccountHeaderShowTwoDecimals() throws Throwable {
        TradeUser.signUp("13800000190");
        TradeUser.buyAtMarket("08801");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        TradeUser.waitFor(() -> Views.shownText(main.getWindow().getDecorView(), "Harbour Tech") != null);
        // Picks USD from the currency sheet that the money-type label opens.
        Views.tap(main.getWindow().getDecorView(), R.id.money_type_tv);
        Views.tapShown("USD");
        TextView total = Views.shownId(main.getWindow().getDecorView(), R.id.tv_total_asset);
        // Waits until the label shows the name TradeUtils gives for USD before the total is read,
        // so an amount in the earlier currency is not checked.
        TradeUser.waitFor(() -> TradeUtils.getCurrencyName("USD").equals(((TextView) main.findViewById(R.id.money_type_tv)).getText().toString()));
        // The pattern needs digits, a point and exactly two decimals with no sign or grouping:
        // "1234.50" passes, while "1,234.50" or "1234.5" fail. "0.00" is excluded so that the
        // bought holding counts.
        TradeUser.waitFor(() -> total.getText().toString().matches("\\d+\\.\\d\\d") && !total.getText().toString().equals("0.00"));
        // Today's profit may be a loss, hence the optional minus sign.
        assertTrue(((TextView) main.findViewById(R.id.tv_today_profit)).getText().toString().matches("-?\\d+\\.\\d\\d"));

        Views.tap(main.getWindow().getDecorView(), R.id.v_assets_info);
        AccountActivity account = TradeUser.next(main, AccountActivity.class);
        TextView header = Views.shownId(account.getWindow().getDecorView(), R.id.tv_header_total);
        // The account header follows the same two-decimal format; zero is allowed here.
        TradeUser.waitFor(() -> header.getText().toString().matches("\\d+\\.\\d\\d"));
    }

    @Test
    public void aCryptoAccountShowsItsBalance() throws Throwable {
        TradeUser.signUp("13800000191");
        // Opens a crypto account with 5000 on the stub server for this user's fund account, then
        // fetches the user info again so that the app sees it.
        Funds.openCryptoAccount(SingleManager.getUserInfo().getFundAccount(), 5000);
        SingleManager.getUserInfo().saveUserInfo(await(new UserLoader().getUserInfoAggregation()).getData());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        Views.tap(main.getWindow().getDecorView(), R.id.tv_crypto);
        // A one-element array lets the lambda store the view it finds, since a lambda can only
        // capture effectively final locals.
        View[] page = new View[1];
        TradeUser.waitFor(() -> (page[0] = TradeUser.viewOf(main.getSupportFragmentManager(), CryptoAssetFragment.class)) != null);
        // The balance of 5000 is expected to read "5000.00".
        TradeUser.waitFor(() -> Views.shownText(page[0], "5000.00") != null);
    }

    @Test
    public void takeProfitStopLossWaitsBetweenItsPricesInTheConditionList() throws Throwable {
        MainActivity main = holdingRow("13800000330", "08801", "Harbour Tech");
        TradeUser.waitFor(() -> !SingleManager.getUserInfo().isTradeLogin());
        Views.tap(holdList(main.getSupportFragmentManager()), main.getString(R.string.stop_profit_loss));
        TradeOrderActivity screen = TradeUser.next(main, TradeOrderActivity.class);
        View[] view = new View[1];
        TradeUser.waitFor(() -> (view[0] = TradeUser.viewOf(screen.getSupportFragmentManager(), BaseTradeOrderFragment.class)) != null);
        BaseTradeOrderFragment form = FragmentManager.findFragment(view[0]);
        // Reached from the row's take profit / stop loss, the form opens on the sell side with the
        // two-way limit type already picked.
        assertTrue(form.getTradeOrderBinding().btnSell.isSelected());
        assertEquals(main.getString(R.string.condition_twoway_limit_order_ayers), form.getTradeOrderBinding().tvOrderType.getText().toString());
        form.getTradeOrderBinding().actionView.performClick(); // the app's start logged out of trade: the password comes first
        // The password grid sits in the screen's topmost window, above the form.
        Views.type(Views.top(screen), R.id.grid_password_view, TradeUser.TRADE_PASSWORD);
        TradeUser.waitFor(() -> SingleManager.getUserInfo().isTradeLogin());
        TradeUser.order(form, "340", "290", "100", null); // the last price (312.4 +- 4% today) between them: it waits
        // An empty quantity field is taken as the sign that the form accepted the first order.
        TradeUser.waitFor(() -> form.getTradeOrderBinding().inputQty.getInput().getText().length() == 0);
        TradeUser.order(form, "340", "330", "100", null); // the loss is reached: a sell at the trigger price at once
        // The immediate sell shows up among the ordinary orders with side "S" at the trigger price
        // of 330.
        TradeUser.waitFor(() -> TradeUser.orders().stream().anyMatch(o -> "S".equals(o.entrustSide) && o.entrustPrice == 330));

        // A new MainActivity is built so the trade tab loads the condition list again; its tab
        // label counts one, the waiting order.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.radio_trade).performClick();
        Views.tap(again.getWindow().getDecorView(), again.getString(R.string.condition_order) + "(1)");
        // Both condition and smart lists use the same fragment class, so the filter also needs
        // condition mode.
        TradeUser.waitFor(() -> Views.shownText(TradeUser.viewOf(again.getSupportFragmentManager(), (Fragment f) -> f instanceof AccountListConditionOrSmartOrderFragment
                && ((AccountListConditionOrSmartOrderFragment) f).isConditionOrderMode()), "Harbour Tech") != null);
    }

    @Test
    public void theShareCardShowsTheRowsProfits() throws Throwable {
        MainActivity main = holdingRow("13800000331", "08801", "Harbour Tech");
        View list = holdList(main.getSupportFragmentManager());
        Views.tap(list, main.getString(R.string.share));
        View[] card = new View[1];
        TradeUser.waitFor(() -> (card[0] = TradeUser.viewOf(main.getSupportFragmentManager(), ShareHoldStockDialog.class)) != null);
        // Each pair holds the list's id and the card's id for the same figure: the holding P/L,
        // then today's P/L.
        for (int[] ids : new int[][]{{R.id.tv_hold_profit_v, R.id.tv_hold_profit}, {R.id.tv_profit, R.id.tv_today_profit}}) {
            // The card shows the row's text without grouping commas, so "1,234.00" on the row must
            // read "1234.00" on the card.
            String row = ((TextView) Views.shownId(list, ids[0])).getText().toString().replace(",", "");
            assertEquals(row, ((TextView) Views.shownId(card[0], ids[1])).getText().toString());
        }
    }

    @Test
    public void saveImageFromTheTabsAndTheRowsShareSheetsSavesThePicture() throws Throwable {
        MainActivity main = holdingRow("13800000334", "08801", "Harbour Tech");
        Views.tap(main.getWindow().getDecorView(), R.id.ivShare); // the trade tab's share sheet
        // The content resolver's insert statements add up over the test, so the tab's sheet
        // expects 1 and the row's sheet then expects 2.
        saveImage(main, ShareHoldMarketDialog.class, 1);
        Views.tap(holdList(main.getSupportFragmentManager()), main.getString(R.string.share)); // the holding row's
        saveImage(main, ShareHoldStockDialog.class, 2);
    }

    /**
     * Waits for the sheet fragment's view, taps the save-photo target, waits for the save-success
     * toast, and then checks the total number of inserts so far against saved.
     */
    private static void saveImage(MainActivity main, Class<? extends Fragment> sheet, int saved) {
        View[] view = new View[1];
        TradeUser.waitFor(() -> (view[0] = TradeUser.viewOf(main.getSupportFragmentManager(), sheet)) != null);
        Views.tap(view[0], main.getString(R.string.share_target_save_photo));
        TradeUser.waitFor(() -> main.getString(R.string.basic_save_album_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, Shadows.shadowOf(main.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void aHoldingsOrdersFilterNamesTheStock() throws Throwable {
        // Uses the second stock, so the filter text is not the one the other tests see.
        MainActivity main = holdingRow("13800000332", "08802", "Pearl Logistics");
        Views.tap(holdList(main.getSupportFragmentManager()), main.getString(R.string.detail));
        OrderDetailSimpleActivity orders = TradeUser.next(main, OrderDetailSimpleActivity.class);
        // The filter joins the stock's code and name with one space.
        assertEquals("08802 Pearl Logistics", ((TextView) Views.shownId(orders.getWindow().getDecorView(), R.id.tv_stock)).getText().toString());
    }

    @Test
    public void theTradeTabsImageButtonsShowImagesAndHidingAmountsChangesItsOwn() throws Throwable {
        MainActivity main = holdingRow("13800000333", "08801", "Harbour Tech");
        View tab = main.getWindow().getDecorView();
        for (int id : new int[]{R.id.iv_service, R.id.iv_message, R.id.iv_switch_trade_account, R.id.iv_card_config, R.id.iv_help, R.id.ivShare, R.id.item_iv_arrow}) {
            // The resource entry name is the assertion message, so a missing drawable names the
            // view that lacks it.
            assertNotNull(main.getResources().getResourceEntryName(id), Views.<ImageView>shownId(tab, id).getDrawable());
        }
        ImageView hide = Views.shownId(tab, R.id.iv_hide_amount);
        // getCurrent gives the child drawable in use, so a state or level change shows up as a
        // different object; it is compared by identity below.
        Drawable shown = hide.getDrawable().getCurrent();
        hide.performClick();
        // Hidden amounts read "***" in the total.
        TradeUser.waitFor(() -> "***".equals(((TextView) main.findViewById(R.id.tv_total_asset)).getText().toString()));
        assertNotSame(shown, hide.getDrawable().getCurrent());
        Thread.sleep(500); // one tap in 500 ms counts; a second shows the amounts again (the flag is kept for the next test's user)
        hide.performClick();
        // Showing the amounts again brings back the same drawable object as before the first tap.
        TradeUser.waitFor(() -> hide.getDrawable().getCurrent() == shown);
    }

    /** A new user who bought the stock at market, on the trade tab with its holding row tapped open. */
    private static MainActivity holdingRow(String phone, String symbol, String name) throws Throwable {
        // Signs up and buys through TradeUser, then waits for the row by name before tapping it,
        // since the tap needs the row to exist.
        TradeUser.signUp(phone);
        TradeUser.buyAtMarket(symbol);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        TradeUser.waitFor(() -> shows(holdList(main.getSupportFragmentManager()), name));
        Views.tap(holdList(main.getSupportFragmentManager()), name);
        return main;
    }

    /** The view of the holdings page (not the today-orders page beside it), or null. */
    private static View holdList(FragmentManager manager) {
        // Depth first: the first AccountListFragment found wins. An AccountListFragment whose view
        // is still null is passed over without searching its children, and the search moves on to
        // its siblings.
        for (Fragment fragment : manager.getFragments()) {
            View found = fragment instanceof AccountListFragment ? fragment.getView() : holdList(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Matches a shown TextView whose text contains the string, so a part of a longer label
        // also counts.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Null or non-group views end here with false.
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
