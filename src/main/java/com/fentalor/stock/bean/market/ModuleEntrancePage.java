/*
 * Wraps a list of entrance items. A null list becomes an empty one so callers can loop over it
 * without a null check; a given list is kept as it is, not copied.
 */
package com.fentalor.stock.bean.market;

import java.util.ArrayList;
import java.util.List;

/** A market page's grid of shortcut entrances. */
public class ModuleEntrancePage {
    private final List<ModuleEntranceItem> entranceItemList;

    public ModuleEntrancePage(List<ModuleEntranceItem> entranceItemList) {
        this.entranceItemList = entranceItemList != null ? entranceItemList : new ArrayList<>();
    }

    public List<ModuleEntranceItem> getEntranceItemList() {
        return entranceItemList;
    }
}
