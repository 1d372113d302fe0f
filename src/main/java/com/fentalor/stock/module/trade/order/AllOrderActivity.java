/*
 * Shows every order of one market in a host screen that holds either the order record fragment or
 * the condition order record fragment, chosen by the mode extra. start packs the market, the
 * mode's name and the account's card type into the intent. initBaseView reads them back, with the
 * market defaulting to "hk" and any mode other than CONDITION treated as ORDER. The nested
 * OrderFilterHeader and OrderFilterItem hold the filter popup's group titles and options; only the
 * item's selected flag can change after construction.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;
import com.yx.basic.base.BaseActivity;

/**
 * All orders of one market's account: the order history (OrderMode.ORDER) or the condition order
 * history (OrderMode.CONDITION), with the filter rows their popups show.
 */
public class AllOrderActivity extends BaseActivity {
    private static final String EXTRA_MARKET = "market";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_ACCOUNT_TYPE = "accountType";

    public enum OrderMode {
        ORDER, CONDITION
    }

    /** account: the account card the orders belong to (its card type is kept), may be null. */
    public static void start(Context context, String market, OrderMode mode, AssetAccount account) {
        // The mode travels as its enum name, so mode must not be null, because name() is called on
        // it. A missing account is written as card type -1.
        context.startActivity(new Intent(context, AllOrderActivity.class)
                .putExtra(EXTRA_MARKET, market)
                .putExtra(EXTRA_MODE, mode.name())
                .putExtra(EXTRA_ACCOUNT_TYPE, account == null ? -1 : account.getCardType()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_order;
    }

    @Override
    protected void initBaseView() {
        String market = getIntent().getStringExtra(EXTRA_MARKET);
        // A launch without the market extra falls back to the hk market rather than handing null
        // to the fragment.
        if (market == null) {
            market = "hk";
        }
        // Compares names, so an absent or unknown mode string shows the plain order list.
        boolean condition = OrderMode.CONDITION.name().equals(getIntent().getStringExtra(EXTRA_MODE));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(condition ? R.string.all_condition_orders : R.string.all_orders);
        // The fragment is only created when the container is empty, so after a recreation the
        // restored fragment stays instead of being replaced by a fresh one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = condition ? StockConditionOrderRecordFrag.Factory.newInstance(market, null)
                    : StockOrderRecordFrag.newInstance(market, null);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** A group title in the order filter popup. */
    public static class OrderFilterHeader {
        private final String title;
        private final boolean multiSelect;
        private final boolean required;

        public OrderFilterHeader(String title, boolean multiSelect, boolean required) {
            this.title = title;
            this.multiSelect = multiSelect;
            this.required = required;
        }

        public String getTitle() {
            return title;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public boolean isRequired() {
            return required;
        }
    }

    /** An option in the order filter popup: its label, the query key it sets and that key's value (null: all). */
    public static class OrderFilterItem {
        private final String title;
        private final String key;
        private final Object value;
        private boolean selected;

        public OrderFilterItem(String title, String key, Object value, boolean selected) {
            this.title = title;
            this.key = key;
            this.value = value;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the same title field as getTitle.
         */
        public String getLabel() {
            return title;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Same value as isSelected, under a second accessor name.
         */
        public boolean getSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
