/*
 * Both tests reach AllOrderActivity from a plain host through MoreActivity's entries, following
 * each new activity with next. The first buys two stocks and narrows the list with the stock
 * filter, whose popup is taken as the newest window in Screens.windows(). The second places 31
 * condition orders through TradeLoader, scrolls to the end of the first page, drags up on the
 * paging container to load the next page and then taps the date control.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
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
import org.robolectric.shadows.ShadowLooper;

import static com.fentalor.stock.testing.StubServerRule.await;
import static com.fentalor.stock.testing.TradeUser.next;
import static com.fentalor.stock.testing.TradeUser.waitFor;

/** Order history: its stock filter (a search popup) narrows the orders to the stock picked; the condition order history pages and opens its date filter. */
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
        // Waiting for the second stock's name makes sure the full list has loaded before the
        // filter is applied.
        waitFor(() -> Views.shownText(list, "Pearl Logistics") != null);

        Views.<View>shownId(list, R.id.stock_layout).performClick();
        // The popup is taken as the last window in the list, the newest one opened.
        waitFor(() -> Screens.windows().get(Screens.windows().size() - 1).findViewById(R.id.search_key_et) != null);
        View popup = Screens.windows().get(Screens.windows().size() - 1);
        ((EditText) popup.findViewById(R.id.search_key_et)).setText("08801");
        Views.tap(popup, "Harbour Tech");
        waitFor(() -> Views.shownText(list, "Pearl Logistics") == null && Views.shownText(list, "Harbour Tech") != null);
    }

    /** 31 condition orders: the first page lists 30, pulling up at its end lists the 31st; one tap on the date opens its filter. */
    @Test
    public void conditionOrderHistoryLoadsItsNextPageAndOpensTheDateFilter() throws Throwable {
        TradeUser.signUp("13800006601");
        for (int i = 0; i < 31; i++) {
            EntrustOrderRequest order = new EntrustOrderRequest();
            order.setMarket("hk");
            order.setSymbol("08801");
            order.setEntrustSide("B");
            order.setEntrustPrice(400);
            order.setEntrustQty(100);
            order.setConditionType("30");
            order.setTriggerPrice(400);
            // The loop index goes in as the call's first argument, so each call gets a different
            // value.
            await(TradeLoader.get().entrustConditionOrder(i, order));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoreActivity.Companion.launch(host, "hk", false);
        MoreActivity more = next(host, MoreActivity.class);
        Views.tap(more.getWindow().getDecorView(), more.getString(R.string.fun_condition_orders));
        AllOrderActivity screen = next(more, AllOrderActivity.class);
        RecyclerView rows = screen.findViewById(R.id.sio);
        // The first page holds 30 of the 31 orders.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 30);

        // Position 29 is the thirtieth row, the last one on the first page.
        rows.scrollToPosition(29);
        ShadowLooper.idleMainLooper();
        View pages = screen.findViewById(R.id.tcd);
        int h = pages.getHeight();
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y: down 10 px above the container's bottom, moves up to 60
        // px above it and then to 10 px from the top, and up there, giving an upward drag across
        // the container's height.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, h - 10}, {MotionEvent.ACTION_MOVE, h - 60}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
            // Every event uses the same timestamp and the container's horizontal middle.
            MotionEvent event = MotionEvent.obtain(now, now, e[0], pages.getWidth() / 2f, e[1], 0);
            pages.dispatchTouchEvent(event);
            // Events taken from obtain are recycled once dispatched.
            event.recycle();
        }
        waitFor(() -> rows.getAdapter().getItemCount() == 31);

        screen.findViewById(R.id.hfq).performClick();
        // The filter is known to be open when a window showing the trade time label appears.
        waitFor(() -> Screens.windowShowing(screen.getString(R.string.trade_time)) != null);
    }
}
