package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.module.quote.optional.views.OptStockMenu;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.google.gson.Gson;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.model.optstock.api.OptStockLoader;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch list job: two added stocks show with their price and change, on the watch-list tab and in
 * its landscape list; a fund row's page; the list-mode popup; the group chooser of a row's menu and of the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void addTwoStocks() {
        SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_ALL, Stock.newStock("hk", "08801", "Harbour Tech"));
        SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_ALL, Stock.newStock("us", "ACME", "Acme Corp"));
    }

    @Test
    public void rowsShowPriceAndChange() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        for (String name : new String[]{"Harbour Tech", "Acme Corp"}) {
            View row = row(root, name, R.id.cardview);
            assertTrue(name, Views.waitFor(() -> ((TextView) row.findViewById(R.id.tv_price)).getText().toString().matches("[0-9.]+")));
            assertTrue(row.findViewById(R.id.tv_price).isShown());
            assertTrue(((TextView) row.findViewById(R.id.tv_index)).getText().toString().matches("[+-]?[0-9.]+%"));
        }
        // The button under the list edits the watch list (a guest is asked to log in first).
        assertEquals("Edit watchlist", ((TextView) main.findViewById(R.id.login_button)).getText().toString());
    }

    @Test
    public void landscapeListShowsRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.getWindow().getDecorView(), "Harbour Tech", R.id.cardview);
        // The list menu's buttons: list mode, landscape, edit.
        OptStockMenu menu = (OptStockMenu) Views.shown(main.getWindow().getDecorView(), v -> v instanceof OptStockMenu);
        menu.getChildAt(menu.getChildCount() - 2).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        OptStockListLandActivity land = Robolectric.buildActivity(OptStockListLandActivity.class, opened.setClass(RuntimeEnvironment.getApplication(), OptStockListLandActivity.class)).setup().get();
        for (String name : new String[]{"Harbour Tech", "Acme Corp"}) {
            View line = row(land.getWindow().getDecorView(), name, -1);
            assertTrue(name, Views.waitFor(() -> Views.shown(line, v -> v instanceof TextView && ((TextView) v).getText().toString().matches("[+-]?[0-9.]+%")) != null));
        }
    }

    /** An over-the-counter fund's row opens the fund page by its upper-cased code, as the landscape list does. */
    @Test
    public void fundRowOpensTheFundPageByItsCode() {
        Stock fund = new Gson().fromJson("{\"market\":\"us\",\"code\":\"lu0000000001\",\"name\":\"Harbour Fund\",\"otcFund\":true}", Stock.class);
        SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_ALL, fund);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(main.getWindow().getDecorView(), "Harbour Fund", -1);
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The guest's watch list outlives the test: the fund leaves it.
        SingleManager.getOptStockManager().removeStock(OptStockManager.GROUP_ALL, fund);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(opened.getStringExtra(CommonWebViewActivity.KEY_URL), opened.getStringExtra(CommonWebViewActivity.KEY_URL).endsWith("/hqzx/market/fund.html#/detail/isin=LU0000000001"));
    }

    @Test
    public void rowMenuMovesAStockToTheTop() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(main.getWindow().getDecorView(), "Harbour Tech", -1);
        // A long press on the lower row opens its menu, whose first item moves it to the top.
        longPress(row);
        Views.tapShown("Move to top");
        assertTrue(Views.waitFor(() -> "Harbour Tech".equals(SingleManager.getOptStockManager().getStocks(0).get(0).getName())));
    }

    @Test
    public void modeButtonShowsTheModesAndItsPickChangesTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        row(root, "Harbour Tech", R.id.cardview);
        OptStockMenu menu = (OptStockMenu) Views.shown(root, v -> v instanceof OptStockMenu);
        menu.getChildAt(menu.getChildCount() - 3).performClick();
        View popup = Views.window("Chart");
        assertTrue(Views.shownText(popup, "Default").isSelected());
        Views.tap(popup, "Chart");
        assertTrue(Views.waitFor(() -> Views.shown(root, v -> v.getId() == R.id.layout_trend) != null));
    }

    @Test
    public void rowGroupItemListsTheGroupsAddsOneAndMovesTheStock() throws Throwable {
        OptStockManager manager = groupsOfANewUser("13800004201");
        int tech = 10, growth = 12;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        longPress(row(main.getWindow().getDecorView(), "Harbour Tech", -1));
        Views.tapShown("Add to group");
        View chooser = Views.window("Choose groups");
        assertTrue(Views.shownText(chooser, "Tech").isSelected());
        assertNotNull(Views.shownText(chooser, "2 stock(s)"));
        assertNotNull(Views.shownText(chooser, "0 stock(s)"));
        // The "Add group" row names a group, which the chooser then lists.
        Views.tap(chooser, "Add group");
        View naming = Views.window("Add group");
        Views.type(naming, R.id.et_input, "Growth");
        Views.tap(naming, R.id.tv_confirm);
        Views.tap(chooser, "Growth");
        Views.tap(chooser, "Tech");
        assertNotNull(Views.shownText(chooser, "1 stock(s)"));
        Views.tap(chooser, "OK");
        assertTrue(manager.isExsitStockForGroup(growth, "hk08801"));
        assertFalse(manager.isExsitStockForGroup(tech, "hk08801"));
        assertTrue(manager.isExsitStockForGroup(tech, "usACME"));
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void editScreenMovesTheChosenStocksToAGroup() throws Throwable {
        OptStockManager manager = groupsOfANewUser("13800004202");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.getWindow().getDecorView(), "Harbour Tech", -1);
        OptStockMenu menu = (OptStockMenu) Views.shown(main.getWindow().getDecorView(), v -> v instanceof OptStockMenu);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        View edit = Views.next(OptStockEditActivity.class).getWindow().getDecorView();
        Views.tap(edit, R.id.tv_all);
        Views.tap(edit, R.id.tv_update_group);
        View chooser = Views.window("Choose groups");
        // Tech holds both stocks: it stays chosen (locked); Energy takes them.
        Views.tap(chooser, "Tech");
        Views.tap(chooser, "Energy");
        assertTrue(Views.shownText(chooser, "Tech").isSelected());
        assertNull(Views.shownText(chooser, "0 stock(s)"));
        Views.tap(chooser, "OK");
        assertTrue(manager.isExsitStockForGroup(11, "hk08801") && manager.isExsitStockForGroup(11, "usACME"));
        assertTrue(manager.isExsitStockForGroup(10, "hk08801"));
        SingleManager.getUserInfo().clearUserInfo();
    }

    @Test
    public void editScreenAddToGroupLeavesTheServersGroupsAsThePhones() throws Throwable {
        OptStockManager manager = groupsOfANewUser("13800004205");
        manager.addGroup("Growth");
        manager.addStock(OptStockManager.GROUP_ALL, Stock.newStock("hk", "08802", "Pearl Logistics"));
        assertTrue(Views.waitFor(() -> lists(serverGroups()).equals(lists(manager.getGroupList()))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.getWindow().getDecorView(), "Pearl Logistics", -1);
        OptStockMenu menu = (OptStockMenu) Views.shown(main.getWindow().getDecorView(), v -> v instanceof OptStockMenu);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        View edit = Views.next(OptStockEditActivity.class).getWindow().getDecorView();
        Views.tap(edit, R.id.tv_all);
        Views.tap(edit, R.id.tv_update_group);
        View chooser = Views.window("Choose groups");
        Views.tap(chooser, "Energy");
        Views.tap(chooser, "Growth");
        int requests = StubServer.requests("optstock/groups");
        // OK makes six changes (three stocks, two groups). The main thread, held after them, takes no answer: only the
        // first upload goes out, each next one waits for the answer to the one before.
        Views.shownText(chooser, "OK").performClick();
        for (int i = 0; i < 50 && manager.getStocks(12).size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        long end = System.currentTimeMillis() + 10_000;
        while (StubServer.requests("optstock/groups") == requests && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(500);
        assertEquals("uploads out before the first one's answer", requests + 1, StubServer.requests("optstock/groups"));
        // The six uploads, one after another: the server keeps the last, the phone's list.
        assertTrue(Views.waitFor(() -> StubServer.requests("optstock/groups") >= requests + 6));
        assertTrue(manager.getStocks(11).size() == 3 && manager.getStocks(12).size() == 3);
        assertEquals(lists(manager.getGroupList()), lists(serverGroups()));
        SingleManager.getUserInfo().clearUserInfo();
    }

    /** A new user's watch list: the two stocks in All and in Tech (group 10), and an empty Energy (11). */
    private static OptStockManager groupsOfANewUser(String phone) throws Throwable {
        SignedIn.user(phone, null);
        OptStockManager manager = SingleManager.getOptStockManager();
        manager.addGroup("Tech");
        manager.addGroup("Energy");
        for (Stock stock : new Stock[]{Stock.newStock("hk", "08801", "Harbour Tech"), Stock.newStock("us", "ACME", "Acme Corp")}) {
            manager.addStock(OptStockManager.GROUP_ALL, stock);
            manager.addStock(10, stock);
        }
        // The list reaches the server (its last upload) before MainActivity starts: its fresh start renews the
        // session, so an upload still on its way is refused and the renewal's login fetch brings the server's list back
        assertTrue(Views.waitFor(() -> lists(serverGroups()).equals(lists(manager.getGroupList()))));
        return manager;
    }

    /** Each group's id and its stocks' ids, in order. */
    private static List<String> lists(List<OptGroup> groups) {
        List<String> lists = new ArrayList<>();
        for (OptGroup group : groups) {
            StringBuilder list = new StringBuilder().append(group.getId()).append(':');
            for (Stock stock : group.getStocks()) {
                list.append(' ').append(stock.getId());
            }
            lists.add(list.toString());
        }
        return lists;
    }

    static List<OptGroup> serverGroups() {
        try {
            return await(new OptStockLoader().getGroups()).getData();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Holds a finger on the list row until its long press fires. */
    static void longPress(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    /** The shown row (the ancestor of that id, or the list row) that names the stock, waiting for it. */
    static View row(View root, String name, int rowId) {
        View[] found = new View[1];
        Views.waitFor(() -> (found[0] = Views.shownText(root, name)) != null);
        assertNotNull("no row for " + name, found[0]);
        View row = found[0];
        while (row.getParent() instanceof View && (rowId == -1 ? !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView) : row.getId() != rowId)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
