/*
 * Lists a plate's constituent stocks ranked by a rank stream, and a tap on a row opens that
 * stock's detail page. getBundleData reads the plate and market first, and initBaseView then
 * builds the adapter with that market. Each time the fragment becomes visible, a new stream watch
 * starts and lasts until the next pause. Every stream update rebuilds the shared stocks list and
 * hands it to the adapter as a window starting at row 0.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.StockRankAdapter;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.views.hvscroll.ItemClickListener;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.trello.rxlifecycle4.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * A plate's stocks ranked by % change (arguments "platecode", "key_market"), the top 50, refreshed
 * while shown; a tap opens the stock, paging through the list.
 */
public class StockRankListFragment extends BaseFragment {
    private static final int COUNT = 50;

    /**
     * Reused across updates: showRank clears and refills it, then passes it to the adapter as its
     * data.
     */
    private final List<QuoteBean> stocks = new ArrayList<>();
    private StockRankAdapter adapter;
    private String plateCode;
    private String market;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_rank_list;
    }

    @Override
    protected void getBundleData() {
        Bundle args = getArguments();
        // Missing arguments leave plateCode null, which stops onVisibleChange from starting any
        // stream; the market defaults to "hk".
        plateCode = args == null ? null : args.getString("platecode");
        market = args == null ? "hk" : args.getString("key_market", "hk");
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StockRankAdapter(mActivity, market);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemClick(int position) {
                // getItem maps the adapter position and may return null for a row not loaded yet,
                // hence the checks before opening the detail page.
                QuoteBean bean = adapter.getItem(position);
                if (bean != null && bean.quoteInfo != null) {
                    StockDetailActivity.startActivity(mActivity, bean.quoteInfo.getStock());
                }
                // Returning true reports the tap as handled; long presses return false and are
                // left to others.
                return true;
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // A watch starts only when the fragment becomes visible and has a plate code. The PAUSE
        // binding ends it, so each return to view starts a fresh one.
        if (visible && plateCode != null) {
            int permission = SingleManager.getUserInfo().getHKQuotePermission();
            // The plate code serves as the rank code, and COUNT is the number of rows asked.
            MultipleRankStream stream = QuoteManager.buildMultipleRankStream(market, plateCode, 1, 1, 0, COUNT, 0, permission);
            QuoteModelHelper.getQuoteManager().beginWatchStream(stream, GlobalSettingManager.get().getRankPallFreq())
                    .compose(bindUntilEvent(FragmentEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(s -> s.getSingleRankInfo() != null)
                    .subscribe(this::showRank, Throwable::printStackTrace);
        }
    }

    private void showRank(MultipleRankStream stream) {
        stocks.clear();
        for (QuoteInfo info : stream.getSingleRankInfo()) {
            stocks.add(new QuoteBean(plateCode, info));
        }
        // First index 0 and a total equal to the row count make the whole list the loaded window,
        // so getItemCount equals stocks.size() while no footer shows.
        adapter.updateData(0, stocks.size(), stocks);
    }
}
