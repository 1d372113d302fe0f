/*
 * Exercises OptStockManager, the watch list, with a fresh manager or the shared one from
 * SingleManager. The first two tests work locally: stocks appear in the market groups by their
 * market, removal from the all-stocks group reaches every group, custom groups stop at a limit,
 * and emptying a market group's list drops its stock from the user's groups too. The last two sign
 * in with SignedIn and compare the manager's list with the server's, read by serverIds, after a
 * login on a phone with no saved groups, once while the group fetch is pending and once after it
 * failed offline.
 */
package com.yx.basic.model.optstock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.Views;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.optstock.api.OptStockLoader;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.fentalor.stock.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch-list job: groups of the user's, market groups, removal from every group, the group limit; the list kept at login and after a failed fetch. */
@RunWith(RobolectricTestRunner.class)
public class OptStockManagerTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void stocksShowInTheirGroupsAndCustomGroupsStopAtTheLimit() {
        // getNewGroupId is read before addGroup, so tech is taken as the id the next added group
        // receives.
        OptStockManager manager = new OptStockManager();
        int tech = manager.getNewGroupId();
        manager.addGroup("Tech");
        Stock hk = new Stock("hk", "08801");
        Stock us = new Stock("us", "ACME");
        manager.addStock(tech, hk);
        manager.addStock(OptStockManager.GROUP_ALL, us);

        assertEquals(2, manager.getStockCount(OptStockManager.GROUP_ALL));
        assertEquals(1, manager.getStockCount(tech));
        // The market groups are filled by each stock's market: hk, added only to Tech, still
        // counts in GROUP_HK, and us counts in GROUP_US but not GROUP_HK.
        assertTrue(manager.isExsitStockForGroup(OptStockManager.GROUP_HK, hk.getId()));
        assertFalse(manager.isExsitStockForGroup(OptStockManager.GROUP_HK, us.getId()));
        assertTrue(manager.isExsitStockForGroup(OptStockManager.GROUP_US, us.getId()));

        // Removing from GROUP_ALL takes the stock out of Tech as well, so Tech's count drops from
        // 1 to 0.
        manager.removeStock(OptStockManager.GROUP_ALL, hk);
        assertEquals(0, manager.getStockCount(tech));
        assertFalse(manager.isOptStock(hk));

