/*
 * Loads a plate's constituent ranking from QuoteManager as a watched stream, one page of 20 rows
 * from the inherited offset and sort settings, and shows it through the inherited adapter and
 * stateHelper. requestData disposes any live earlier subscription, builds the stream according to
 * the user's quote permission for the plate's market, and subscribes on the main thread bound to
 * the lifecycle. An update replaces quoteList only when it starts at the current offset. The
 * landscape button opens a full-screen rank list for the same plate.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListLandActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class PlateConstituentFragment extends BaseConsituentFragment {


    /**
     * 成分股列表横屏
     */
    private void openRankListLand(View v) {
        Intent intent = new Intent(mActivity, StockRankListLandActivity.class);
        intent.putExtra("market", viewModel.stock.getMarket());
        intent.putExtra("platecode", viewModel.stock.getCode());
        startActivity(intent);
    }

    @Override
    protected void requestData() {
        // Delay stays 0 for a fresh request; it becomes 200 ms only when a live subscription was
        // just cancelled, so the new stream subscribes slightly later.
        long delay = 0;
        if (requestDisposable != null) {
            if (!requestDisposable.isDisposed()) {
                requestDisposable.dispose();
                delay = 200;
            }
        }

        // Both adapter flags are reset first, so the delay flag is set only by the low-permission
        // branch below.
        adapter.setShowDelay(false);
        adapter.setHasExtraItem(false);
        SecuID secuID = viewModel.stock;
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(secuID.getMarket());
        int time = GlobalSettingManager.get().getRankPallFreq();
        MultipleRankStream stream;
        // A permission of 1 or less marks rows as delayed and passes 0 as the last stream
        // argument; higher permissions pass their own value. Ascending sort maps to 0 and
        // descending to 1.
        if (quotePermission <= 1) {
            adapter.setShowDelay(true);

            stream = QuoteManager.buildMultipleRankStream(secuID.getMarket(), secuID.getCode(), sortType, sortAscending ? 0 : 1, offset, 20, 0, 0);
        } else {
            stream = QuoteManager.buildMultipleRankStream(secuID.getMarket(), secuID.getCode(), sortType, sortAscending ? 0 : 1, offset, 20, 0, quotePermission);
        }

        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            // Set only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not.
            stream.setExcludeNotSHSC(1);
        }

        requestDisposable = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, time)
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRankStreamUpdate, this::onRankStreamError);
    }

    private void onRankStreamUpdate(MultipleRankStream data) {
        // A response whose start index differs from the current offset belongs to an older page
        // request and is ignored.
        if (data.isSuccessed() && data.getSingleRankInfo() != null && data.getSingleRank().getFrom() == offset) {
            quoteList.clear();
            quoteList.addAll(data.getSingleRankInfo());
            // Without server totals the count is at least 20: 7 rows give max(20, 7) = 20, and 25
            // rows give 25.
            total = useServerTotal ? data.getSingleRank().getTotal() : Math.max(20, quoteList.size());
            refreshAdapter();
        }

        // Runs even for ignored responses, so an empty list shows the empty view on success and
        // the error view on failure.
        if (quoteList.isEmpty()) {
            if (data.isSuccessed()) {
                stateHelper.showEmpty();
            } else {
                stateHelper.showError();
            }
        } else {
            stateHelper.showContent();
        }
    }

    private void onRankStreamError(Throwable e) {
        // Rows already on screen stay visible after a stream error. With no rows, network state
        // picks the error view or the no-network view, and the toast is shown in every case.
        if (!quoteList.isEmpty()) {
            stateHelper.showContent();
        } else {
            if (NetUtil.isNetWorkConnected(getContext())) {
                stateHelper.showError();
            } else {
                stateHelper.showNoNetwork();
            }
        }
        Tip.showCopiedToast(R.string.network_error);
        YXLog.e(TAG, e.getLocalizedMessage());
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // The landscape icon opens the rank list for this plate's market and code.
        view.findViewById(R.id.iv_toland).setOnClickListener(v -> openRankListLand(v));
    }
}
