/*
 * Binds IPO rows for the IPO centre's booking list and turns taps into event objects for the
 * single listener held by the base adapter. Each event carries either a URL or a status text, and
 * the listener decides what to open or show. Items of other types in the shared data list are
 * skipped at bind.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.market.viewmodel.IPOBookingViewModel;
import com.yx.basic.common.HttpDomainPath;

import java.util.Locale;

import callback.ItemCallback;
import weburl.StockWebUrlUtil;

/**
 * The IPO centre's booking rows (IPO items). A tap on the row asks to open the IPO's
 * introduction; a tap on "Book" asks to open its booking page, or, when booking is not open
 * (label status above 3), to show the status as a message.
 */
public class IPOCenterBookingAdapter extends IPOCenterBaseAdapter {

    /**
     * Sets the base adapter's listener. send reads it at tap time, so a listener set after binding
     * still receives events.
     */
    public void setOnEventListener(ItemCallback listener) {
        setListener(listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ipocenter_booking, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getDataList().get(position);
        if (!(item instanceof IPO)) {
            return;
        }
        IPO ipo = (IPO) item;
        // A null exchange type becomes an empty string, so the code text then ends in a bare dot,
        // for example "1234.".
        String market = ipo.getExchangeType() == null ? "" : ipo.getExchangeType();
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(ipo.getStockName());
        ((TextView) holder.itemView.findViewById(R.id.tv_code)).setText(ipo.getStockCode() + "." + market.toUpperCase(Locale.ROOT));
        ((TextView) holder.itemView.findViewById(R.id.tv_status)).setText(ipo.getLabelStatusName());
        // A tap on the row builds the introduction URL from the lower-cased market, the IPO id and
        // the stock code.
        holder.itemView.setOnClickListener(v -> send(new IPOBookingViewModel.BookingLinkEvent(
                StockWebUrlUtil.buildIpoUrl(market.toLowerCase(Locale.ROOT), ipo.getIpoId(), ipo.getStockCode()))));
        holder.itemView.findViewById(R.id.tv_book).setOnClickListener(v -> {
            // A status above 3 sends the status name for a message instead of a URL. A status of 3
            // or below sends the booking page, or a null URL when the IPO has no id.
            if (ipo.getLabelStatus() > 3) {
                send(new IPOBookingViewModel.BookingDialogEvent(ipo.getLabelStatusName()));
            } else {
                send(new IPOBookingViewModel.BookingUrlEvent(ipo.getIpoId() == null ? null
                        : HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/booking?ipoId=%s&stockCode=%s", ipo.getIpoId(), ipo.getStockCode()))));
            }
        });
    }

    /**
     * Events are dropped when no listener is set.
     */
    private void send(Object event) {
        if (getListener() != null) {
            getListener().invoke(event);
        }
    }
}
