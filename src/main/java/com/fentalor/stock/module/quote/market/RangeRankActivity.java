/*
 * Shows a ranked list of a market's stocks for one price-change range at a time and keeps it live
 * through a quote stream. initBaseData fixes the market before initBaseView builds the tabs and
 * the adapter. From then on the selected tab index in range drives both the adapter's sort field
 * and the stream's sort type. watchRank is the single place a watch starts: it runs on resume and
 * on each tab selection, and it disposes any earlier watch first. showRank turns each update into
 * QuoteBean rows on the main thread.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.RangeRankAdapter;
import com.google.android.material.tabs.TabLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.trello.rxlifecycle4.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Range % change ranking of a market's stocks (extra "market"): one tab per range (5, 10, 30, 60,
 * 120 and 250 days, 52 weeks), the top 50 by the chosen range's change, refreshed while shown.
 */
public class RangeRankActivity extends BaseActivity {
    /** The rank stream's sort types of the range changes, in tab order. */
    private static final int[] RANGE_SORT_TYPES = {70, 71, 72, 73, 74, 75, 76};
    /**
     * Tab titles, index-aligned with RANGE_SORT_TYPES. A tab's position selects the entry of both
     * arrays, so the two must keep the same length and order.
     */
    private static final int[] RANGE_TITLES = {R.string.range_5_days, R.string.range_10_days, R.string.range_30_days,
            R.string.range_60_days, R.string.range_120_days, R.string.range_250_days, R.string.range_52_weeks};
    /**
     * Number of rows asked of the stream on each watch, passed as the count argument of the rank
     * stream.
     */
    private static final int COUNT = 50;

    private String market;
    private RangeRankAdapter adapter;
    /**
     * Index of the selected tab, 0 until a tab is selected. It indexes RANGE_SORT_TYPES, so it
     * stays within 0..6.
     */
    private int range;
    /**
     * The live stream subscription. It is held so the next watchRank can dispose it before
     * starting another, which keeps at most one stream running per screen.
     */
    private Disposable watch;

    public static void start(Context context, String market) {
        context.startActivity(new Intent(context, RangeRankActivity.class).putExtra("market", market));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_range_rank;
    }

    @Override
    protected void initBaseData() {
        market = getIntent().getStringExtra("market");
        // With no extra the page falls back to the market code "hs".
        if (market == null) {
            market = "hs";
        }
    }

    @Override
    protected void initBaseView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.range_roc);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RangeRankAdapter(this);
        recyclerView.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.tab_layout);
        for (int title : RANGE_TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position must be stored before watchRank runs, because watchRank reads range
                // for both the sort field and the sort type. For example, the third tab gives
                // range 2, sort type 72 and sort field 3.
                range = tab.getPosition();
                watchRank();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The watch restarts each time the page shows, because the compose in watchRank ends the
        // stream at PAUSE.
        watchRank();
    }

    private void watchRank() {
        if (watch != null) {
            watch.dispose();
        }
        // The adapter's sort fields count the 5-minute speed first: the tab of 5 days is field 1.
        adapter.setSortField(range + 1);
        int permission = SingleManager.getUserInfo().getHSQuotePermission();
        // The rank code is the market in upper case plus "_ALL", so "hs" gives "HS_ALL".
        String code = market.toUpperCase() + "_ALL";
        MultipleRankStream stream = QuoteManager.buildMultipleRankStream(market, code, RANGE_SORT_TYPES[range], 1, 0, COUNT, 0, permission);
        // The stream polls at the global rank refresh frequency. The filter drops updates without
        // rank info, so showRank can iterate them without a null check.
        watch = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, GlobalSettingManager.get().getRankPallFreq())
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(s -> s.getSingleRankInfo() != null)
                .subscribe(this::showRank, Throwable::printStackTrace);
    }

    private void showRank(MultipleRankStream stream) {
        List<QuoteBean> beans = new ArrayList<>();
        for (QuoteInfo info : stream.getSingleRankInfo()) {
            beans.add(new QuoteBean("", info));
        }
        // Passes start 0 and the received row count, so each update describes the whole list from
        // its first row.
        adapter.bindData(0, beans.size(), beans);
    }
}
