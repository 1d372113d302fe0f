/*
 * A single row of the fund-flow list: the asset name with a call/put/bull/bear suffix, a colored
 * bar whose width scales with net inflow, and the top stock's name and percentage change.
 * updateData stores the bean and drives the bind methods, and the three click handlers read that
 * stored bean at click time. Tapping the name opens the warrant screen for the asset. Tapping the
 * sub name or the change opens the top stock's detail screen. Before updateData is first called,
 * every tap returns early.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.WarrantActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import binding.ViewClicks;
import kotlin.Unit;
import format.QuoteFormatter;
import observer.ResponseObserver;
import app.ui.event.WarrantOrderEvent;

import java.util.concurrent.TimeUnit;

public class FundFlowItemView extends LinearLayout {

    private Context mContext;

    /**
     * Holds the last non-null bean passed to updateData; it stays null until then, which is why
     * each click handler checks it first.
     */
    private FundFlowResponse.FundFlowListBean mBean;

    private TextView mName;
    private TextView mSubName;
    private TextView mCount;
    private TextView mChange;

    public FundFlowItemView(Context context) {
        this(context, null);
    }

    public FundFlowItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundFlowItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        View.inflate(mContext, R.layout.fund_flow_item_view, this);
        mName = findViewById(R.id.tv_stock_name);
        mSubName = findViewById(R.id.tv_sub_stock_name);
        mCount = findViewById(R.id.tv_count);
        mChange = findViewById(R.id.tv_change);

        ViewClicks.clicks(mName)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        if (mBean == null || mBean.getAsset() == null) {
                            return;
                        }
                        // The context is cast to Activity, so this row must be created with an
                        // Activity context for the tap to work.
                        WarrantActivity.start((Activity) mContext, mBean.getAsset().getSymbol(), mBean.getAsset().getMarket(),
                                new WarrantOrderEvent(getWarrantType(), null, null),
                                0, 21, false, false);
                    }
                });
        ViewClicks.clicks(mSubName)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        if (mBean == null || mBean.getTop() == null) {
                            return;
                        }
                        StockDetailActivity.startActivity(mContext, mBean.getTop().getMarket(), mBean.getTop().getSymbol());
                    }
                });
        ViewClicks.clicks(mChange)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        if (mBean == null || mBean.getTop() == null) {
                            return;
                        }
                        StockDetailActivity.startActivity(mContext, mBean.getTop().getMarket(), mBean.getTop().getSymbol());
                    }
                });
    }

    /**
     * Asset types 2, 3 and 4 map to themselves, and every other value, including 1, maps to 1. The
     * only call follows the click handler's non-null asset check.
     */
    private int getWarrantType() {
        int type = mBean.getAsset().getType();
        if (type == 2) {
            return 2;
        } else if (type == 3) {
            return 3;
        } else if (type ==4) {
            return 4;
        }
        return 1;
    }

    // Maximum bar width: a third of the screen width minus fixed horizontal spacing
    private int getLimitWidthUp() {
        return (UIUtil.getWindowScreenWidth(mContext) - UIUtil.dip2px(82)) / 3;
    }

    public void bindName(String name) {
        mName.setText(name);
    }

    public void bindSubName(String subName) {
        mSubName.setText(subName);
    }

    /**
     * The bar's color comes from the sign of netInflow, while its width uses the absolute value,
     * so outflows also draw a positive-width bar. For example, netInflow -50, max 200 and a limit
     * of 278 gives 50/200*278 = 69.5, which is truncated to 69 px. The bar stays within the limit
     * only when maxNetInflow is at least |netInflow|.
     */
    public void bindCount(double netInflow, double maxNetInflow) {
        int color = StockUtils2.getPriceTextColor(netInflow);

        mCount.setBackgroundColor(color);

        double width = Math.abs(netInflow)/maxNetInflow*getLimitWidthUp();

        // The cast relies on mCount's parent in fund_flow_item_view being a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mCount.getLayoutParams();
        layoutParams.width = (int) width;

        mCount.setLayoutParams(layoutParams);
    }

    public void bindChange(double change) {
        // The raw value is divided by 100 before being passed to Utils.reBuildNumWidthSign with a
        // precision argument of 2. A "%" is then appended, and the color comes from the unscaled
        // value.
        String changeStr = Utils.reBuildNumWidthSign(2, change / 100);
        int color = QuoteFormatter.getColorForChange(change);

        mChange.setTextColor(color);
        mChange.setText(changeStr + "%");
    }

    public void updateData(FundFlowResponse.FundFlowListBean data, double maxNetInflow) {
        // A null bean returns without touching anything, so the row keeps its earlier content and
        // click targets.
        if (data == null) return;
        mBean = data;
        if (mBean.getAsset() != null) {
            // Types 1 to 4 add a call, put, bull or bear suffix; any other type leaves the suffix
            // empty, so only the name is shown.
            String warrantType = "";
            if (mBean.getAsset().getType() == 1) {
                warrantType = ResourceUtil.getStringFromTop(R.string.type_call);
            } else if (mBean.getAsset().getType() == 2) {
                warrantType = ResourceUtil.getStringFromTop(R.string.type_put);
            } else if (mBean.getAsset().getType() == 3) {
                warrantType = ResourceUtil.getStringFromTop(R.string.type_bull);
            } else if (mBean.getAsset().getType() == 4) {
                warrantType = ResourceUtil.getStringFromTop(R.string.type_bear);
            }
            // The name and suffix are joined with no separator between them.
            bindName(String.format("%s%s", mBean.getAsset().getName(), warrantType));
            // When the asset is null, the name and bar keep whatever the previous bind set.
            bindCount(mBean.getAsset().getNetInflow(), maxNetInflow);
        }
        if (mBean.getTop() != null) {
            bindSubName(mBean.getTop().getName());
            bindChange(mBean.getTop().getPctchng());
        } else {
            bindSubName(mContext.getString(R.string.havent));
            mChange.setTextColor(ResourceUtil.getColorFromTop(R.color.flat));
            mChange.setText("--");
        }
    }
}
