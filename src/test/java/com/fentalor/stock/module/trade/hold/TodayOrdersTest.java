/*
 * Places orders through the order form, then opens the trade tab's today-orders page and works on
 * its rows. The tab label and the list's status groups carry counts, and a row opened by a tap
 * offers quick price steps and a cancel. row climbs from a text to the RecyclerView's direct
 * child, so a step is tapped on the right order when several are listed.
 */
package com.fentalor.stock.module.trade.hold;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.trade.BaseTradeOrderFragment;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.yx.quote.domainmodel.model.Stock;

import stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.fentalor.stock.testing.TradeUser.order;
import static com.fentalor.stock.testing.TradeUser.orders;
import static com.fentalor.stock.testing.Views.tap;
import static com.fentalor.stock.testing.TradeUser.viewOf;
import static com.fentalor.stock.testing.TradeUser.waitFor;

/** Today's orders job: a buy that fills and a sell that waits, both listed on the trade tab, a quick price step given up there reloads the list, the waiting one cancelled there. */
@RunWith(RobolectricTestRunner.class)
public class TodayOrdersTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void buyAndSellThenCancelTheWaitingOne() throws Throwable {
        TradeUser.signUp("13800000181");
        BaseTradeOrderFragment form = TradeUser.openOrderForm(Stock.newStock("hk", "08801"));
        // Waits until this one buy reads Filled before the sell is placed.
        order(form, "999", "100", null);
        waitFor(() -> orders().size() == 1 && "Filled".equals(orders().get(0).statusName));
        // The fourth argument is the side button clicked for this order, here sell.
        order(form, "999", "100", form.getTradeOrderBinding().btnSell);
        waitFor(() -> orders().size() == 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        // The label is matched with the counts it shows once both orders exist.
        tap(main.getWindow().getDecorView(), main.getString(R.string.today_order) + "(1/2)");
        waitFor(() -> viewOf(main.getSupportFragmentManager(), AccountListTodayOrderFragment.class) != null);
        View list = viewOf(main.getSupportFragmentManager(), AccountListTodayOrderFragment.class);
        waitFor(() -> Views.shownText(list, "Pending(1)") != null && Views.shownText(list, "Filled(1)") != null);
        tap(list, "Harbour Tech");
        assertNotNull(Views.<ImageView>shownId(list, R.id.iv_quick_sub).getDrawable());
        assertNotNull(Views.<ImageView>shownId(list, R.id.iv_quick_add).getDrawable());
        // Records how often the assets query has reached the stub server, so the reload after the
        // quick step can be seen as a higher count.
        int loads = StubServer.requests("query-assets");
        Views.<View>shownId(list, R.id.iv_quick_add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Cancels the quick order's dialog; the list is then expected to reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> StubServer.requests("query-assets") > loads);
        Views.<View>shownId(list, R.id.tv_cancel).performClick();
        // The confirm dialog is found by its message text before its revoke button is tapped.
        waitFor(() -> Views.dialogSaying(main.getString(R.string.tip_sure_revoke_order)) != null);
        tap(Views.dialogSaying(main.getString(R.string.tip_sure_revoke_order)).getWindow().getDecorView(), main.getString(R.string.confirm_revoke));
        // Only the sell was waiting, so it is the order expected to end up Cancelled.
        waitFor(() -> orders().stream().anyMatch(o -> "S".equals(o.entrustSide) && "Cancelled".equals(o.statusName)));
    }

    /** An HK order's quick price steps follow its stock's spread table: 305 up to 305.2, 300 down to 299.8. */
    @Test
    @Config(qualifiers = "h1600dp") // both rows shown
    public void quickPriceStepsFollowTheSpreadTable() throws Throwable {
        TradeUser.signUp("13800000182");
        BaseTradeOrderFragment form = TradeUser.openOrderForm(Stock.newStock("hk", "08801"));
        order(form, "305", "100", null);
        order(form, "300", "100", null);
        waitFor(() -> orders().size() == 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_trade).performClick();
        tap(main.getWindow().getDecorView(), main.getString(R.string.today_order) + "(");
        waitFor(() -> viewOf(main.getSupportFragmentManager(), AccountListTodayOrderFragment.class) != null);
        View list = viewOf(main.getSupportFragmentManager(), AccountListTodayOrderFragment.class);
        // The row is found through its price text, so each step lands on the intended order.
        Views.<View>shownId(row(list, "305"), R.id.iv_quick_add).performClick();
        waitFor(() -> Views.shownText(list, "305.2") != null);
        waitFor(() -> Views.dialogWith(R.id.tv_price_message) != null); // the quick order's confirm
        // The quick order's confirm is cancelled so the next step starts without a dialog open.
        Views.tap(Views.dialogWith(R.id.tv_price_message).getWindow().getDecorView(), R.id.tv_cancel);
        Views.<View>shownId(row(list, "300"), R.id.iv_quick_sub).performClick();
        waitFor(() -> Views.shownText(list, "299.8") != null);
        assertNull("the first row stepped once", Views.shownText(list, "305."));
    }

    /** The order row (the list's child) that shows the words. */
    private static View row(View list, String text) {
        waitFor(() -> Views.shownText(list, text) != null);
        View row = Views.shownText(list, text);
        // Climbs until the parent is the RecyclerView, which makes the returned view one list
        // item.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
