package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.testing.Screens;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.fentalor.stock.testing.TradeUser.next;
import static com.fentalor.stock.testing.TradeUser.waitFor;

/** Order history: its stock filter (a search popup) narrows the orders to the stock picked. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void stockFilterListsThatStocksOrders() throws Throwable {
        TradeUser.signUp("13800000187");
        for (String symbol : new String[]{"08801", "08802"}) {
            TradeUser.buyAtMarket(symbol);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_all_orders));
        AllOrderActivity screen = next(more, AllOrderActivity.class);
        View list = screen.getWindow().getDecorView();
        waitFor(() -> Views.shownText(list, "Pearl Logistics") != null);

        Views.<View>shownId(list, R.id.stock_layout).performClick();
        waitFor(() -> Screens.windows().get(Screens.windows().size() - 1).findViewById(R.id.search_key_et) != null);
        View popup = Screens.windows().get(Screens.windows().size() - 1);
        ((EditText) popup.findViewById(R.id.search_key_et)).setText("08801");
        Views.tap(popup, "Harbour Tech");
        waitFor(() -> Views.shownText(list, "Pearl Logistics") == null && Views.shownText(list, "Harbour Tech") != null);
    }
}
