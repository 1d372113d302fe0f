/*
 * Inflates a layout of six text fields and fills them from the account activity's assets LiveData
 * and hide-state LiveData. bind must be called before anything is shown: it stores the activity
 * and observes both streams with the activity as lifecycle owner. A change on either stream
 * re-renders every field from the current values of both. Each amount shows the activity's mask
 * text while hidden, its empty text when missing, and the server's string otherwise.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.hold.AccountActivity;
import com.fentalor.stock.utils.TradeUtils;

/** The asset header of one market's account screen: totals of the activity's assets, masked while hidden. */
public class AccountAssetsHeaderView extends LinearLayout {
    private final TextView currencyView;
    private final TextView totalView;
    private final TextView marketValueView;
    private final TextView cashView;
    private final TextView todayProfitView;
    private final TextView holdProfitView;
    /**
     * Set by bind; show and value read it, so they work only after bind.
     */
    private AccountActivity activity;

    public AccountAssetsHeaderView(Context context) {
        this(context, null);
    }

    public AccountAssetsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_account_assets_header, this, true);
        currencyView = findViewById(R.id.tv_header_currency);
        totalView = findViewById(R.id.tv_header_total);
        marketValueView = findViewById(R.id.tv_header_market_value);
        cashView = findViewById(R.id.tv_header_cash);
        todayProfitView = findViewById(R.id.tv_header_today_profit);
        holdProfitView = findViewById(R.id.tv_header_hold_profit);
    }

    /** Follows the activity's assets and hide state for as long as the activity lives. */
    public void bind(AccountActivity activity) {
        this.activity = activity;
        // Both observers call the same show method, which reads both current values, so the header
        // stays consistent whichever stream changed.
        activity.getAssetsModel().getAssetsLiveData().observe(activity, assets -> show());
        activity.getAssetsStateModel().getHideState().observe(activity, hidden -> show());
    }

    private void show() {
        AccountAssetsResponse assets = activity.getAssetsModel().getAssetsLiveData().getValue();
        Boolean hidden = activity.getAssetsStateModel().getHideState().getValue();
        // A hide state not yet set (null) counts as shown.
        boolean masked = hidden != null && hidden;
        // The currency label stays visible while hidden; only the amounts are masked, and the
        // label is blank while no assets have arrived.
        currencyView.setText(assets == null ? "" : TradeUtils.getCurrencyLabel(assets.getCurrency()));
        totalView.setText(value(assets == null ? null : assets.getTotalAssetLocal(), masked));
        marketValueView.setText(value(assets == null ? null : assets.getMarketValue(), masked));
        cashView.setText(value(assets == null ? null : assets.getCashBalance(), masked));
        todayProfitView.setText(value(assets == null ? null : assets.getTotalTodayProfitLocal(), masked));
        holdProfitView.setText(value(assets == null ? null : assets.getTotalHoldingBalanceLocal(), masked));
    }

    private String value(String amount, boolean masked) {
        if (masked) {
            // Masking is checked first, so a hidden header shows the mask text even before any
            // assets arrive.
            return activity.getMaskText();
        }
        return amount == null ? activity.getEmptyText() : amount;
    }
}
