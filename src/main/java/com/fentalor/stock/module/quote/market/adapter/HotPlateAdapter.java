/*
 * Shows plate rows, each with a name, a colored ROC and a lead stock, in a RecyclerView. setData
 * fixes the start offset and the reported row count, then swaps the list and refreshes. Positions
 * before startOffset or past the list are drawn as "--" with click listeners cleared. For each
 * data row, onBindViewHolder subscribes throttled click streams on the row and on the lead-stock
 * view, which forward to HotPlateListener along with the data index.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.QuoteTagBean;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.RelativeStockData;

import kotlin.Unit;

import format.QuoteFormatter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import binding.ViewClicks;

/**
 * 热门板块
 */

public class HotPlateAdapter extends RecyclerView.Adapter<HotPlateAdapter.PlateViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Untyped list whose elements are cast to QuoteTagBean. It must be set before any row at or
     * after startOffset binds, because the bounds check calls size() on it.
     */
    private ArrayList plateList;
    /**
     * Row count reported to RecyclerView, independent of plateList's size.
     */
    private int itemCount = 0;
    /**
     * Adapter position that maps to plateList index 0.
     */
    private int startOffset = 0;
    private HotPlateListener listener;



    public HotPlateAdapter(Context context, HotPlateListener listener) {
        this.context = context;

        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

    }

    @Override
    public void onBindViewHolder(PlateViewHolder holder, int position) {
        // For example, with startOffset 1, five plates and itemCount 8, positions 1 to 5 map to
        // indices 0 to 4, and positions 0, 6 and 7 become placeholders.
        if (position >= startOffset && position - startOffset < plateList.size()) {
            int dataPosition = position - startOffset;
            QuoteTagBean bean = (QuoteTagBean) plateList.get(dataPosition);
            // The lead stock is derived once per bind, and the lead-stock click handler below
            // captures it.
            RelativeStockData leadStock = QuoteFormatter.getLeadStock(bean.getQuoteInfo());

            holder.plateNameView.setText(QuoteFormatter.getStockName(bean.getQuoteInfo()));
            holder.rocView.setText(QuoteFormatter.formatRoc(bean.getQuoteInfo()));
            holder.rocView.setTextColor(QuoteFormatter.getRocColor(bean.getQuoteInfo()));
            holder.leadStockView.setText(QuoteFormatter.getStockNameOf(leadStock));


            // throttleFirst passes only the first click in each one-second window. A row click
            // calls onLeadStockClick with the plate bean and its data index.
            ViewClicks.clicks(holder.itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new NextObserver<Unit>(){
                @Override
                public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (listener != null) {
                    listener.onLeadStockClick(bean, dataPosition);
                }
                }
            });

            // A tap on the lead-stock view calls onPlateClick with the RelativeStockData derived
            // above.
            ViewClicks.clicks(holder.leadStockView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new NextObserver<Unit>(){
                @Override
                public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                if (listener != null) {
                    listener.onPlateClick(leadStock, dataPosition);
                }
                }
            });
        } else {
            // Placeholder rows use the flat color and drop any click listener set through
            // setOnClickListener on the row and on the lead-stock view.
            holder.plateNameView.setText("--");
            holder.rocView.setText("--");
            holder.rocView.setTextColor(ContextCompat.getColor(context, R.color.flat));
            holder.leadStockView.setText("--");
            holder.itemView.setOnClickListener(null);
            holder.leadStockView.setOnClickListener(null);
        }
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlateViewHolder(inflater.inflate(R.layout.hot_plate_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * notifyDataSetChanged rebinds every visible row against the new list.
     */
    public void setPlateList(ArrayList plateList) {
        this.plateList = plateList;
        notifyDataSetChanged();
    }

    static class PlateViewHolder extends RecyclerView.ViewHolder {
        public TextView plateNameView;

        public TextView rocView;

        public TextView leadStockView;

        public PlateViewHolder(View itemView) {
            super(itemView);
            plateNameView = itemView.findViewById(R.id.tv_plate_name);
            rocView = itemView.findViewById(R.id.tv_roc);
            leadStockView = itemView.findViewById(R.id.tv_lead_stock);
        }
    }

    /**
     * The offset and count are assigned first, so the refresh inside setPlateList uses the new
     * bounds.
     */
    public void setData(int startOffset, int itemCount, ArrayList plateList) {
        this.startOffset = startOffset;
        this.itemCount = itemCount;
        setPlateList(plateList);
    }

    public interface HotPlateListener{
        void onPlateClick(RelativeStockData bean, int position);
        void onLeadStockClick(QuoteTagBean bean, int position);
    }
}
