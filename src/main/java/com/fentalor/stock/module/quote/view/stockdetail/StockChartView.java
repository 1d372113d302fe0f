package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.land.ChartsLandLayout;
import com.fentalor.stock.module.quote.stockquote.views.RefreshCallback;
import com.fentalor.stock.module.quote.view.ChartSettingPopup;
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.stream.TimeSharingStream;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import quote.actions.QuoteSourceData;

/**
 * The portrait quote page's charts: the landscape charts (time-sharing and K-lines) plus what the
 * portrait page needs: it follows the quote level and the quote source, keeps the chart type the
 * user saved, tells whether pull-to-refresh may run while the crosshair is dragged, and hands the
 * time-sharing of a day the user picks on the day K-line to a listener (the detail's pop-up).
 */
public class StockChartView extends ChartsLandLayout implements DefaultLifecycleObserver {
    private static final String TAG = "StockChartView";
    private static final int TAB_DAY_K = 2;

    public interface OnTimeShareCallback {
        void onTimeShare(List<TimeSharingData> list, float xMinVal, int lineType);
    }

    private RefreshCallback refreshCallback;
    private OnTimeShareCallback timeShareCallback;
    private StockDetailViewModel viewModel;
    private CrossCallBack outerCross;
    private boolean needLoad = true;
    private int greyType = 1;
    private Disposable timeShareDisposable;

    /** A new quote level reloads the charts at that level. */
    public final Observer<Integer> mLevelObserver = level -> refreshChartsData();

    /** The first requested quote after a reset loads the charts for the market's status. */
    public final Observer<QuoteSourceData> mQuoteInfoObserver = data -> {
        if (data == null || !(data.getData() instanceof QuoteInfo)) return;
        QuoteInfo info = (QuoteInfo) data.getData();
        setQuoteInfo(info);
        if ("request".equals(data.getSource()) && needLoad) {
            needLoad = false;
            Integer status = info.getMarket_status_info() == null ? null : info.getMarket_status_info().getStatus();
            initTickDataOnce(status == null ? 0 : status);
            refreshChartsData();
        }
    };

    public final Observer<QuoteInfo> quoteInfoObserver = this::setQuoteInfo;

    public StockChartView(Context context) {
        this(context, null);
    }

    public StockChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setCrossCallBack(new CrossCallBack() {
            @Override
            public void onTimeShareMoved(TimeSharingCrossNode node, int index) {
                if (refreshCallback != null) refreshCallback.onRefreshEnable(node == null);
                if (outerCross != null) outerCross.onTimeShareMoved(node, index);
            }

            @Override
            public void onKlineMoved(KLinePoint node, int index) {
                if (refreshCallback != null) refreshCallback.onRefreshEnable(node == null);
                if (outerCross != null) outerCross.onKlineMoved(node, index);
                if (node != null && getCurrentTab() == TAB_DAY_K) loadTimeShare(node.time, index);
            }
        });
        // The chart settings (adjustment, shape, lines, compare, chip, draw, indicator settings)
        // open from the icon at the end of the chart tabs.
        ImageView setting = new ImageView(context);
        setting.setId(R.id.iv_chart_setting);
        setting.setImageResource(R.drawable.ic_settings);
        setting.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setting.setOnClickListener(v -> {
            if (stock != null) new ChartSettingPopup(getContext(), stock, greyType).show();
        });
        tabLayout.addView(setting, new LinearLayout.LayoutParams(UIUtil.dip2px(32), LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCrossCallBack(CrossCallBack crossCallBack) {
        outerCross = crossCallBack;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setOnTimeShareCallback(OnTimeShareCallback timeShareCallback) {
        this.timeShareCallback = timeShareCallback;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) attachStock(viewModel.getStock());
    }

    @Override
    public void setGreyType(int greyType) {
        super.setGreyType(greyType);
        this.greyType = greyType;
    }

    /** The next requested quote loads the charts again. */
    public void resetMarketStatus() {
        needLoad = true;
    }

    /** Shows the chart type the user saved last. */
    public void changeChartView() {
        int saved = SettingsPrefs.getPrefs().getInteger("key_chart_type", 0);
        if (saved != getCurrentTab()) setTabIndex(saved, -1);
    }

    public void onRefreshKLine(boolean refresh) {
        onRefreshKLine(refresh, -1);
    }

    /** Reloads the charts when asked; a tab index of 0 or more also switches to that chart. */
    public void onRefreshKLine(boolean refresh, int tabIndex) {
        if (tabIndex >= 0) {
            setTabIndex(tabIndex, -1);
        } else if (refresh) {
            refreshChartsData();
        }
    }

    /** Puts the K-line's cross on the day the time-share pop-up steps to, as a tap there does (the pop-up then gets that day); null clears it. */
    public void setCrossIndex(Integer index) {
        getKLineView().setSelectedIndex(index == null ? -1 : index);
    }

    /** Back to the day K-line after the holding-cost view was closed. */
    public void resetDayKLineState() {
        sIsChipClosed = true;
        if (getCurrentTab() >= TAB_DAY_K) setTabIndex(TAB_DAY_K, -1);
    }

    public void refreshChartsData() {
        refreshData();
    }

    /** Loads the time-sharing of the trade day picked on the day K-line and hands it on with its bar's index (its x). */
    private void loadTimeShare(long tradeDay, int index) {
        if (timeShareCallback == null || stock == null) return;
        if (timeShareDisposable != null) timeShareDisposable.dispose();
        int level = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        timeShareDisposable = QuoteModelHelper.getQuoteManager()
                .requestStream(new TimeSharingStream(new StockID(stock, greyType), "1", level, 0, tradeDay))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (timeShareCallback != null && s.getDatas() != null) {
                        timeShareCallback.onTimeShare(s.getDatas(), index, getTsIndex());
                    }
                }, e -> YXLog.e(TAG, e));
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        onResume();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timeShareDisposable != null) timeShareDisposable.dispose();
    }
}
