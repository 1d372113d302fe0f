package com.fentalor.stock.module.trade.hold;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.yx.basic.common.SingleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertNotNull;

/** Account switch on the trade tab: the sheet lists the account in words and its rows answer taps (the intraday row opens its account opening). */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void switchSheetRowsAnswerTaps() throws Throwable {
        TradeUser.signUp("13800000189");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        View[] icon = new View[1];
        waitFor(() -> (icon[0] = Views.shown(main.getWindow().getDecorView(), v -> v.getId() == R.id.iv_switch_trade_account)) != null);
        icon[0].performClick();
        waitFor(() -> Views.dialogSaying(main.getString(R.string.open_account)) != null);
        View sheet = Views.dialogSaying(main.getString(R.string.open_account)).getWindow().getDecorView();
        assertNotNull(Views.shownText(sheet, "(" + SingleManager.getUserInfo().getFundAccount() + ")"));
        assertNotNull(Views.shownText(sheet, main.getString(R.string.cash_account_label)));
        Views.tap(sheet, main.getString(R.string.open_account));
        TradeUser.next(main, OpenAccountActivity.class);
    }
}
