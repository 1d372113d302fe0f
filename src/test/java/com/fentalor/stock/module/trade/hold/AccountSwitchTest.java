/*
 * Opens the trade tab's account switch for a newly signed-up user, checks that the sheet names the
 * fund account and the cash account label, and that its opening row leads to account opening. It
 * then picks the user's margin account and checks that the trade tab shows that account and its
 * balance, and that currency exchange opens for the same account.
 */
package com.fentalor.stock.module.trade.hold;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.exchange.CurrencyExchangeActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Account switch on the trade tab: the sheet lists the accounts in words and its rows answer taps
 * (the intraday row opens its account opening); picking the margin account switches the trade tab's
 * cards and the currency exchange to it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {
    /**
     * The server rule provides the user's fund accounts and the balance of each account.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void switchSheetRowsAnswerTaps() throws Throwable {
        TradeUser.signUp("13800000189");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        // A one-slot array lets the lambda keep the icon it found.
        View[] icon = new View[1];
        // The switch icon appears only after the trade tab loads, so it is polled for until it is
        // shown.
        waitFor(() -> (icon[0] = Views.shown(main.getWindow().getDecorView(), v -> v.getId() == R.id.iv_switch_trade_account)) != null);
        icon[0].performClick();
        // The sheet is known by its open-account row, since the dialog is found by the text it
        // shows.
        waitFor(() -> Views.dialogSaying(main.getString(R.string.open_account)) != null);
        View sheet = Views.dialogSaying(main.getString(R.string.open_account)).getWindow().getDecorView();
        // The fund account is shown in brackets, so the brackets are part of the match.
        assertNotNull(Views.shownText(sheet, "(" + SingleManager.getUserInfo().getFundAccount() + ")"));
        assertNotNull(Views.shownText(sheet, main.getString(R.string.cash_account_label)));
        Views.tap(sheet, main.getString(R.string.open_account));
        // `next` asserts that the tap started the account opening activity.
        TradeUser.next(main, OpenAccountActivity.class);
    }

    @Test
    public void pickingTheMarginAccountSwitchesTheCardsAndTheExchange() throws Throwable {
        TradeUser.signUp("13800000192");
        String margin = null;
        for (LoginResponse.FundAccount account : SingleManager.getUserInfo().getAccountStatusInfoList()) {
            // Keeps the last margin account in the list; the assertion below fails if the user has
            // none.
            margin = account.isMargin() ? account.getFundAccount() : margin;
        }
        assertNotNull(margin);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        View root = main.getWindow().getDecorView();
        // The cash account's 1000000.00 shows that the cards have loaded before switching.
        waitFor(() -> Views.shownText(root, "1000000.00") != null);
        Views.tap(root, R.id.iv_switch_trade_account);
        Views.tapShown("(" + margin + ")");
        String number = "(" + margin + ")";
        // The tab shows the margin account's number and its 200000.00 card once the switch takes
        // effect.
        waitFor(() -> Views.shownText(root, number) != null && Views.shownText(root, "200000.00") != null);

        Views.tap(root, main.getString(R.string.fun_currency_exchange));
        CurrencyExchangeActivity exchange = TradeUser.next(main, CurrencyExchangeActivity.class);
        // The exchange screen opens for the account picked on the trade tab and offers its own
        // switch.
        assertEquals(number, ((TextView) exchange.findViewById(R.id.fund_account_tv)).getText().toString());
        assertTrue(exchange.findViewById(R.id.iv_switch_trade_account).isShown());
    }
}
