package app.stockui;

import android.app.AlertDialog;

import com.fentalor.stock.R;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user choose which of their own watch-list groups (id 10 and up) hold one or more
 * stocks. Checked groups get the stocks, unchecked ones lose them.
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

    /** Shows the groups for the stocks, currently in group currentGroupId (checked at first). */
    public void show(List<Stock> stocks, int currentGroupId) {
        if (stocks == null || stocks.isEmpty() || activity.isFinishing()) {
            return;
        }
        OptStockManager manager = SingleManager.getOptStockManager();
        List<OptGroup> groups = new ArrayList<>();
        for (OptGroup group : manager.getGroupList()) {
            if (group.getId() >= FIRST_CUSTOM_GROUP) {
                groups.add(group);
            }
        }
        String[] names = new String[groups.size()];
        boolean[] checked = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            OptGroup group = groups.get(i);
            names[i] = group.getName();
            boolean inAll = true;
            for (Stock stock : stocks) {
                inAll &= manager.isExsitStockForGroup(group.getId(), stock.getId());
            }
            checked[i] = inAll || group.getId() == currentGroupId;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.opt_group_select_title)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> apply(stocks, groups, checked))
                .show();
    }

    private void apply(List<Stock> stocks, List<OptGroup> groups, boolean[] checked) {
        OptStockManager manager = SingleManager.getOptStockManager();
        for (Stock stock : stocks) {
            for (int i = 0; i < groups.size(); i++) {
                int groupId = groups.get(i).getId();
                boolean inGroup = manager.isExsitStockForGroup(groupId, stock.getId());
                if (checked[i] && !inGroup) {
                    manager.addStock(groupId, stock);
                } else if (!checked[i] && inGroup) {
                    manager.removeStock(groupId, stock);
                }
            }
            if (callback != null) {
                callback.onGroupsChanged(stock);
            }
        }
    }
}
