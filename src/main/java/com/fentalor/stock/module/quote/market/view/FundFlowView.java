/*
 * A section listing up to five fund-flow rows for a derivative type. The header key and the
 * direction column label are chosen by the cap-flow type, either "inflow" or "outflow". An info
 * icon placed beside the header key opens a tip dialog chosen by the derivative type. Tapping the
 * header value opens the full cap-flow list, sending both types as extras. setType should be
 * called before updateFundFlow and before any tap, because both types are read when the section is
 * bound and when it is clicked. All rows share one maxNetInflow, so their bars are drawn to a
 * common scale.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.market.CapFlowListActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.utils.UIUtil;

import binding.ViewClicks;
import kotlin.Unit;
import observer.ResponseObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FundFlowView extends LinearLayout {

    private Context mContext;

    private GapLayout mGap;
    private FundFlowItemView mItemView_1;
    private FundFlowItemView mItemView_2;
    private FundFlowItemView mItemView_3;
    private FundFlowItemView mItemView_4;
    private FundFlowItemView mItemView_5;

    /**
     * Label over the direction column; updateFundFlow sets its text to net inflow or net outflow.
     */
    private TextView mFlowDireTv;

    // 衍生品类型
    private String mDerivativeType;
    // 资金流向类型
    private String mCapFlowType;

    public FundFlowView(Context context) {
        this(context, null);
    }

    public FundFlowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundFlowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        initView();
    }

    /**
     * Builds the info icon in code and appends it to mGap. Its RIGHT_OF and CENTER_VERTICAL rules
     * only take effect if mGap lays out its children as a RelativeLayout that contains a view with
     * the id gap_key.
     */
    private void initExplainView() {
        ImageView explainIv = new ImageView(mContext);
        explainIv.setImageDrawable(ResourceUtil.getTopDrawable(R.drawable.notice_slices));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Adds 4dp of horizontal and 2dp of vertical padding around the icon, which also adds to
        // its tappable area.
        explainIv.setPadding(UIUtil.dip2px(4), UIUtil.dip2px(2), UIUtil.dip2px(4), UIUtil.dip2px(2));
        params.addRule(RelativeLayout.RIGHT_OF, R.id.gap_key);
        params.addRule(RelativeLayout.CENTER_VERTICAL);


        explainIv.setLayoutParams(params);
        ViewClicks.clicks(explainIv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        // Any derivative type other than "cbbc", including null or an unset value,
                        // shows the warrant tip text.
                        if ("cbbc".equals(mDerivativeType)) {
                            Tip.showTipDialog((Activity) mContext, mContext.getString(R.string.finance_flow_bull_bear_tips));
                        } else {
                            Tip.showTipDialog((Activity) mContext, mContext.getString(R.string.finance_flow_warrant_tips));
                        }
                    }
                });

        // This needs mGap to be assigned already, which is why initView calls this method last.
        mGap.addView(explainIv);

    }

    private void initView() {
        setOrientation(VERTICAL);
        View.inflate(mContext, R.layout.fund_in_layout, this);

        mGap = findViewById(R.id.gap_fund_in);
        mGap.getmKeyTv().getPaint().setFakeBoldText(true);

        mItemView_1 = findViewById(R.id.fund_flow_item_view_1);
        mItemView_2 = findViewById(R.id.fund_flow_item_view_2);
        mItemView_3 = findViewById(R.id.fund_flow_item_view_3);
        mItemView_4 = findViewById(R.id.fund_flow_item_view_4);
        mItemView_5 = findViewById(R.id.fund_flow_item_view_5);

        mFlowDireTv = findViewById(R.id.tv_flow_direction_key);

        mGap.getmValue1Tv().setCompoundDrawablePadding(UIUtil.dip2px(6));
        mGap.getmValue1Tv().setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getTopDrawable(R.drawable.ic_arrow_item_right), null);

        ViewClicks.clicks(mGap.getmValue1Tv())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        // Both types must be set because the list screen receives both as extras;
                        // if either is missing, the tap is ignored.
                        if (TextUtils.isEmpty(mDerivativeType) || TextUtils.isEmpty(mCapFlowType)) {
                            return;
                        }
                        Intent intent = new Intent(mContext, CapFlowListActivity.class);
                        intent.putExtra("DerivativeType", mDerivativeType);
                        intent.putExtra("CapFlowType", mCapFlowType);
                        mContext.startActivity(intent);
                    }
                });
        // Runs after mGap is found, because the icon is added into it.
        initExplainView();
    }

    public void setType(String derivativeType, String capFlowType) {
        mDerivativeType = derivativeType;
        mCapFlowType = capFlowType;
    }

    public void updateFundFlow(FundFlowResponse response, double maxNetInflow) {
        // Unlike the financial report card, an empty or null response returns without hiding
        // anything, so the rows from the previous call stay on screen.
        if (response == null || response.getList() == null || response.getList().isEmpty()) return;
        List<FundFlowResponse.FundFlowListBean> list = response.getList();

        // Any cap-flow type other than "inflow" or "outflow" leaves the header key and direction
        // label unchanged.
        if ("inflow".equals(mCapFlowType)) {
            mGap.setKey(mContext.getResources().getString(R.string.five_flow_in));
            mFlowDireTv.setText(mContext.getResources().getString(R.string.finance_net_inflow));
        } else if ("outflow".equals(mCapFlowType)) {
            mGap.setKey(mContext.getResources().getString(R.string.five_flow_out));
            mFlowDireTv.setText(mContext.getResources().getString(R.string.finance_net_outflow));
        }
        List<FundFlowItemView> itemViews = new ArrayList<>();
        itemViews.add(mItemView_1);
        itemViews.add(mItemView_2);
        itemViews.add(mItemView_3);
        itemViews.add(mItemView_4);
        itemViews.add(mItemView_5);
        // Each row gets the same maxNetInflow so bar widths are comparable. With 7 entries, only
        // the first 5 are shown; with 2 entries, rows 3-5 are hidden.
        for (int i = 0; i < 5; ++i) {
            if (list.size() > i) {
                itemViews.get(i).updateData(list.get(i), maxNetInflow);
                itemViews.get(i).setVisibility(VISIBLE);
            } else {
                itemViews.get(i).setVisibility(GONE);
            }
        }

    }
}
