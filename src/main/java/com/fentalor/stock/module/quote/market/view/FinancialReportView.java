/*
 * A vertical card that inflates a header row and five item rows, then fills the rows from a
 * financial report response. Tapping the header's value text opens a full list screen for the
 * current derivative type. setDerivativeType should be called before updateReport, because that
 * type picks the header title and is sent with the tap. If the type is never set, the title stays
 * as it was and taps are ignored.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.market.FinanceReportListActivity;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;
import kotlin.Unit;
import observer.ResponseObserver;

public class FinancialReportView extends LinearLayout {

    /**
     * Kept so the layout can be inflated and the list screen started from this view's own context.
     */
    private Context mContext;

    private GapLayout mGap;

    private FinancialReportItemView mItem_1;
    private FinancialReportItemView mItem_2;
    private FinancialReportItemView mItem_3;
    private FinancialReportItemView mItem_4;
    private FinancialReportItemView mItem_5;

    /**
     * Read both when the report is bound and at click time; "cbbc" and "warrant" each pick a
     * header title, and a null or empty value makes the header tap do nothing.
     */
    private String mDerivativeType;

    public FinancialReportView(Context context) {
        this(context, null);
    }

    public FinancialReportView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinancialReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children here, which is what lets
        // the findViewById calls below resolve.
        View.inflate(mContext, R.layout.financial_report_layout, this);

        mGap = findViewById(R.id.gap_report);
        mGap.getmKeyTv().getPaint().setFakeBoldText(true);

        mItem_1 = findViewById(R.id.financial_report_item_view_1);
        mItem_2 = findViewById(R.id.financial_report_item_view_2);
        mItem_3 = findViewById(R.id.financial_report_item_view_3);
        mItem_4 = findViewById(R.id.financial_report_item_view_4);
        mItem_5 = findViewById(R.id.financial_report_item_view_5);

        mGap.getmValue1Tv().setCompoundDrawablePadding(UIUtil.dip2px(6));
        // Adds a right-hand arrow drawable 6dp from the value text, so the text reads as a link to
        // the list screen.
        mGap.getmValue1Tv().setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getTopDrawable(R.drawable.ic_arrow_item_right), null);

        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // starts the list screen once.
        ViewClicks.clicks(mGap.getmValue1Tv())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        super.onNext(o);
                        // The type is read when the click happens, not when the listener is built,
                        // so calling setDerivativeType after construction still takes effect.
                        if (TextUtils.isEmpty(mDerivativeType)) {
                            return;
                        }
                        Intent intent = new Intent(mContext, FinanceReportListActivity.class);
                        intent.putExtra("DerivativeType", mDerivativeType);
                        mContext.startActivity(intent);
                    }
                });
    }

    public void setDerivativeType(String derivativeType) {
        mDerivativeType = derivativeType;
    }

    public void updateReport(final FinancialReportResponse response) {
        // A null response, a null list or an empty list all hide the whole card instead of showing
        // empty rows.
        if (response == null || response.getList() == null || response.getList().isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Re-shows the card, because an earlier call with an empty response may have hidden it.
        setVisibility(VISIBLE);

        // Gathering the five fixed rows into a list lets the loop below address them by index.
        List<FinancialReportItemView> itemViews = new ArrayList<>();
        itemViews.add(mItem_1);
        itemViews.add(mItem_2);
        itemViews.add(mItem_3);
        itemViews.add(mItem_4);
        itemViews.add(mItem_5);

        // Any other type value leaves the header key as it was set by the layout or by an earlier
        // call.
        if ("cbbc".equals(mDerivativeType)) {
            mGap.setKey(getContext().getResources().getString(R.string.finance_cbbc));
        } else if ("warrant".equals(mDerivativeType)) {
            mGap.setKey(getContext().getResources().getString(R.string.finance_warrant));
        }
        // Rows map one-to-one onto list entries; with 3 entries, rows 1-3 are filled and shown,
        // rows 4-5 are hidden, and any entries past the fifth are never shown.
        for (int i = 0; i < 5; ++i) {
            if (response.getList().size() > i) {
                itemViews.get(i).updateData(response.getList().get(i));
                itemViews.get(i).setVisibility(VISIBLE);
            } else {
                itemViews.get(i).setVisibility(GONE);
            }
        }
    }
}
