package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;

import java.util.ArrayList;
import java.util.List;

/** The holdings of one account card on the assets page, as rows of the holdings list. */
public class StockHoldRecordLayout extends LinearLayout {
    private final List<Object> holds = new ArrayList<>();
    private final HoldRecordAdapter adapter;

    public StockHoldRecordLayout(Context context) {
        this(context, null);
    }

    public StockHoldRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new HoldRecordAdapter(context, holds);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the holdings of the account's latest card; hidden masks the amounts. */
    public void setData(AssetAccount account, boolean hidden) {
        holds.clear();
        AssetsResponse.HoldAssetRespVO card = account.getHoldAsset();
        if (card != null && card.getHoldInfos() != null) {
            holds.addAll(card.getHoldInfos());
        }
        adapter.setMasked(hidden);
        adapter.refreshData();
    }
}
