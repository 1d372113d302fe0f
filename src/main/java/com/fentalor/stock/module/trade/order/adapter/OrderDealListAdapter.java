/*
 * Lists today's deals plus a totals row, choosing each row's type by whether its item is an
 * OrderDealCalc. Every deal row's SyncScrollView joins the adapter's single ScrollObserver, so
 * swiping one row's columns moves all deal rows, and newly created rows open at the observer's
 * last x. plColor and orDash serve both holders: the first colours a signed amount by its sign,
 * and the second shows "--" for missing text.
 */
package com.fentalor.stock.module.trade.order.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.ItemTodayDealCalcBinding;
import com.fentalor.stock.databinding.ItemTodayDealSyncScrollBinding;
import com.fentalor.stock.module.trade.api.response.OrderDealCalc;
import com.fentalor.stock.module.trade.api.response.TodayOrderDealResp;
import com.fentalor.stock.module.trade.hold.view.SyncScrollView;
import com.fentalor.stock.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's deals of one market: a row per deal (its columns scroll sideways together) and the
 * totals row (OrderDealCalc) that the loader appends last.
 */
public class OrderDealListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DEAL = 0;
    private static final int TYPE_CALC = 1;

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private final SyncScrollView.ScrollObserver observer = new SyncScrollView.ScrollObserver();

    public OrderDealListAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows; null clears the list. */
    public void setDataList(List<Object> list) {
        // items is the adapter's own list, so later changes to the caller's list don't reach the
        // adapter until setDataList is called again.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an OrderDealCalc counts as a deal row, whatever its class.
        return items.get(position) instanceof OrderDealCalc ? TYPE_CALC : TYPE_DEAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_CALC) {
            return new DealCalcViewHolder(ItemTodayDealCalcBinding.inflate(inflater, parent, false));
        }
        ItemTodayDealSyncScrollBinding binding = ItemTodayDealSyncScrollBinding.inflate(inflater, parent, false);
        // Registration happens once per created holder, not per bind, so recycled holders stay in
        // the observer's set.
        binding.syncScrollView.setSyncScrollObserver(observer);
        // A row created after the user has scrolled starts at the shared offset instead of 0.
        binding.syncScrollView.setScrollX(observer.getCurrentX());
        return new DealViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof DealCalcViewHolder) {
            DealCalcViewHolder.bindCalc((OrderDealCalc) item, ((DealCalcViewHolder) holder).binding);
        } else if (item instanceof TodayOrderDealResp) {
            DealViewHolder.bindDeal((TodayOrderDealResp) item, ((DealViewHolder) holder).binding);
        }
    }

    /** Up/down colour of a signed amount string; zero or unknown uses the default text colour. */
    static int plColor(String value) {
        if (TextUtils.isEmpty(value)) {
            return ResUtils.getColorFromTop(R.color.textColorDefault);
        }
        try {
            // Parses the string and compares it with 0.0: "12.3" gets the buy colour, "-4" the
            // sell colour and "0" the default colour.
            int sign = Double.compare(Double.parseDouble(value), 0.0);
            return ResUtils.getColorFromTop(sign > 0 ? R.color.buy : sign < 0 ? R.color.sell : R.color.textColorDefault);
        } catch (NumberFormatException e) {
            // Non-numeric text such as "--" ends up here and gets the default colour.
            return ResUtils.getColorFromTop(R.color.textColorDefault);
        }
    }

    static String orDash(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    public static class DealViewHolder extends RecyclerView.ViewHolder {
        final ItemTodayDealSyncScrollBinding binding;

        DealViewHolder(ItemTodayDealSyncScrollBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public static void bindDeal(TodayOrderDealResp deal, ItemTodayDealSyncScrollBinding binding) {
            binding.tvName.setText(orDash(deal.getSymbolName()));
            // Joins symbol and market with a dot, e.g. symbol 700 and market hk give 700.hk;
            // orDash isn't applied here, so a null part shows as "null".
            binding.tvCode.setText(String.format("%s.%s", deal.getSymbol(), deal.getStockMarket()));
            // isBuy picks both the text and the colour; sells use the R.string.sale text.
            binding.tvSide.setText(ResUtils.getStringFromTop(deal.isBuy() ? R.string.buy : R.string.sale));
            binding.tvSide.setTextColor(ResUtils.getColorFromTop(deal.isBuy() ? R.color.buy : R.color.sell));
            binding.tvAvgPrice.setText(orDash(deal.getBusinessAvgPrice()));
            binding.tvQty.setText(orDash(deal.getBusinessQty()));
            binding.tvAmount.setText(orDash(deal.getBusinessBalance()));
            binding.tvNetAmount.setText(orDash(deal.getBusinessNetBalance()));
            binding.tvLastPrice.setText(orDash(deal.getLastPrice()));
            binding.tvRefPl.setText(orDash(deal.getRefPL()));
            // The colour is worked out from the same string that is shown, so text and colour
            // always agree.
            binding.tvRefPl.setTextColor(plColor(deal.getRefPL()));
        }
    }

    public static class DealCalcViewHolder extends RecyclerView.ViewHolder {
        final ItemTodayDealCalcBinding binding;

        DealCalcViewHolder(ItemTodayDealCalcBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public static void bindCalc(OrderDealCalc calc, ItemTodayDealCalcBinding binding) {
            binding.tvTotalAmount.setText(orDash(calc.getTotalAmount()));
            binding.tvNetAmount.setText(orDash(calc.getNetAmount()));
            binding.tvTodayPl.setText(orDash(calc.getTodayPL()));
            binding.tvTodayPl.setTextColor(plColor(calc.getTodayPL()));
        }
    }
}
