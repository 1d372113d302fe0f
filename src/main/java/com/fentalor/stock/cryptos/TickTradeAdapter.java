package com.fentalor.stock.cryptos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.views.adapter.SimpleRecyclerAdapter;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TickData;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class TickTradeAdapter extends SimpleRecyclerAdapter<TickTradeAdapter.ViewHolder, TickData> {
    protected TreeMap<String, TickData> mStockDataTreeMap;
    private double mPClosePrice;
    private int mPriceBase = 3;
    private double mClosePrice;
    private String mMarket;
    private Integer mMarketStatus;
    public static final String TAG = "TickTradeAdapter";
    private int mRiseColor;
    private int mFallColor;
    private int mFlatColor;
    private Drawable mRiseDrawable;
    private Drawable mFallDrawable;
    private Drawable mFlatDrawable;
    private boolean mIsShowingDirection;

    public TickTradeAdapter(Context context) {
        super(context);
        initTreeMap();
        int color = SingleManager.getUserInfo().getLineColorHk();
        // A line-colour setting of 2 picks the green-rise and red-fall icons; any other value
        // picks the opposite pair.
        int riseRes = color == 2 ? R.drawable.ic_tick_rise_green : R.drawable.ic_tick_rise_red;
        int fallRes = color == 2 ? R.drawable.ic_tick_fall_red : R.drawable.ic_tick_fall_green;
        mRiseColor = StockUtils2.getFallColor();
        mRiseDrawable = ResUtils.getTopDrawable(riseRes);
        mFallColor = StockUtils2.getAppPriceColor();
        mFallDrawable = ResUtils.getTopDrawable(fallRes);
        mFlatColor = ContextCompat.getColor(mContext, R.color.flat);
        mFlatDrawable = getFlatDrawable();
    }

    @Override
    public void setDataList(List<TickData> pDatas) {
        if (pDatas == null) {
            return;
        }
        if (mStockDataTreeMap.size() > 0) {
            TickData lastData = mStockDataTreeMap.lastEntry().getValue();
            if (pDatas.size() > 0) {
                TickData firstData = pDatas.get(0);
                TickData endData = pDatas.get(pDatas.size() - 1);
                // The batch may arrive in either order, so the later of its two ends is taken as
                // its newest tick.
                TickData index = firstData.getTime() < endData.getTime() ? endData : firstData;
                // A batch newer than everything stored replaces it all; otherwise the ticks are
                // merged by key.
                if (lastData.getTime() < index.getTime()) {
                    mStockDataTreeMap.clear();
                }
            } else if (!DateUtil.isToday(lastData.getTime())) {
                mStockDataTreeMap.clear();
            }
        }
        for (TickData detailData : pDatas) {
            mStockDataTreeMap.put(detailData.getKey(), detailData);
        }
        // The list is always rebuilt from the map, so it stays sorted by time, then seqId.
        super.setDataList(new ArrayList<>(mStockDataTreeMap.values()));
        notifyDataSetChanged();
    }

    @Override
    public void addDataList(List<TickData> pDatas) {
        if (pDatas == null) {
            return;
        }
        for (TickData data : pDatas) {
            mStockDataTreeMap.put(data.getKey(), data);
        }
        // The diff must run against the old mDataList, so its contents are replaced only after the
        // updates are dispatched.
        List<TickData> newDatas = new ArrayList<>(mStockDataTreeMap.values());
        DiffUtil.DiffResult result =
            DiffUtil.calculateDiff(new TickDiffCallBack(mDataList, newDatas));
        result.dispatchUpdatesTo(this);
        mDataList.clear();
        mDataList.addAll(newDatas);
    }

    public void addDataListAutoScroll(List<TickData> pDatas, Consumer<Integer> callback) {
        if (pDatas == null) {
            return;
        }
        for (TickData data : pDatas) {
            mStockDataTreeMap.put(data.getKey(), data);
        }
        List<TickData> newDatas = new ArrayList<>(mStockDataTreeMap.values());
        // Reports how many rows were added, before the diff is dispatched. This is zero when every
        // tick's key was already stored.
        callback.accept(newDatas.size() - mDataList.size());
        DiffUtil.DiffResult result =
            DiffUtil.calculateDiff(new TickDiffCallBack(mDataList, newDatas));
        result.dispatchUpdatesTo(this);
        mDataList.clear();
        mDataList.addAll(newDatas);
    }

    public void addHeaderDataList(List<TickData> pDatas) {
        // Rows go only into mDataList, not the map, so the next set or add call rebuilds without
        // them.
        if (mDataList != null) {
            mDataList.addAll(0, pDatas);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        // Only the map is cleared; the shown rows stay until the next set or add call.
        mStockDataTreeMap.clear();
    }

    public void setPClosePrice(double pClosePrice) {
        mPClosePrice = pClosePrice;
    }

    public void setPriceBase(int pPriceBase) {
        mPriceBase = pPriceBase;
    }

    /**
     * Sets the previous close and mClosePrice, which getClosePrice uses outside US regular hours.
     */
    public void setClosePrice(double pClosePrice, double closePrice) {
        setPClosePrice(pClosePrice);
        mClosePrice = closePrice;
    }

    /**
     * Sets the previous close and the price precision, leaving mClosePrice unchanged.
     */
    public void setClosePrice(double pClosePrice, int priceBase) {
        setPClosePrice(pClosePrice);
        setPriceBase(priceBase);
    }

    protected void initTreeMap() {
        // Keys must be two numeric parts joined by '-', or parsing throws on insertion. Equal time
        // and seqId count as the same key, so a later tick replaces an earlier one.
        mStockDataTreeMap =
            new TreeMap<>((o1, o2) -> {
                // key 格式为 time-seqId, 先按时间再按 seqId 排序
                String[] keyO1 = o1.split("-");
                String[] keyO2 = o2.split("-");
                long timeO1 = Long.valueOf(keyO1[0]);
                long timeO2 = Long.valueOf(keyO2[0]);
                if (timeO1 != timeO2) {
                    return Long.compare(timeO1, timeO2);
                } else {
                    Long seqIdO1 = Long.valueOf(keyO1[1]);
                    Long seqIdO2 = Long.valueOf(keyO2[1]);
                    return Long.compare(seqIdO1, seqIdO2);
                }
            });
    }

    @Override
    protected void onBindView(ViewHolder holder, int position) {
        YXLog.d(TAG, "onBindView");
        holder.bindData(mDataList.get(position), position);
    }

    protected int getLayoutId() {
        return R.layout.item_five_hand;
    }

    protected Drawable getFlatDrawable() {
        return ResUtils.getTopDrawable(R.drawable.ic_tick_flat);
    }

    @Override
    protected ViewHolder onCreateView(@NonNull ViewGroup parent) {
        YXLog.d(TAG, "onCreateView");
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    protected String processTickPrice(TickData pDetailData, int pPriceBase) {
        return Utils.reBuildNumWithoutZero(pPriceBase, pDetailData.getPrice());
    }

    protected String processTickVolume(TickData pDetailData, int pPriceBase) {
        if (pDetailData == null) {
            return "--";
        }
        return QuoteUtil.formatWithUnit(pDetailData.getVolume());
    }

    public void setMarket(String market) {
        mMarket = market;
    }

    public void setMarketStatus(Integer pMarketStatus) {
        mMarketStatus = pMarketStatus;
    }

    /**
     * Reads the newest tick, which is last in key order, so the list must not be empty. Direct 1
     * gives 1, 2 gives -1, and anything else gives 0.
     */
    public double getAnimDirection() {
        TickData data = mDataList.get(mDataList.size() - 1);
        if (data.getDirect() == 1) {
            return 1.0d;
        } else if (data.getDirect() == 2) {
            return -1.0d;
        }
        return 0.0d;
    }

    public static class TickDiffCallBack extends DiffUtil.Callback {
        private List<TickData> mOldDatas;
        private List<TickData> mNewDatas;

        public TickDiffCallBack(List<TickData> mOldDatas, List<TickData> mNewDatas) {
            this.mOldDatas = mOldDatas;
            this.mNewDatas = mNewDatas;
        }

        @Override
        public int getOldListSize() {
            return mOldDatas != null ? mOldDatas.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return mNewDatas != null ? mNewDatas.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            TickData oldData = mOldDatas.get(oldItemPosition);
            TickData newData = mNewDatas.get(newItemPosition);

            return (oldData.getTime() == newData.getTime()) &&
                   (oldData.getSeqId() == newData.getSeqId());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            TickData oldData = mOldDatas.get(oldItemPosition);
            TickData newData = mNewDatas.get(newItemPosition);
            // 先判断 time 和 seqId
            if (oldData.getTime() != newData.getTime()) {
                return false;
            }
            if (oldData.getSeqId() != newData.getSeqId()) {
                return false;
            }
            // Price, volume and direction are compared exactly, so any change rebinds the row.
            if (oldData.getPrice() != newData.getPrice()) {
                return false;
            }
            if (oldData.getVolume() != newData.getVolume()) {
                return false;
            }
            return oldData.getDirect() == newData.getDirect();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTime;
        TextView mPrice;
        TextView mCount;
        ImageView mDirection;

        public ViewHolder(View view) {
            super(view);
            mTime = view.findViewById(R.id.tv_name);
            mPrice = view.findViewById(R.id.tv_price);
            mCount = view.findViewById(R.id.tv_count);
            mDirection = view.findViewById(R.id.iv_direction);
            // Visibility is read only when the holder is created, so setShowingDirection affects
            // only holders created afterwards.
            mDirection.setVisibility(mIsShowingDirection ? View.VISIBLE : View.GONE);
        }

        private double getClosePrice(TickData data) {
            // Drops the last five digits and keeps the next four as HHmm; a time ending in
            // 093015123 gives 930, which the US ranges below compare against.
            long time = (data.getTime() / 100000L) % 10000L;
            // US regular hours (930 to 1600) use the previous close; pre-market (400 to 929) uses
            // mClosePrice only in simple pre-hours; any other time uses mClosePrice. Other markets
            // always use the previous close.
            if (Stock.isUSStock(mMarket)) {
                if (time >= 930L && time <= 1600L) {
                    return mPClosePrice;
                } else if (time >= 400L && time < 930L) {
                    if (QuoteExtKt.isSimplePreHours(mMarket, mMarketStatus)) {
                        return mClosePrice;
                    } else {
                        return mPClosePrice;
                    }
                } else {
                    return mClosePrice;
                }
            } else {
                return mPClosePrice;
            }
        }

        public void bindData(TickData value, int position) {
            mTime.setText(
                DateUtils2.formatTime17(Long.valueOf(value.getTime()), R.string.format_HH_MM));
            mPrice.setText(processTickPrice(value, mPriceBase));
            // A zero volume is shown as "--" instead of a formatted amount.
            if (value.getVolume() == 0.0d) {
                mCount.setText("--");
            } else {
                mCount.setText(processTickVolume(value, mPriceBase));
            }
            // The price colour comes from its sign against the reference close chosen for this
            // tick's time.
            double priceChange = value.getPrice() - getClosePrice(value);
            StockUtils2.setPriceTextColor(priceChange, mPrice);
            // Direct 1 is drawn as a rise, 2 as a fall, and any other value as flat.
            if (value.getDirect() == 1) {
                mCount.setTextColor(mRiseColor);
                mDirection.setImageDrawable(mRiseDrawable);
            } else if (value.getDirect() == 2) {
                mCount.setTextColor(mFallColor);
                mDirection.setImageDrawable(mFallDrawable);
            } else {
                mCount.setTextColor(mFlatColor);
                mDirection.setImageDrawable(mFlatDrawable);
            }
        }
    }

    public void setShowingDirection(boolean pShowingDirection) {
        mIsShowingDirection = pShowingDirection;
    }
}
