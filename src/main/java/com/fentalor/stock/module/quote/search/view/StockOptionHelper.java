/*
 * Lists the stocks recognised in a picture, one row per stock with a check box, and adds the
 * checked ones to the watch list. setData inflates a row per bean that yields a Stock and keeps
 * its check box and Stock at the same index in two parallel lists. A row starts checked only when
 * its stock is not already watched. The add button walks both lists by index and adds the checked
 * stocks that are still unwatched to the all group, then toasts the result.
 */
package com.fentalor.stock.module.quote.search.view;

import com.yx.basic.model.optstock.OptStockManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.PhotoToStockResponse;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stocks recognised in a picture, each with a check box (all checked at first); the button
 * adds the checked ones to the watch list.
 */
public class StockOptionHelper extends ActionCallback {

    private final LinearLayout list;
    /**
     * checks.get(i) belongs to stocks.get(i); setData adds to both together so the indexes stay
     * paired.
     */
    private final List<CheckBox> checks = new ArrayList<>();
    private final List<Stock> stocks = new ArrayList<>();

    public StockOptionHelper(ViewGroup parent) {
        super(parent, R.layout.view_photo_result);
        list = view.findViewById(R.id.ll_stocks);
        view.findViewById(R.id.tv_add_selected).setOnClickListener(v -> addChecked());
    }

    /**
     * Clears rows and both lists before refilling, so a second call replaces the first result
     * rather than appending; null data leaves the list empty.
     */
    public void setData(List<PhotoToStockResponse.ArrListBean> data) {
        list.removeAllViews();
        checks.clear();
        stocks.clear();
        if (data == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (PhotoToStockResponse.ArrListBean bean : data) {
            Stock stock = Stock.newStock(bean.market, bean.code, bean.name);
            // Beans that Stock.newStock cannot turn into a Stock are skipped, with no row and no
            // entry in either list.
            if (stock == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_photo_stock, list, false);
            ((TextView) row.findViewById(R.id.tv_stock_name)).setText(bean.name);
            ((TextView) row.findViewById(R.id.tv_stock_code)).setText(bean.code);
            CheckBox check = row.findViewById(R.id.cb_select);
            check.setChecked(!SingleManager.getOptStockManager().isOptStock(stock));
            // Tapping anywhere on the row toggles its box, not only the box itself.
            row.setOnClickListener(v -> check.toggle());
            list.addView(row);
            checks.add(check);
            stocks.add(stock);
        }
    }

    /**
     * The watch list is checked again at tap time, so a stock added elsewhere since setData is not
     * added twice. If nothing new was added, for example when every checked stock is already
     * watched, the toast asks the user to choose a stock instead of reporting success.
     */
    private void addChecked() {
        int added = 0;
        for (int i = 0; i < stocks.size(); i++) {
            if (checks.get(i).isChecked() && !SingleManager.getOptStockManager().isOptStock(stocks.get(i))) {
                SingleManager.getOptStockManager().addStock(OptStockManager.GROUP_ALL, stocks.get(i));
                added++;
            }
        }
        Toast.makeText(parent.getContext(), added > 0 ? R.string.tip_add_success : R.string.pls_choice_one_stock_or_index,
                Toast.LENGTH_SHORT).show();
    }
}
