/*
 * Robolectric tests of the watch list's Recent tab for a signed-in user, against a stub server.
 * Each test places a market buy of 08802 through TradeUser and starts MainActivity. It then taps
 * "Recent" and waits for the RecentStockFragment page. The first test checks the traded stock's
 * name, code, price and change. The second long-presses its row, adds it to the group "Tech"
 * through the chooser, and checks the manager. Row lookup and long press come from WatchListTest's
 * helpers.
 */
package com.fentalor.stock.module.quote.optional;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.Pages;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.yx.basic.common.SingleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Recent tab job: the watch list's recent-trade tab lists the stocks the account traded, as the server has them; its group action. */
@RunWith(RobolectricTestRunner.class)
public class RecentStockFragmentTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void recentTabListsTheAccountsTrades() throws Throwable {
        SignedIn.user("13800001702", "246810");
        // An order the account placed elsewhere: only the server knows it.
        TradeUser.buyAtMarket("08802");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Views.tap(main.getWindow().getDecorView(), "Recent");
        View[] page = new View[1];
        // Pages.of can return null until the fragment is attached. The lambda stores the page in
        // the array and also waits for the row's name.
        assertTrue(Views.waitFor(() -> (page[0] = Pages.of(main.getSupportFragmentManager(), RecentStockFragment.class::isInstance)) != null
                && Views.shownText(page[0], "Pearl Logistics") != null));
        assertNotNull(Views.shownText(page[0], "08802"));
        // Its price and change come from the recent trades' quote watch.
        TextView price = (TextView) Views.shown(page[0], v -> v.getId() == R.id.tv_price);
        // The price appears only once the quote arrives, so the test polls for digits and dots
        // such as "12.34". The change must then read like "+1.25%".
        assertTrue(Views.waitFor(() -> price.getText().toString().matches("[0-9.]+")));
        assertTrue(((TextView) Views.shown(page[0], v -> v.getId() == R.id.tv_index)).getText().toString().matches("[+-]?[0-9.]+%"));
    }

    @Test
    public void recentRowGroupActionPutsTheStockInAGroup() throws Throwable {
        SignedIn.user("13800004203", "246810");
        TradeUser.buyAtMarket("08802");
        // Tech is expected to get id 10, the id checked after OK.
        SingleManager.getOptStockManager().addGroup("Tech");
        // The group reaches the server before MainActivity's start renews the session (see WatchListTest.groupsOfANewUser)
        assertTrue(Views.waitFor(() -> WatchListTest.serverGroups().size() > 1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Views.tap(main.getWindow().getDecorView(), "Recent");
        View[] page = new View[1];
        assertTrue(Views.waitFor(() -> (page[0] = Pages.of(main.getSupportFragmentManager(), RecentStockFragment.class::isInstance)) != null));
        // A rowId of -1 makes row climb to the RecyclerView's direct child, which longPress needs
        // because it reads the row's parent as the list.
        WatchListTest.longPress(WatchListTest.row(page[0], "Pearl Logistics", -1));
        Views.tapShown("Add to group");
        View chooser = Views.window("Choose groups");
        assertNotNull(Views.shownText(chooser, "Add group"));
        Views.tap(chooser, "Tech");
        // Tech was empty, so after its tap the chooser counts the one tapped stock.
        assertNotNull(Views.shownText(chooser, "1 stock(s)"));
        Views.tap(chooser, "OK");
        assertTrue(SingleManager.getOptStockManager().isExsitStockForGroup(10, "hk08802"));
        // This clears the user info set by SignedIn.user at the start, so the signed-in user is
        // not left for later tests.
        SingleManager.getUserInfo().clearUserInfo();
    }
}
