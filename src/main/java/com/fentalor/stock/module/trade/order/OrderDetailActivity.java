/*
 * Loads and shows one order's details from the market and order id that start passes in.
 * initBaseData reads both extras, and initBaseView puts a trade record view into its frame.
 * getBundleData queries the detail with a loading indicator, bound to the screen's lifecycle. It
 * then fills the fields and hands the trade list and market to the record view, so recordView must
 * already exist when the response arrives. A failed response, missing data or a thrown error all
 * end in the same short toast.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.OrderDetailResponse;
import com.fentalor.stock.module.trade.views.GTDOrderTradeRecordView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.rx.WithLoading;

/** One order's details (stock, side, price, quantity, fills, status, time) and its trades. */
public class OrderDetailActivity extends BaseActivity {
    private static final String EXTRA_MARKET = "market";
    private static final String EXTRA_ORDER_ID = "orderId";

    private String market;
    private String orderId;
    private GTDOrderTradeRecordView recordView;

    public static void start(Context context, String market, String orderId) {
        context.startActivity(new Intent(context, OrderDetailActivity.class)
                .putExtra(EXTRA_MARKET, market)
                .putExtra(EXTRA_ORDER_ID, orderId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initBaseData() {
        market = getIntent().getStringExtra(EXTRA_MARKET);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
    }

    @Override
    protected void initBaseView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        recordView = new GTDOrderTradeRecordView(this);
        ((FrameLayout) findViewById(R.id.layout_trade_records)).addView(recordView);
    }

    @Override
    protected void getBundleData() {
        TradeLoader.get().queryOrderDetail(market, orderId)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(response -> {
                    // Success with null data counts as a failure, so bind never receives null.
                    if (response.isSuccess() && response.getData() != null) {
                        bind(response.getData());
                    } else {
                        showLoadError();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    showLoadError();
                });
    }

    private void showLoadError() {
        Toast.makeText(this, R.string.order_detail_load_failed, Toast.LENGTH_SHORT).show();
    }

    private void bind(OrderDetailResponse detail) {
        // String concatenation turns a null name or symbol into the text "null"; text falls back
        // to the dash only when the whole value is null.
        text(R.id.tv_stock_name, detail.getSymbolName() + " " + detail.getSymbol());
        // Only "B", in any case, shows buy here; anything else, null included, shows sell, which
        // is the opposite default to the condition order rows.
        text(R.id.tv_side, getString("B".equalsIgnoreCase(detail.getEntrustSide()) ? R.string.buy : R.string.sell));
        text(R.id.tv_entrust_price, number(detail.getEntrustPrice()));
        text(R.id.tv_entrust_qty, number(detail.getEntrustQty()));
        text(R.id.tv_business_qty, number(detail.getBusinessQty()));
        text(R.id.tv_business_price, number(detail.getBusinessAvgPrice()));
        text(R.id.tv_status, detail.getStatusName());
        text(R.id.tv_create_time, detail.getCreateTime());
        recordView.setData(detail.getTradeList(), market);
    }

    private void text(int id, String value) {
        ((TextView) findViewById(id)).setText(value == null ? "--" : value);
    }

    private static String number(Double value) {
        // BigDecimal.valueOf uses the double's shortest decimal form, and toPlainString after
        // stripping zeros avoids exponent form, so 12.50 shows as 12.5 and 100.0 as 100.
        return value == null ? "--" : java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
