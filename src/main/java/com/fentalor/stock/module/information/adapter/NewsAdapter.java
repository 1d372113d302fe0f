/*
 * Binds news items to RecyclerView rows and opens a stock or news detail page when a row is
 * clicked. setDataList replaces the held items and addDataList appends a page to them; neither one
 * notifies the RecyclerView, so the caller has to report the change. Each bind reads the item's
 * read state from NewsReadStore. A row click writes to that same store, so the title keeps its
 * read look after the row is recycled and bound again.
 */
package com.fentalor.stock.module.information.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import lg.NewsReadStore;

/** The rows of a news list: title, picture, source, time and the first related stock. */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    private final Fragment fragment;
    /**
     * The adapter's own list: addAll copies the caller's elements into it, so later edits to the
     * caller's list don't show here.
     */
    private final List<NewsBean> dataList = new ArrayList<>();

    public NewsAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setDataList(List<NewsBean> list) {
        dataList.clear();
        addDataList(list);
    }

    public void addDataList(List<NewsBean> list) {
        // A null page is ignored, so setDataList(null) leaves the list empty.
        if (list != null) {
            dataList.addAll(list);
        }
    }

    public NewsBean getItemPosition(int position) {
        // Returns null instead of throwing for a position outside 0..size-1, such as -1 or size.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        NewsBean news = dataList.get(position);
        holder.title.setText(news.getTitle());
        // The selected state carries the read flag and is set on every bind, because a reused
        // holder still holds the previous item's state.
        holder.title.setSelected(NewsReadStore.getInstance().getReadState(news).isRead());
        holder.source.setText(news.getSource());
        // TextUtils.isEmpty treats null and "" alike, so a missing source hides the view instead
        // of leaving a blank gap.
        holder.source.setVisibility(TextUtils.isEmpty(news.getSource()) ? View.GONE : View.VISIBLE);
        holder.time.setText(DateUtil.getNewsPublishTime(news.getPublishTime()));
        holder.tag.setText(news.getTag());
        holder.tag.setVisibility(TextUtils.isEmpty(news.getTag()) ? View.GONE : View.VISIBLE);
        List<String> images = news.getImgList();
        // Only the first image is loaded. With no images the view is hidden, so the row has no
        // empty picture slot.
        if (images != null && !images.isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image).load(images.get(0)).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // getStockName is null when there is no related stock, so the stock area shows only when
        // there is a first related stock.
        if (TextUtils.isEmpty(news.getStockName())) {
            holder.stockInfo.setVisibility(View.GONE);
        } else {
            holder.stockInfo.setVisibility(View.VISIBLE);
            holder.stockName.setText(news.getStockName());
            holder.stockChg.setText(news.getStockChg());
            // Selected means zero or above, so a 0.00% change is drawn like a gain.
            holder.stockChg.setSelected(news.getStockChgValue() >= 0);
        }
        // The listener is set even while the stock area is hidden. getStock returns null without a
        // related stock, and the click then does nothing.
        holder.stockInfo.setOnClickListener(v -> {
            if (news.getStock() != null) {
                StockDetailActivity.startActivity(v.getContext(), news.getStock());
            }
        });
        // Hides the divider under the last row only.
        holder.line.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
        // Marks the item read, then selects the title at once so the change shows before any
        // rebind, and only then opens the detail page with the news id and algorithm.
        holder.itemView.setOnClickListener(v -> {
            NewsReadStore.getInstance().markRead(news);
            holder.title.setSelected(true);
            InfoDetailActivity.start(fragment.requireContext(), "", 1, news.getNewsId(), news.getAlgorithm());
        });
    }

    /**
     * Looks up the row's views once, so binding doesn't repeat the findViewById calls.
     */
    static class NewsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;
        final TextView time;
        final TextView tag;
        final ImageView image;
        final View stockInfo;
        final TextView stockName;
        final TextView stockChg;
        final View line;

        NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title_tv);
            source = itemView.findViewById(R.id.news_source_tv);
            time = itemView.findViewById(R.id.news_times_tv);
            tag = itemView.findViewById(R.id.news_label_tv);
            image = itemView.findViewById(R.id.news_small_iv);
            stockInfo = itemView.findViewById(R.id.stock_info_ll);
            stockName = itemView.findViewById(R.id.stock_name_tv);
            stockChg = itemView.findViewById(R.id.stock_chg_tv);
            line = itemView.findViewById(R.id.news_line_view);
        }
    }
}
