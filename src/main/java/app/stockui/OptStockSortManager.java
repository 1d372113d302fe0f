package app.stockui;

import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.event.OptListModeChangeEvent;

/**
 * The watch list's sort (field, order, type) and display mode, kept in the preferences and shared
 * by every group's list: a sort chosen in one list is applied to the others.
 */
public final class OptStockSortManager {

    /** A list told of a sort chosen elsewhere. */
    public interface SortChangeListener {
        void onSortChanged(int field, int order, int type);

        /** The list mode (see setListMode) changed; lists hear of it through OptListModeChangeEvent. */
        default void onListModeChanged(int mode) {
        }
    }

    private static final String KEY_SORT_FIELD = "KEY_OPT_SORT_FIELD";
    private static final String KEY_SORT_ORDER = "KEY_OPT_SORT_ORDER";
    private static final String KEY_SORT_TYPE = "KEY_OPT_SORT_TYPE";
    /** The key OptListAction reads the list mode from. */
    private static final String KEY_LIST_MODE = "KEY_OPT_LIST_MODE";

    private static final OptStockSortManager INSTANCE = new OptStockSortManager();

    private final List<SortChangeListener> listeners = new CopyOnWriteArrayList<>();

    private OptStockSortManager() {
    }

    public static OptStockSortManager getInstance() {
        return INSTANCE;
    }

    public int getSavedSortField() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SORT_FIELD, 0);
    }

    public int getSavedSortOrder() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SORT_ORDER, 0);
    }

    public int getSavedSortType() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SORT_TYPE, 0);
    }

    public void addListener(SortChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SortChangeListener listener) {
        listeners.remove(listener);
    }

    /** Stores the sort and applies it to every list. */
    public void saveSort(int field, int order, int type) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SORT_FIELD, field);
        SharedPrefsUtils.getTools().saveInteger(KEY_SORT_ORDER, order);
        SharedPrefsUtils.getTools().saveInteger(KEY_SORT_TYPE, type);
        for (SortChangeListener listener : listeners) {
            listener.onSortChanged(field, order, type);
        }
    }

    /** Stores the list mode (0 plain, 1 with trend, 2 with icon). */
    public void setListMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_LIST_MODE, mode);
    }

    /** Stores the list mode and tells the lists to show it. */
    public void setDisplayMode(int mode) {
        setListMode(mode);
        SingleManager.getRxBus().post(new OptListModeChangeEvent(mode));
    }

    /** Saves the groups in their current order. */
    public void sync() {
        SingleManager.getOptStockManager().sortGroups(SingleManager.getOptStockManager().getGroupList());
    }

    /** Watches the watch list's quotes again, from scratch. */
    public void refresh() {
        SingleManager.getOptStockManager().startOptQuote(true);
    }
}
