package com.yx.basic.model.optstock;

import com.yx.quote.domainmodel.model.Stock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Watch-list job: groups of the user's, market groups, removal from every group, the group limit. */
@RunWith(RobolectricTestRunner.class)
public class OptStockManagerTest {

    @Test
    public void stocksShowInTheirGroupsAndCustomGroupsStopAtTheLimit() {
        OptStockManager manager = new OptStockManager();
        int tech = manager.getNewGroupId();
        manager.addGroup("Tech");
        Stock hk = new Stock("hk", "08801");
        Stock us = new Stock("us", "ACME");
        manager.addStock(tech, hk);
        manager.addStock(OptStockManager.GROUP_ALL, us);

        assertEquals(2, manager.getStockCount(OptStockManager.GROUP_ALL));
        assertEquals(1, manager.getStockCount(tech));
        assertTrue(manager.isExsitStockForGroup(OptStockManager.GROUP_HK, hk.getId()));
        assertFalse(manager.isExsitStockForGroup(OptStockManager.GROUP_HK, us.getId()));
        assertTrue(manager.isExsitStockForGroup(OptStockManager.GROUP_US, us.getId()));

        manager.removeStock(OptStockManager.GROUP_ALL, hk);
        assertEquals(0, manager.getStockCount(tech));
        assertFalse(manager.isOptStock(hk));

        for (int i = 1; i < 10; i++) {
            manager.addGroup("g" + i);
        }
        assertEquals(-1, manager.getNewGroupId());
        int before = manager.getGroupList().size();
        manager.addGroup("one too many");
        assertEquals(before, manager.getGroupList().size());
    }
}