        // With Tech and g1 to g9, ten custom groups were added; at that point getNewGroupId gives
        // -1 and one more addGroup leaves the list's size as it was.
        for (int i = 1; i < 10; i++) {
            manager.addGroup("g" + i);
        }
        assertEquals(-1, manager.getNewGroupId());
        int before = manager.getGroupList().size();
        manager.addGroup("one too many");
        assertEquals(before, manager.getGroupList().size());
    }

    @Test
    public void aStockLeftOutOfGroupZerosNewListLeavesTheUsersGroupsToo() {
        SharedPrefsUtils.getTools().remove("KEY_OPT_STOCK_GROUPS_guest"); // the guest's groups a test before left
        OptStockManager manager = new OptStockManager();
        int tech = manager.getNewGroupId();
        manager.addGroup("Tech");
        Stock hk = new Stock("hk", "08801");
        Stock us = new Stock("us", "ACME");
        manager.addStock(tech, hk);
        manager.addStock(tech, us);

        // The HK tab's list saved without its one stock (a deletion through resetStocks).
        manager.resetStocks(OptStockManager.GROUP_HK, new ArrayList<>());
        // A stock id is market plus symbol, so us with ACME reads "usACME"; hk is gone from Tech
        // and every other group.
        assertFalse(manager.isOptStock(hk));
        assertEquals(List.of("usACME"), ids(manager.getStocks(tech)));
    }

    @Test
    public void aStockAddedWhileTheLoginFetchesTheGroupsJoinsTheSavedList() throws Throwable {
        // The shared manager is used because the login flow updates that instance.
        OptStockManager manager = SingleManager.getOptStockManager();
        SignedIn.user("13800003401", null);
        manager.addStock(OptStockManager.GROUP_ALL, new Stock("hk", "08801"));
        manager.addStock(OptStockManager.GROUP_ALL, new Stock("us", "ACME"));
        // Waits until both adds reached the server's all-stocks group, so the second login starts
        // with a two-stock server list.
        assertTrue(Views.waitFor(() -> serverIds().size() == 2));
        // A second phone (no list of the user's kept) logs in and adds a stock before the groups arrive.
        SharedPrefsUtils.getTools().remove("KEY_OPT_STOCK_GROUPS_" + SingleManager.getUserInfo().getUuid());
        SignedIn.again("13800003401");
        // This add happens before the login's group fetch returns, which is the case under test.
        manager.addStock(OptStockManager.GROUP_ALL, new Stock("hk", "08802"));
        List<String> all = List.of("hk08801", "usACME", "hk08802");
        // The three ids must end up both locally and on the server, so neither the fetched list
        // nor the new stock may replace the other.
        assertTrue(Views.waitFor(() -> ids(manager.getStocks(OptStockManager.GROUP_ALL)).containsAll(all) && serverIds().containsAll(all)));
        SingleManager.getUserInfo().clearUserInfo(); // the next test's manager starts as a guest's
    }

    @Test
    public void aChangeAfterAFailedFetchLeavesTheServersListAndJoinsItOnTheNextFetch() throws Throwable {
        OptStockManager manager = SingleManager.getOptStockManager();
        SignedIn.user("13800004204", null);
        manager.addStock(OptStockManager.GROUP_ALL, new Stock("hk", "08801"));
        assertTrue(Views.waitFor(() -> serverIds().equals(List.of("hk08801"))));
        // A second phone logs in offline: its fetch of the groups fails. Back online, a stock is added.
        SharedPrefsUtils.getTools().remove("KEY_OPT_STOCK_GROUPS_" + SingleManager.getUserInfo().getUuid());
        LoginResponse session = SignedIn.session("13800004204");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the login's group fetch fails.
        shadowOf(network).setActiveNetworkInfo(null);
        SingleManager.getUserManager().login(session);
        long failed = System.currentTimeMillis() + 2000; // the offline fetch fails at once; its error reaches the looper meanwhile
        // The condition only turns true when the time is up, so the result is ignored; the loop
        // just runs the main looper for two seconds.
        Views.waitFor(() -> System.currentTimeMillis() > failed);
        shadowOf(network).setActiveNetworkInfo(online);
        manager.addStock(OptStockManager.GROUP_ALL, new Stock("hk", "08802"));
        // Right after the failed fetch the added stock is not on the server yet.
        assertEquals(List.of("hk08801"), serverIds());
        // The next fetch (the next login) takes the server's list with the change.
        SignedIn.again("13800004204");
        List<String> both = List.of("hk08801", "hk08802");
        assertTrue(Views.waitFor(() -> ids(manager.getStocks(OptStockManager.GROUP_ALL)).containsAll(both) && serverIds().containsAll(both)));
        SingleManager.getUserInfo().clearUserInfo();
    }

    /**
     * Reads the server's groups with a new OptStockLoader and returns the ids in GROUP_ALL, or an
     * empty list when that group is missing; any failure is rethrown as an AssertionError so
     * waitFor lambdas, which cannot throw checked errors, can call it.
     */
    private static List<String> serverIds() {
        try {
            for (OptGroup group : await(new OptStockLoader().getGroups()).getData()) {
                if (group.getId() == OptStockManager.GROUP_ALL) {
                    return ids(group.getStocks());
                }
            }
            return List.of();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps the order of stocks, so callers can compare with equals.
     */
    private static List<String> ids(List<Stock> stocks) {
        List<String> ids = new ArrayList<>();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        return ids;
    }
}
