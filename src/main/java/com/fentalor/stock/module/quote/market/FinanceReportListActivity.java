/*
 * Lists derivative financial reports for the type passed in the DerivativeType extra. They are
 * fetched in pages of PAGE_SIZE through MarketLoader.queryFinanceTop and appended to reports, and
 * the inner adapter shows one FinancialReportItemView per report. getBundleData requests the first
 * page, and each later page is requested when the list scrolls to the bottom. The loading and
 * hasMore flags stop those triggers from sending a second request at the same time or asking past
 * the last page.
 */
package com.fentalor.stock.module.quote.market;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.market.util.ScrollToBottomOrTopListener;
import com.fentalor.stock.module.quote.market.view.FinancialReportItemView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * All issuers' latest derivative reports of a derivative type (extra "DerivativeType"), a page of
 * 20 at a time, loading the next page at the bottom of the list.
 */
public class FinanceReportListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private final List<FinancialReportResponse.FinancialReportListBean> reports = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new Adapter();
    private String derivativeType;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finance_report_list;
    }

    @Override
    protected void initBaseData() {
        derivativeType = getIntent().getStringExtra("DerivativeType");
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.finance_report_list);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollToBottomOrTopListener() {
            @Override
            public void onScrollToBottom() {
                loadPage();
            }
        });
    }

    @Override
    protected void getBundleData() {
        loadPage();
    }

    private void loadPage() {
        // Without a type no request is ever made, so the list stays empty.
        if (loading || !hasMore || derivativeType == null) {
            return;
        }
        loading = true;
        // The offset is the number of rows already held, so each page starts right after the last
        // one. doFinally clears loading after both success and error, which lets a later scroll to
        // the bottom try again.
        new MarketLoader().queryFinanceTop(derivativeType, reports.size(), PAGE_SIZE)
                .compose(bindToLifecycle())
                .doFinally(() -> loading = false)
                .subscribe(this::onLoaded, Throwable::printStackTrace);
    }

    private void onLoaded(BaseResponse<FinancialReportResponse> response) {
        // A failed or empty reply changes nothing, hasMore included, so the next scroll to the
        // bottom asks for the same offset again.
        if (!response.isSuccess() || response.getData() == null || response.getData().getList() == null) {
            return;
        }
        List<FinancialReportResponse.FinancialReportListBean> page = response.getData().getList();
        // A short page marks the end: 20 rows leave hasMore true, while 13 rows set it false and
        // stop further loads.
        hasMore = page.size() >= PAGE_SIZE;
        int start = reports.size();
        reports.addAll(page);
        // Only the new range is announced, so rows already on screen are not rebound.
        adapter.notifyItemRangeInserted(start, page.size());
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FinancialReportItemView view = new FinancialReportItemView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, which is why an empty subclass is used here. The row view is
            // built in code at full width and content height.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((FinancialReportItemView) holder.itemView).updateData(reports.get(position));
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }
    }
}
