/*
 * Binds 7x24 news flashes to rows, each with a day header, time, title, text and one chip per
 * related stock. The flash list is held by reference, so the caller edits it and notifies the
 * adapter. The chips are rebuilt from scratch on every bind, and each chip's tag lets other code
 * find it by stock and row. A chip click opens that stock's detail page.
 */
package com.fentalor.stock.module.information.adapter;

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
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;

import java.util.List;

/**
 * The 7x24 news flashes: a day header on the first flash of each day, the time, title and text,
 * and a chip for each related stock. A chip is tagged market + code + position so the list can
 * find it when the stock's quote changes.
 */
public class SeventDaysNewsAdapter extends RecyclerView.Adapter<SeventDaysNewsAdapter.FlashHolder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy; getItemCount and binding read it live.
     */
    private final List<NewsFlash> newsList;

    public SeventDaysNewsAdapter(Context context, List<NewsFlash> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @NonNull
    @Override
    public FlashHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FlashHolder(LayoutInflater.from(context).inflate(R.layout.item_seven_days_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FlashHolder holder, int position) {
        NewsFlash flash = newsList.get(position);
        long ms = flash.getPublishTime();
        // The header always shows on the first row, and on any later flash marked titleBar. Its
        // text is set either way, because visibility alone decides whether the header is seen.
        holder.day.setVisibility(position == 0 || flash.isTitleBar() ? View.VISIBLE : View.GONE);
        holder.day.setText(DateUtil.getStickTimeStr(ms));
        // Shows the publish time as hours and minutes, such as 09:30.
        holder.time.setText(DateUtil.getStrTimeFormat(ms, "HH:mm"));
        holder.title.setText(flash.getTitle());
        // A null or empty title hides the title view, so a flash with only text shows no blank
        // line.
        holder.title.setVisibility(TextUtils.isEmpty(flash.getTitle()) ? View.GONE : View.VISIBLE);
        holder.content.setText(flash.getContent());
        // Clears the chips of whatever flash this recycled holder showed before; without this,
        // chips would pile up across binds.
        holder.stocks.removeAllViews();
        List<NewsBean.RelationStock> stocks = flash.getRelationStocks();
        // A null or empty stock list hides the area. A null list also returns early, and an empty
        // list just skips the loop.
        holder.stocks.setVisibility(stocks == null || stocks.isEmpty() ? View.GONE : View.VISIBLE);
        if (stocks == null) {
            return;
        }
        for (NewsBean.RelationStock stock : stocks) {
            View chip = LayoutInflater.from(context).inflate(R.layout.item_news_flash_stock, holder.stocks, false);
            // The tag joins market, code and row, for example "hk" + "00700" + 3 gives "hk007003".
            // The row position tells apart the same stock appearing in two flashes.
            chip.setTag(stock.getMarket() + stock.getCode() + position);
            ((TextView) chip.findViewById(R.id.stock_name_tv)).setText(stock.getName());
            ((TextView) chip.findViewById(R.id.stock_code_tv)).setText(stock.getCode());
            TextView chg = chip.findViewById(R.id.stock_chg_tv);
            // chg is the percent times 100, so 123 becomes 1.23 before it is formatted and "%" is
            // appended.
            chg.setText(Utils.reBuildNumWidthSign(2, stock.getChg() / 100d) + "%");
            // The chip opens the stock page by market and code, using the chip's own stock.
            chip.setOnClickListener(v -> StockDetailActivity.startActivity(context, stock.getMarket(), stock.getCode()));
            holder.stocks.addView(chip);
        }
    }

    static class FlashHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView time;
        final TextView title;
        final TextView content;
        final LinearLayout stocks;

        FlashHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tv_day);
            time = itemView.findViewById(R.id.tv_time);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
            stocks = itemView.findViewById(R.id.stock_layout);
        }
    }
}
