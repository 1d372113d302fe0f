/*
 * Places condition and smart orders through the order form's order-type sheet and checks them on
 * the stub server and on the trade tab. section opens the sheet only when no fragment is tagged
 * "order_type", waits for its view, climbs from the section's label to a clickable ancestor and
 * touches it; pick then taps a type and waits for the form's type label to change. count(boolean)
 * asks the server through TradeLoader for the orders in effect, count(View, String) counts exact
 * visible texts, and tab finds the condition or smart list fragment on the trade tab.
 */
package com.fentalor.stock.module.trade.hold;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.BaseTradeOrderFragment;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.SmartOrderResponse;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.Views.shownText;
import static com.fentalor.stock.testing.TradeUser.order;
import static com.fentalor.stock.testing.Views.tap;
import static com.fentalor.stock.testing.TradeUser.viewOf;
import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Condition and smart order job: each picked from the order-type sheet, placed, and listed in its tab
 * of the trade tab. The sheet lists the types of the form's side, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionSmartOrdersTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void conditionAndSmartOrdersWaitInTheirTabs() throws Throwable {
        TradeUser.signUp("13800000182");
        BaseTradeOrderFragment form = TradeUser.openOrderForm(Stock.newStock("hk", "08801"));
        pick(form, R.string.order_type_title_condition_order, R.string.condition_rises_to_trigger_price_ayers);
        // Condition orders take four arguments here, while the smart order below takes three.
        order(form, "400", "400", "100", null);
        waitFor(() -> count(false) == 1);
        pick(form, R.string.order_type_title_smart_order, R.string.break_buy);
        order(form, "400", "100", null);
        waitFor(() -> count(true) == 1);
        // Neither order appears among the ordinary orders.
        assertEquals(0, TradeUser.orders().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        // Each tab label carries its count in brackets.
        tap(main.getWindow().getDecorView(), main.getString(R.string.condition_order) + "(1)");
        waitFor(() -> shownText(tab(main, true), "Harbour Tech") != null);
        tap(main.getWindow().getDecorView(), main.getString(R.string.title_smart_order) + "(1)");
        waitFor(() -> shownText(tab(main, false), "Harbour Tech") != null);
    }

    @Test
    public void theSheetListsTheSidesTypesOnceAndABreakdownSellSells() throws Throwable {
        TradeUser.signUp("13800000193");
        // Buys first so that the account holds shares for the sell placed below.
        TradeUser.buyAtMarket("08801");
        BaseTradeOrderFragment form = TradeUser.openOrderForm(Stock.newStock("hk", "08801"));

        View sheet = section(form, R.string.order_type_title_condition_order);
        // The rises-to-trigger type must appear exactly once in the condition section.
        assertEquals(1, count(sheet, form.getString(R.string.condition_rises_to_trigger_price_ayers)));
        section(form, R.string.order_type_title_smart_order);
        // The same sheet view is reused after switching sections, since section does not reopen an
        // open sheet.
        waitFor(() -> shownText(sheet, form.getString(R.string.break_buy)) != null);
        // On the buy side the smart section offers the breakout buy and not the sell type.
        assertEquals(0, count(sheet, form.getString(R.string.break_price_sell)));
        // The sheet is closed so the side can be switched on the form.
        tap(sheet, R.id.btn_cancel);

        form.getTradeOrderBinding().btnSell.performClick();
        pick(form, R.string.order_type_title_smart_order, R.string.break_price_sell);
        order(form, "100", "100", null);
        waitFor(() -> count(true) == 1);
        // The server's first smart order in effect is the one just placed; its side and entrust
        // prop are checked as the server returns them.
        SmartOrderResponse.SmartOrderBean placed = await(TradeLoader.get().requestInEffectSmartOrder(null)).getData().get(0);
        assertEquals("S", placed.getEntrustSide());
        assertEquals("8", placed.getEntrustProp());
    }

    /** Opens the order-type sheet, goes to a section by its tab and picks a type. */
    private static void pick(BaseTradeOrderFragment form, int section, int type) {
        View sheet = section(form, section);
        tap(sheet, form.getString(type));
        waitFor(() -> form.getTradeOrderBinding().tvOrderType.getText().toString().equals(form.getString(type)));
    }

    /** Opens the order-type sheet (if it is not open) and goes to a section by its tab; returns the sheet. */
    private static View section(BaseTradeOrderFragment form, int section) {
        // Clicks the type label only while no fragment carries the tag, so a sheet that is already
        // open is reused.
        if (form.getChildFragmentManager().findFragmentByTag("order_type") == null) {
            form.getTradeOrderBinding().tvOrderType.performClick();
        }
        // Both the fragment and its view must exist before the view is read.
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("order_type") != null
                && form.getChildFragmentManager().findFragmentByTag("order_type").getView() != null);
        View sheet = form.getChildFragmentManager().findFragmentByTag("order_type").getView();
        waitFor(() -> shownText(sheet, form.getString(section)) != null);
        View tab = shownText(sheet, form.getString(section));
        // The matched text may sit inside the tab, so this climbs to the first clickable view that
        // has a ViewGroup parent.
        while (!(tab.getParent() instanceof ViewGroup && tab.isClickable())) {
            tab = (View) tab.getParent();
        }
        TradeUser.touch(tab);
        return sheet;
    }

    /** How many shown texts under root read exactly text. */
    private static int count(View root, String text) {
        // The root counts itself when it is a shown TextView with the exact text; a substring does
        // not count.
        int n = root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text) ? 1 : 0;
        // The loop tests instanceof on each pass, so leaf views skip it.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), text);
        }
        return n;
    }

    /** The view of the condition (or smart) order tab. */
    private static View tab(MainActivity main, boolean condition) {
        return viewOf(main.getSupportFragmentManager(), (Fragment f) -> f instanceof AccountListConditionOrSmartOrderFragment
                && ((AccountListConditionOrSmartOrderFragment) f).isConditionOrderMode() == condition);
    }

    /** The smart (or condition) orders in effect on the server. */
    private static int count(boolean smart) {
        // Any failure from await becomes an AssertionError, so the method declares no checked
        // exception and can be called from the waitFor lambdas.
        try {
            return smart ? await(TradeLoader.get().requestInEffectSmartOrder(null)).getData().size()
                    : await(TradeLoader.get().requestInEffectConditionOrder(null)).getData().size();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }
}
