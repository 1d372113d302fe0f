/*
 * Shows QuoteInfo rows with name, code with market suffix, price and change percent. The row count
 * comes from setDataCount, not from the data list, and offset maps each adapter position to a data
 * index. Positions whose index falls outside the list render as "--" placeholders. With
 * hasExtraItem set and at least 20 rows, the count grows by one, and every position from 20 up
 * uses the tip view type. Item clicks are throttled to one per second and report the data index
 * and QuoteInfo to mClickListener.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.adapter.SimpleRecyclerAdapter;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import binding.ViewClicks;

public class IndexRandAdapter extends SimpleRecyclerAdapter<RecyclerView.ViewHolder, QuoteInfo> {
    /**
     * View type returned for positions 20 and above when hasExtraItem is set; tip holders get no
     * binding.
     */
    private static final int VIEW_TYPE_TIP = 1;
    /**
     * Row count reported to RecyclerView; it can differ from mDataList.size(), which bindItem
     * checks separately.
     */
    private int dataCount = 0;
    /**
     * Subtracted from the adapter position to get the index into mDataList.
     */
    private int offset = 0;
    private boolean showDelay = false;
    private boolean hasExtraItem = false;

    public IndexRandAdapter(Context context, String label, List dataList) {
        super(context, dataList);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_constiuent_stock, parent, false);
        return new IndexRandAdapter.StockViewHolder(view);
    }


    @Override
    protected void onBindView(final RecyclerView.ViewHolder holder, final int position) {
        // Tip holders are skipped here, so the tip layout is shown exactly as inflated.
        if (holder instanceof StockViewHolder) {
            ((StockViewHolder) holder).bindItem(position);
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (hasExtraItem && position >= 20) {
            return VIEW_TYPE_TIP;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Tip rows inflate their own layout; every other type falls back to the one-argument
        // onCreateView stock row.
        if (viewType == VIEW_TYPE_TIP) {
            return new TipViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_bmp_tip, parent, false));
        }
        return onCreateView(parent);
    }

    @Override
    public int getItemCount() {
        // E.g. dataCount 20 with hasExtraItem gives 21 rows, with position 20 as the tip;
        // dataCount 15 gives 15 rows and no tip, even with the flag set.
        if (hasExtraItem && dataCount >= 20) {
            return dataCount + 1;
        }
        return dataCount;
    }


    class TipViewHolder extends RecyclerView.ViewHolder {
        public TipViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    class StockViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, codeView, priceView, changeView;
        private View delayView;

        public StockViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stock_name_tv);
            codeView = itemView.findViewById(R.id.stock_code_tv);
            priceView = itemView.findViewById(R.id.stock_price_tv);
            changeView = itemView.findViewById(R.id.stock_chg_tv);
            delayView = itemView.findViewById(R.id.tv_delay);
        }


        public void bindItem(int position) {
            // E.g. offset 3: position 2 gives index -1 and a placeholder row, and position 3 gives
            // data index 0.
            if (position - offset >= 0 && position - offset < mDataList.size()) {
                YXLog.i(IndexRandAdapter.class.getSimpleName(), position + "----" + offset + "-----" + mDataList.size());
                final QuoteInfo quoteInfo = mDataList.get(position - offset);

                nameView.setText(quoteInfo.getStock().getName());
                // Market is upper-cased after the code, e.g. code "600000" and market "sh" give
                // "600000.SH".
                String code = String.format("%s.%s", quoteInfo.getStock().getCode(), quoteInfo.getStock().getMarket().toUpperCase());
                codeView.setText(code);
                // The change value, not the percent shown, decides the color of both price and
                // change text below.
                double mChgVal = quoteInfo.getQuote_data().getChange();
                //实际价格
                priceView.setText(Utils.reBuildNum(quoteInfo.getPrice_base(), quoteInfo.getQuote_data().getNow()));

                //涨跌幅
                changeView.setText(Utils.reBuildNumWidthSign(2, quoteInfo.getQuote_data().getRoc()) + "%");

                StockUtils2.setPriceTextColor(mChgVal, priceView);
                StockUtils2.setPriceTextColor(mChgVal, changeView);
                // A new throttled click subscription is made on each bind; throttleFirst passes
                // the first click and drops any others within the next 1000 ms.
                ViewClicks.clicks(itemView)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(new NextObserver() {
                            @Override
                            public void onNext(Object o) {
                                super.onNext((Unit) o);
                                if (mClickListener != null) {
                                    // Reports the data index captured at bind time, not the
                                    // adapter position.
                                    mClickListener.onItemClick(position - offset, quoteInfo);
                                }
                            }
                        });

                if (showDelay) {
                    delayView.setVisibility(View.VISIBLE);
                } else {
                    delayView.setVisibility(View.GONE);
                }
            } else {
                // Every field is reset because the holder may be recycled from a data row; color 0
                // is passed as a neutral change value.
                nameView.setText("--");
                codeView.setText("--");
                priceView.setText("--");
                changeView.setText("--");
                StockUtils2.setPriceTextColor(0, priceView);
                StockUtils2.setPriceTextColor(0, changeView);
                itemView.setOnClickListener(null);
                delayView.setVisibility(View.GONE);
            }

        }
    }


    /**
     * This setter and the next two do not notify, so the new value only shows on rows bound
     * afterwards.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setHasExtraItem(boolean hasExtraItem) {
        this.hasExtraItem = hasExtraItem;
    }


    public void setShowDelay(boolean showDelay) {
        this.showDelay = showDelay;
    }

    public void setDataCount(int dataCount) {
        // Notifies only when the count actually changes; new data with an unchanged count needs
        // its own notify call.
        if (this.dataCount != dataCount) {
            this.dataCount = dataCount;
            notifyDataSetChanged();
        }
    }
}
