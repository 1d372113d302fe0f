/*
 * Shows a titled block of stock chips inflated from view_stock_flow, with a more button and a
 * clear button. resetStocks copies the given list and render rebuilds the chips, showing at most
 * six while folded and all of them when unfolded. The whole block hides itself when there are no
 * stocks, and the more button appears only when there are more than six. The caller wires moreV to
 * foldFlow and clearV to its own clearing, and receives chip taps through CallBack.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled block of stock chips (search history or popular searches). Folded, it shows the
 * first few stocks only; the more button toggles it, the clear button is the caller's.
 */
public class StockFlowLayout extends LinearLayout {

    public interface CallBack {
        void onStockClick(Stock stock);
    }

    /**
     * A list of exactly six stocks never shows the more button, because folding would hide
     * nothing.
     */
    private static final int FOLDED_COUNT = 6;

    private final TextView titleView;
    private final View moreV;
    private final View clearV;
    private final FlowLayout flow;
    private final List<Stock> stocks = new ArrayList<>();
    private CallBack callBack;
    /**
     * Starts folded; foldFlow is the only place that changes it.
     */
    private boolean fold = true;

    public StockFlowLayout(Context context) {
        this(context, null);
    }

    public StockFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_stock_flow, this, true);
        titleView = findViewById(R.id.tv_flow_title);
        moreV = findViewById(R.id.iv_flow_more);
        clearV = findViewById(R.id.iv_flow_clear);
        flow = findViewById(R.id.flow_stocks);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public View getMoreV() {
        return moreV;
    }

    public View getClearV() {
        return clearV;
    }

    public void showClear(boolean show) {
        clearV.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isFold() {
        return fold;
    }

    /**
     * Selected state on moreV marks the unfolded state, so its drawable can flip. Chips are
     * rebuilt at once.
     */
    public void foldFlow(boolean fold) {
        this.fold = fold;
        moreV.setSelected(!fold);
        render();
    }

    /**
     * Every element must be a Stock, or the cast throws; a null list empties the block and hides
     * it.
     */
    public void resetStocks(List<?> list) {
        stocks.clear();
        if (list != null) {
            for (Object item : list) {
                stocks.add((Stock) item);
            }
        }
        render();
    }

    private void render() {
        flow.removeAllViews();
        // With ten stocks, folded gives a count of 6 and the more button shows; unfolded gives 10.
        // With four stocks, the count is 4 either way and more is hidden.
        int count = fold ? Math.min(FOLDED_COUNT, stocks.size()) : stocks.size();
        moreV.setVisibility(stocks.size() > FOLDED_COUNT ? VISIBLE : GONE);
        // Visibility is set on this whole layout, so an empty history hides its title and buttons
        // too.
        setVisibility(stocks.isEmpty() ? GONE : VISIBLE);
        int pad = UIUtil.dip2px(8f);
        for (int i = 0; i < count; i++) {
            Stock stock = stocks.get(i);
            TextView chip = new TextView(getContext());
            // Falls back to the code when the name is null or empty, so a chip is never blank when
            // the code is set.
            chip.setText(stock.getName() == null || stock.getName().isEmpty() ? stock.getCode() : stock.getName());
            chip.setSingleLine();
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setBackgroundResource(R.drawable.bg_search_chip);
            // Each lambda captures its own stock, so a tap reports that chip's stock even after
            // the list is reset.
            chip.setOnClickListener(v -> {
                if (callBack != null) callBack.onStockClick(stock);
            });
            flow.addView(chip);
        }
    }
}
