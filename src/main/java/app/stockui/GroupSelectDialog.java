package app.stockui;

import android.app.AlertDialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockGroupDialogAdapter;
import com.fentalor.stock.utils.tip.Tip;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Lets the user choose which of their own watch-list groups (id 10 and up) hold one or more
 * stocks, listed with their counts and an "Add group" row; chosen groups get the stocks.
 */
public class GroupSelectDialog {

    /** Told of each stock whose groups were changed. */
    public interface Callback {
        void onGroupsChanged(Stock stock);
    }

    private static final int FIRST_CUSTOM_GROUP = 10;

    private final RxAppCompatActivity activity;
    private final Callback callback;

    public GroupSelectDialog(RxAppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Shows the groups for one stock. */
    public void show(Stock stock) {
        if (stock != null) {
            show(Collections.singletonList(stock), OptStockManager.GROUP_ALL);
        }
    }

    /** Sets the stock the dialog is for and shows it. */
    public void setStock(Stock stock) {
        show(stock);
    }

    /**
     * Shows the groups for the stocks through OptStockGroupDialogAdapter: one stock may leave the
     * groups that hold it, several join groups (those holding them all are locked). currentGroupId
     * (the stocks' group) holds them already, so it starts chosen.
     */
    public void show(List<Stock> stocks, int currentGroupId) {
        if (stocks == null || stocks.isEmpty() || activity.isFinishing()) {
            return;
        }
        OptStockGroupDialogAdapter[] adapter = new OptStockGroupDialogAdapter[1];
        OptStockGroupDialogAdapter.OnAddGroupListener onAdd = () -> addGroup(adapter[0]);
        adapter[0] = stocks.size() == 1 ? new OptStockGroupDialogAdapter(activity, stocks.get(0), onAdd)
                : new OptStockGroupDialogAdapter(activity, new ArrayList<>(stocks), true, onAdd);
        adapter[0].setGroups(customGroups());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter[0]);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.opt_group_select_title)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> apply(stocks, adapter[0].getSelectedGroupIds()))
                .show();
    }

    private static ArrayList<OptGroup> customGroups() {
        ArrayList<OptGroup> groups = new ArrayList<>();
        for (OptGroup group : SingleManager.getOptStockManager().getGroupList()) {
            if (group.getId() >= FIRST_CUSTOM_GROUP) {
                groups.add(group);
            }
        }
        return groups;
    }

    /** The adapter's "Add group" row: names a group, adds it and lists it. */
    private void addGroup(OptStockGroupDialogAdapter adapter) {
        if (SingleManager.getOptStockManager().getNewGroupId() == -1) {
            Tip.showToastRes(R.string.tips_group_count_max);
            return;
        }
        String hint = activity.getString(R.string.add_stock_group_hint);
        Tip.showFullStyledDialog(activity, activity.getString(R.string.add_group), null, hint, null, 12, name -> {
            SingleManager.getOptStockManager().addGroup(name);
            adapter.setGroups(customGroups());
            return Unit.INSTANCE;
        }, null, null, true, hint);
    }

    /** Chosen groups get the stocks; an unchosen group loses them only for one stock (several only join). */
    private void apply(List<Stock> stocks, List<?> selectedIds) {
        OptStockManager manager = SingleManager.getOptStockManager();
        for (Stock stock : stocks) {
            for (OptGroup group : customGroups()) {
                int groupId = group.getId();
                boolean chosen = selectedIds.contains("" + groupId);
                boolean inGroup = manager.isExsitStockForGroup(groupId, stock.getId());
                if (chosen && !inGroup) {
                    manager.addStock(groupId, stock);
                } else if (!chosen && inGroup && stocks.size() == 1) {
                    manager.removeStock(groupId, stock);
                }
            }
            if (callback != null) {
                callback.onGroupsChanged(stock);
            }
        }
    }
}
