/*
 * Lists recent monitoring signal notifications, capped at four rows. Each row shows the time,
 * stock name, signal name and up to two data values. bindSignal fills a row from one
 * SignalNotification. It wires a throttled click that opens the stock detail page and colours the
 * signal fields from the notification's colour value. It also parses the JSON describe text into
 * SignalData, whose fields go to the two data slots according to the signal id. A slot is hidden
 * whenever its chosen value is empty or no data was parsed.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.monitor.api.bean.SignalData;
import com.fentalor.stock.module.quote.monitor.api.bean.SignalNotification;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.AutoSizeTextView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import observer.ResponseObserver;

import binding.ViewClicks;

public class MonitorOptAdapter extends RecyclerView.Adapter<MonitorOptAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * A raw list whose elements are cast to SignalNotification on bind; null counts as empty.
     */
    private List items;

    public MonitorOptAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_monitor_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindSignal((SignalNotification) items.get(position), holder, position);
    }

    private void bindSignal(SignalNotification notification, ViewHolder holder, int position) {
        int id = notification.getSignalId();
        // A new click subscription is made on every bind. throttleFirst keeps only the first tap
        // in each 500 ms window, so a double tap opens the detail page once.
        ViewClicks.clicks(holder.itemView)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new ResponseObserver() {
                    public void onClick(Unit event) {
                        super.onNext(event);
                        String stockCode = notification.getStockCode();
                        // The code is split into a two-letter market prefix and the in-market
                        // code. For example, "sh600000" gives market "sh" and code "600000". Codes
                        // of two or fewer characters are ignored, so an empty code is never passed
                        // on.
                        if (stockCode != null && stockCode.length() > 2) {
                            String market = stockCode.substring(0, 2);
                            String inMarketCode = stockCode.substring(2);
                            StockDetailActivity.startActivity(context, new SecuID(market, inMarketCode));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Click events arrive as Object and are cast to Unit before going to
                        // onClick.
                        onClick((Unit) o);
                    }
                });
        // The same StockUtils2 colour mapping is applied to the signal name and both data views,
        // so all three share one colour.
        int color = notification.getColor();
        // Time
        holder.timeView.setText(DateUtil.getStrTimeFormat(notification.getUnixTime(), "HH:mm:ss"));
        // Name
        holder.stockNameView.setText(notification.getStockName());
        // Type
        holder.typeView.setText(notification.getSignalName());
        holder.typeView.setTextColor(StockUtils2.getPriceTextColor(color));
        holder.data1View.setTextColor(StockUtils2.getPriceTextColor(color));
        holder.data2View.setTextColor(StockUtils2.getPriceTextColor(color));

        String describe = notification.getDescribe();
        SignalData data = null;
        if (!TextUtils.isEmpty(describe)) {
            // Gson parses the describe text. A null or empty describe skips parsing and leaves
            // data null, which hides both slots.
            data = SingleManager.getGson().fromJson(describe, SignalData.class);
        }

        if (data == null) {
            holder.data1View.setVisibility(View.GONE);
            holder.data2View.setVisibility(View.GONE);
        } else {
            // Data
            String amplitude = data.getAmplitude();
            String price = data.getPrice();
            // Local names differ from their sources: orderBookTotalBid holds getTradePrice,
            // orderBookTotalAsk holds getLots, and colseRelatedPrice holds getMultiple.
            String orderBookTotalBid = data.getTradePrice();
            String orderBookTotalAsk = data.getLots();
            String colseRelatedPrice = data.getMultiple();
            // The signal id picks the slot contents, and each group of cases shares one
            // arrangement. Any id outside 1 to 9 falls to the default, price then amplitude. For
            // example, id 6 with lots "200" and an empty trade price shows "200" in data1 and
            // hides data2.
            switch (id) {
                case 1:
                case 2:
                    // data1 振幅 data2 价格 显示
                    holder.data1View.setVisibility(TextUtils.isEmpty(amplitude) ? View.GONE : View.VISIBLE);
                    holder.data1View.setText(amplitude);
                    holder.data2View.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
                    holder.data2View.setText(price);
                    break;
                case 3:
                case 4:
                    // data1 振幅 data2 空 隐藏
                    holder.data1View.setVisibility(TextUtils.isEmpty(amplitude) ? View.GONE : View.VISIBLE);
                    holder.data1View.setText(amplitude);
                    holder.data2View.setVisibility(View.GONE);
                    break;
                case 5:
                case 6:
                    // data1 手数 data2 成交价
                    holder.data1View.setVisibility(TextUtils.isEmpty(orderBookTotalAsk) ? View.GONE : View.VISIBLE);
                    holder.data1View.setText(orderBookTotalAsk);
                    holder.data2View.setVisibility(TextUtils.isEmpty(orderBookTotalBid) ? View.GONE : View.VISIBLE);
                    holder.data2View.setText(orderBookTotalBid);
                    break;
                case 7:
                case 8:
                case 9:
                    // data1 倍数 data2 振幅 显示
                    holder.data1View.setVisibility(TextUtils.isEmpty(colseRelatedPrice) ? View.GONE : View.VISIBLE);
                    holder.data1View.setText(colseRelatedPrice);
                    holder.data2View.setVisibility(TextUtils.isEmpty(amplitude) ? View.GONE : View.VISIBLE);
                    holder.data2View.setText(amplitude);
                    break;
                default:
                    // data1 价格 data2 振幅 显示
                    holder.data1View.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
                    holder.data1View.setText(price);
                    holder.data2View.setVisibility(TextUtils.isEmpty(amplitude) ? View.GONE : View.VISIBLE);
                    holder.data2View.setText(amplitude);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // At most four rows are shown. A list of 7 notifications yields 4; a list of 3 yields 3.
        if (items == null) return 0;
        else if (items.size() > 4) return 4;
        return items.size();
    }

    /**
     * Static holder that caches the row's views so bindSignal can fill them without lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView stockNameView;
        TextView typeView;
        AutoSizeTextView data1View, data2View;
        LinearLayout dataLayout;

        public ViewHolder(View itemView) {
            // The cast below works because onCreateViewHolder inflates with the parent
            // RecyclerView, which gives the item RecyclerView.LayoutParams. The 36 dp end margin
            // is set once per holder.
            super(itemView);
            ((RecyclerView.LayoutParams) itemView.getLayoutParams()).setMarginEnd(DensityUtils.dp2px(36));
            // Time
            timeView = itemView.findViewById(R.id.tv_time);
            // Name
            stockNameView = itemView.findViewById(R.id.tv_stock_name);
            // Type
            typeView = itemView.findViewById(R.id.tv_type);
            // Data
            data1View = itemView.findViewById(R.id.tv_data_1);
            data2View = itemView.findViewById(R.id.tv_data_2);
            dataLayout = itemView.findViewById(R.id.ll_data);
            // Time and name colours are fixed once here, while the type and data colours change
            // per signal in bindSignal.
            timeView.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));
            stockNameView.setTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));
        }
    }

}
