package com.fentalor.stock.module.trade.hold;

import android.app.Activity;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.TradeUser.next;
import static com.fentalor.stock.testing.TradeUser.waitFor;
import static org.junit.Assert.assertTrue;

/** Statements job: from More, the statement list shows the daily statement of the day the account traded. */
@RunWith(RobolectricTestRunner.class)
public class StatementsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void statementListShowsTheDayTraded() throws Throwable {
        TradeUser.signUp("13800000184");
        EntrustOrderRequest buy = new EntrustOrderRequest();
        buy.setMarket("hk");
        buy.setSymbol("08802");
        buy.setEntrustSide("B");
        buy.setEntrustQty(100);
        buy.setEntrustProp("MO");
        assertTrue(await(TradeLoader.get().entrustOrder(1, buy)).isSuccess());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_statements));
        EndOrderActivity screen = next(more, EndOrderActivity.class);
        View list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> Views.shownText(list, LocalDate.now().toString()) != null);
        assertTrue(Views.shownText(list, screen.getString(R.string.daily_settlement_text)) != null);
    }
}
