package app.stockui;

import android.view.View;

import com.fentalor.stock.R;
import com.google.android.material.snackbar.Snackbar;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.quote.domainmodel.model.Stock;

/**
 * After a stock is added to the watch list, shows a short tip naming the group it went to, with
 * an action to choose its groups.
 */
public class OptStockHelper {

    private RxAppCompatActivity activity;
    private final GroupSelectDialog groupDialog;
    private Snackbar tip;

    public OptStockHelper(RxAppCompatActivity activity, GroupSelectDialog.Callback callback) {
        this.activity = activity;
        this.groupDialog = new GroupSelectDialog(activity, callback);
    }

    /** Shows the "added to groupName" tip for the stock. */
    public void showAddedTip(String groupName, Stock stock) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissTip();
        View root = activity.findViewById(android.R.id.content);
        tip = Snackbar.make(root, activity.getString(R.string.opt_stock_added_to, groupName), Snackbar.LENGTH_LONG)
                .setAction(R.string.opt_stock_choose_group, v -> groupDialog.show(stock));
        tip.show();
    }

    public void showAdd(String groupName, Stock stock) {
        showAddedTip(groupName, stock);
    }

    public void onStockAdded(String groupName, Stock stock) {
        showAddedTip(groupName, stock);
    }

    public void dismissTip() {
        if (tip != null) {
            tip.dismiss();
            tip = null;
        }
    }

    /** The watch list changed elsewhere (a stock was removed): a shown tip no longer applies. */
    public void notifyChanged() {
        dismissTip();
    }

    /** Drops the tip and the screen; called when the screen goes. */
    public void release() {
        dismissTip();
        activity = null;
    }
}
