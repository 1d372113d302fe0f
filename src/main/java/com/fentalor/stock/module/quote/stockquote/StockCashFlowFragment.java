/*
 * Shows the capital flow page of a stock detail screen: inflow and outflow amounts with bar and
 * pie charts, a net inflow line chart, an optional chip distribution view and an optional AI news
 * panel. initBaseView resolves the shared StockDetailViewModel, builds the views and fills the
 * charts with empty placeholders. Each onResume calls refreshData, which starts the cap flow and
 * cap net stream subscriptions (ended on PAUSE), loads chip data and fetches AI trading items. The
 * chip and AI views live in ViewStubs whose inflate listeners set chipView and aiBinding, so those
 * fields stay null until the stubs are made visible.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.PieChart;
import com.fentalor.stock.R;
import com.fentalor.stock.databinding.IncludeStockAiViewBinding;
import com.fentalor.stock.module.ai.AiLoader;
import com.fentalor.stock.module.ai.bean.StockTradingResponse;
import com.fentalor.stock.module.quote.stockquote.views.StockChipView;
import com.fentalor.stock.module.quote.view.turnover.CapFlowBarChart;
import com.fentalor.stock.module.quote.view.turnover.CapNetChartData;
import com.fentalor.stock.module.quote.view.turnover.CapNetLineChart;
import com.fentalor.stock.module.quote.view.turnover.TurnoverBarData;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.CapFlowData;
import com.yx.quote.domainmodel.model.quote.data.CapNetData;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;
import com.yx.quote.domainmodel.stream.CapFlowStream;
import com.yx.quote.domainmodel.stream.CapNetStream;

import kotlin.jvm.functions.Function1;

import com.trello.rxlifecycle4.android.FragmentEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import app.lorrerel.QuoteTextHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import format.QuoteFormatter;

import formatter.DecimalValueFormatter;

import ai.AiViewHelper;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import binding.ViewClicks;

import kotlin.Unit;

/**个股详情的资金流界面*/
public class StockCashFlowFragment extends BaseFragment {
    private StockDetailViewModel viewModel;
    private PieChart pieChart;
    private CapFlowBarChart inflowChart;
    private CapFlowBarChart outflowChart;
    private TextView inflowView;
    private TextView outflowView;
    private TextView netAmountView;
    /**
     * Current stream subscriptions, captured in onSubscribe so the next refresh can dispose a
     * still-live one before subscribing again.
     */
    private Disposable capFlowDisposable;
    private Disposable capNetDisposable;
    private CapNetLineChart lineChart;
    private TextView trendView;
    /**筹码的视图*/
    private StockChipView chipView;

    private ViewStub aiStub;
    private ViewStub chipStub;
    /**
     * Null until the AI stub inflates; loadAiTrading checks it, while the tab handlers and
     * NewsTagClickListener assume it is set.
     */
    private IncludeStockAiViewBinding aiBinding;

    /**
     * Package-level accessor that lets NewsTagClickListener reach the AI views; it returns null
     * before the stub inflates.
     */
    static IncludeStockAiViewBinding getAiBinding(StockCashFlowFragment fragment) {
        return fragment.aiBinding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cash_flow;
    }

    @Override
    protected void initBaseView(View contentView) {
        super.initBaseView(contentView);
        // Walks up the parent chain until a StockDetailFragment is found. If none exists the loop
        // ends with null and the ViewModel is scoped to this fragment instead, so data is shared
        // with the detail screen only when nested inside it.
        Fragment parentFragment = this;
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if(parentFragment instanceof StockDetailFragment) {
                break;
            }
        }
        viewModel = new ViewModelProvider(parentFragment == null ? this : parentFragment)
                .get(StockDetailViewModel.class);

        // These init steps read viewModel.stock, so the ViewModel has to be resolved before them.
        initTurnoverViews(contentView);
        initLineChartView(contentView);
        initChipStub(contentView);
        initAiView(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the subscriptions that the previous pause ended.
        refreshData();
    }

    private void initAiView(View contentView) {
        aiStub = contentView.findViewById(R.id.viewStubAI);
        if (aiStub == null) {
            return;
        }
        // The AI panel appears only when the helper is enabled and isStandStock is true; otherwise
        // the stub stays uninflated and aiBinding stays null.
        if (!AiViewHelper.isEnabled()){
            return;
        }
        if (viewModel.stock.isStandStock()) {
            // The listener has to be set before setVisibility, because making a ViewStub visible
            // inflates it at once and fires this listener, which creates aiBinding.
            aiStub.setOnInflateListener((stub, inflated) -> {
                onAiInflated(stub, inflated);
            });
            aiStub.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.layout_ai).setVisibility(View.VISIBLE);
        }
    }

    private void onAiInflated(ViewStub stub, View inflated) {
        // One listener instance serves both tabs; the clicked tab's tag decides which item it
        // renders.
        Function1 showNewsDetail = new NewsTagClickListener(this);

        aiBinding = IncludeStockAiViewBinding.bind(inflated);
        // Daily starts selected, and loadAiTrading uses the selection to decide which tab to click
        // once data arrives.
        aiBinding.tabDaily.setSelected(true);
        aiBinding.tabDaily.setOnClickListener(v->{
            selectDaily(showNewsDetail, v);
        });
        aiBinding.tabWeekly.setOnClickListener(v->{
            selectWeekly(showNewsDetail,v);
        });
    }

    /**
     * Moves the selection to weekly and renders the weekly tab's tagged item. The two tabs are
     * toggled together, so only one is selected and loadAiTrading clicks just that one.
     */
    private void selectWeekly(Function1 showNewsDetail,View v) {
        aiBinding.tabDaily.setSelected(false);
        aiBinding.tabWeekly.setSelected(true);
        showNewsDetail.invoke(v);
    }

    /**
     * Mirror of selectWeekly for the daily tab.
     */
    private void selectDaily(Function1 showNewsDetail,View v) {
        aiBinding.tabDaily.setSelected(true);
        aiBinding.tabWeekly.setSelected(false);
        showNewsDetail.invoke(v);
    }

    /**
     * 加载ai的trading
     */
    private void loadAiTrading() {
        if (!AiViewHelper.isEnabled()){
            return;
        }

        // Without a stock there is no id to request, so nothing is loaded.
        if (viewModel.stock == null) {
            return;
        }
        if (viewModel.stock.isStandStock()) {
            // bindToLifecycle ends the request at the lifecycle event opposite to the one it was
            // started in, so a late response is dropped instead of touching views.
            new AiLoader().getTrading(viewModel.stock.getId()).compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<StockTradingResponse>>() {
                    @Override
                    public void onNext(BaseResponse<StockTradingResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()&&aiBinding != null) {
                            StockTradingResponse data = response.getData();
                            aiBinding.layoutNews.setVisibility(View.VISIBLE);
                            aiBinding.layoutEmpty.setVisibility(View.GONE);
                            // The daily and weekly items are stored as tab tags;
                            // NewsTagClickListener reads them back from the clicked view.
                            aiBinding.tabDaily.setTag(data.getTradingDaily());
                            aiBinding.tabWeekly.setTag(data.getTradingWeekly());
                            // performClick re-runs the tab's click handler so the selected tab
                            // renders its new tag. That handler may switch back to the empty
                            // layout when the item has no content.
                            if (aiBinding.tabDaily.isSelected()) {
                                aiBinding.tabDaily.performClick();
                            }
                            if (aiBinding.tabWeekly.isSelected()) {
                                aiBinding.tabWeekly.performClick();
                            }
                        }
                    }
                });
        }
    }

    private void initTurnoverViews(View view) {
        Stock stock = viewModel.stock;
        // HK stocks get an extra prefix inserted into the definition text; other stocks get an
        // empty argument.
        final String definitionText = getString(R.string.analytics_money_definition,
                stock.isHKStock() ? getString(R.string.turnover_tips_hk_prefix) : "");
        final String closeText = getString(R.string.i_know);

        // throttleFirst passes the first tap and drops any others within 500 ms, so a quick double
        // tap opens only one dialog.
        ViewClicks.clicks(view.findViewById(R.id.tv_turnover_distribution))
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(new NextObserver<Unit>() {
                @Override
                public void onNext(Unit event) {
                    super.onNext(event);
                    YXDialog.newBuilder(mActivity)
                        .setMessage(definitionText)
                        .setPositiveText(closeText)
                        .setNegativeText(null)
                        .setMessageGravity(Gravity.START)
                        .build()
                        .show();
                }
            });

        inflowView = view.findViewById(R.id.tv_inflow);
        outflowView = view.findViewById(R.id.tv_outflow);
        netAmountView = view.findViewById(R.id.tv_net_amount);

        pieChart = view.findViewById(R.id.pie_chart);
        if (pieChart != null) {
            // Side offsets of 30 leave room for the value labels drawn outside the slices, and the
            // 75% transparent hole turns the pie into a ring with the title in its middle.
            pieChart.setExtraOffsets(30, 0, 30, 0);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.TRANSPARENT);
            pieChart.setHoleRadius(75f);
            pieChart.setCenterText(ResUtils.getStringFromTop(R.string.analytics_money_distribution));
            pieChart.setCenterTextColor(getResources().getColor(R.color.textColorHint));
            pieChart.setCenterTextSizePixels(UIUtil.sp2px(16));
            pieChart.setDrawCenterText(true);
            pieChart.setTransparentCircleRadius(0);
            pieChart.setRotationEnabled(true);
            // Slice values are shown as percentages of the total, so callers pass raw amounts.
            pieChart.setUsePercentValues(true);
            /**禁用entry label*/
            pieChart.setDrawEntryLabels(false);
            pieChart.getDescription().setEnabled(false);
            pieChart.setHighlightPerTapEnabled(false);
            pieChart.getLegend().setEnabled(false);
        }
        inflowChart = view.findViewById(R.id.inflow_chart);
        outflowChart = view.findViewById(R.id.outflow_chart);
        // Placeholder data gives the charts something to draw until the first cap flow event
        // arrives.
        initEmptyCharts();
    }

    /**
     * 刷新，刷新chart的时候，我们要首先获取chart数据
     */
    private void refreshData() {
        watchCapFlowStream();
        watchCapNetStream();
        loadChipDistribution();
        loadAiTrading();
    }

    /**
     * 分析资金流
     *
     * @param stream stream
     */
    private void onCapFlowData(CapFlowStream stream) {
        // Events without data are ignored, leaving the previous values on screen.
        if (stream == null || stream.getData() == null) {
            return;
        }
        updateCapFlowViews(stream.getData());
    }

    private void updateCapFlowViews(CapFlowData data) {
        /**输入资本流量*/
        inflowView.setText(formatAmount(data.getIn()));
        /**输出资本流量*/
        outflowView.setText(formatAmount(data.getOut()));
        /**净资本*/
        netAmountView.setText(formatAmount(data.getNetin()));

        // Entries and colors are appended together, so index i in both lists describes the same
        // pie slice.
        List<PieEntry> pieEntries = new ArrayList<>();
        List<Integer> pieColors = new ArrayList<>();

        String[] outflowTitles = getResources().getStringArray(R.array.turnover_single);
        final int[] outflowColors = getResources().getIntArray(R.array.outflowColors);
        List<TurnoverBarData.TurnoverItem> outflowList = new ArrayList<>();
        // Titles and colors are picked by index modulo their array length, so a shorter resource
        // array repeats from its start; with two colors, for example, the third item takes color
        // 0.
        double[] outflowValues = new double[]{data.getBout(), data.getMout(), data.getSout()};
        for (int i = 0; i < outflowValues.length; i++) {
            double amount = outflowValues[i % outflowValues.length];
            TurnoverBarData.TurnoverItem item = new TurnoverBarData.TurnoverItem();
            item.setName(outflowTitles[i % outflowTitles.length]);
            item.setColor(outflowColors[i % outflowColors.length]);
            item.setValue(amount);
            outflowList.add(item);
            // Zero amounts still get a bar item but no pie slice.
            if (amount != 0d) {
                pieEntries.add(new PieEntry((float) amount, item.getName()));
                pieColors.add(item.getColor());
            }
        }
        TurnoverBarData.TurnoverItem outflowMaxItem = Collections.max(outflowList);

        final int[] inflowColors = getResources().getIntArray(R.array.inflowColors);
        List<TurnoverBarData.TurnoverItem> inflowList = new ArrayList<>();
        double[] inflowValues = new double[]{data.getBin(), data.getMin(), data.getSin()};
        // Built from index 2 down to 0, so the pie receives the sin, min, bin slices after the
        // outflow ones. Reversing the list afterwards restores bin, min, sin order for the bar
        // chart, matching the outflow list. Inflow names reuse the turnover_single titles.
        for (int i = inflowValues.length-1; i >=0; i--) {
            double amount = inflowValues[i % inflowValues.length];
            TurnoverBarData.TurnoverItem item = new TurnoverBarData.TurnoverItem();
            item.setName(outflowTitles[i % outflowTitles.length]);
            item.setColor(inflowColors[i % inflowColors.length]);
            item.setValue(amount);
            inflowList.add(item);
            if (amount != 0d) {
                pieEntries.add(new PieEntry((float) amount, item.getName()));
                pieColors.add(item.getColor());
            }
        }
        Collections.reverse(inflowList);
        TurnoverBarData.TurnoverItem inflowMaxItem = Collections.max(inflowList);

        // Both bar charts share one maximum so their bars are drawn on the same scale.
        double maxValue = Math.max(inflowMaxItem.getValue(), outflowMaxItem.getValue());
        inflowChart.setData(new TurnoverBarData(inflowList, maxValue));
        outflowChart.setData(new TurnoverBarData(outflowList, maxValue));

        // When the larger of the two picked items is not above zero, the pie becomes a single
        // flat-colored full slice with values hidden, the same look as initEmptyCharts.
        if(maxValue <= 0) {
            pieEntries.clear();
            pieColors.clear();
            pieEntries.add(new PieEntry(100f));
            pieColors.add(getResources().getColor(R.color.flat));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setColors(pieColors);
        if(maxValue > 0) {
            dataSet.setDrawValues(true);
        } else {
            dataSet.setDrawValues(false);
        }
        dataSet.setValueTextSize(12);
        dataSet.setValueTextColor(ResUtils.getColorFromTop(R.color.dark_default_text_color));
        dataSet.setValueTypeface(Typeface.DEFAULT);
        /**设置扇区之间的间距*/
        dataSet.setSliceSpace(.2f);
        dataSet.setSelectionShift(.3f);
        dataSet.setValueLinePart1Length(50);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLineVariableLength(true);
        dataSet.setValueLineWidth(0);
        dataSet.setValueLinePart2Length(5);
        PieData pieData = new PieData(dataSet);
        // Percent values are shown with digit grouping and two decimals, so 12.5 becomes 12.50.
        pieData.setValueFormatter(new DecimalValueFormatter(new DecimalFormat("###,###,##0.00")));
        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    /**
     * Styles only the first regex match, and leaves a null or empty string unchanged. The span
     * starts at the first occurrence of the matched text. Being exclusive-inclusive, it would grow
     * with text inserted at its end.
     */
    private void applySpan(CharacterStyle span, String regex, SpannableString spannableString) {
        if (spannableString == null) {
            return;
        }
        String text = spannableString.toString();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.find()) {
            String groupText = m.group();
            int start = text.indexOf(groupText);
            spannableString.setSpan(span, start, start + groupText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private SpannableString formatAmount(
        double amount) {
        SpannableString ss = new SpannableString(QuoteFormatter.formatLargeAmount(amount));
        applySpan(new AbsoluteSizeSpan(UIUtil.sp2px(18)), "-?\\d+[.]\\d+", ss);
        applySpan(new TypefaceSpan("default"), "[\u4e00-\u9fa5]", ss);
        return ss;
    }

    /**
     * Fills both bar charts with three zero-valued items in the flat color and the pie with one
     * full flat slice. Any chart not found in the layout is skipped.
     */
    private void initEmptyCharts() {
        List<PieEntry> pieEntries = new ArrayList<>();
        List<Integer> pieColors = new ArrayList<>();

        String[] outflowTitles = getResources().getStringArray(R.array.turnover_single);
        List<TurnoverBarData.TurnoverItem> outflowList = new ArrayList<>();

        pieEntries.add(new PieEntry(100f));
        final int emptyColor = getResources().getColor(R.color.flat);
        pieColors.add(emptyColor);

        for (int i = 0; i < 3; i++) {
            TurnoverBarData.TurnoverItem item = new TurnoverBarData.TurnoverItem();
            item.setName(outflowTitles[i % outflowTitles.length]);
            item.setColor(emptyColor);
            item.setValue(0D);
            outflowList.add(item);
        }
        TurnoverBarData.TurnoverItem outflowMaxItem = Collections.max(outflowList);

        List<TurnoverBarData.TurnoverItem> inflowList = new ArrayList<>();
        // Built in reverse and then reversed, so the order matches the inflow list in
        // updateCapFlowViews.
        for (int i = 2; i >= 0; i--) {
            TurnoverBarData.TurnoverItem item = new TurnoverBarData.TurnoverItem();
            item.setName(outflowTitles[i % outflowTitles.length]);
            item.setColor(emptyColor);
            item.setValue(0D);
            inflowList.add(item);
        }
        Collections.reverse(inflowList);
        TurnoverBarData.TurnoverItem inflowMaxItem = Collections.max(inflowList);

        double maxValue = Math.max(inflowMaxItem.getValue(), outflowMaxItem.getValue());

        if (inflowChart != null) {
            inflowChart.setData(new TurnoverBarData(inflowList, maxValue));
        }
        if (outflowChart != null) {
            outflowChart.setData(new TurnoverBarData(outflowList, maxValue));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setColors(pieColors);
        dataSet.setDrawValues(false);
        PieData pieData = new PieData(dataSet);
        if (pieChart != null) {
            pieChart.setData(pieData);
            pieChart.invalidate();
        }
    }

    private void initChipStub(View view) {
        chipStub = view.findViewById(R.id.stub_chip);
        if (chipStub == null) {
            return;
        }
        // Inflation happens only when loadChipDistribution makes the stub visible; the listener
        // then stores the inflated view in chipView.
        chipStub.setOnInflateListener((stub, inflated) -> {
            onChipInflated(stub, inflated);
        });
    }

    private void onChipInflated(ViewStub stub, View inflated) {
        // The stub's layout root has to be a StockChipView, or this cast throws.
        StockChipView chipView = (StockChipView) inflated;
        this.chipView = chipView;
    }

    /**
     * 加载筹码分布数据
     */
    private void loadChipDistribution() {
        // Chip data is shown only when QuoteTextHelper.isCyqSupported accepts the current quote
        // info.
        QuoteInfo quoteInfo = viewModel.getQuoteInfoLiveData().getValue();
        boolean enabled = QuoteTextHelper.isCyqSupported(quoteInfo);
        if (!enabled) {
            return;
        }
        // Has to come before any use of chipView: the first call inflates the stub and sets
        // chipView through onChipInflated, and later calls act on the already inflated view.
        chipStub.setVisibility(View.VISIBLE);

        int perm = SingleManager.getUserInfo().getQuotePermission(viewModel.stock.getMarket());
        // For permission values 0 and 6 the level guide is shown instead of data, and loading
        // stops there.
        if(perm == 0 || perm == 6){
            chipView.showLevelGuide(viewModel.stock);
            return;
        }
        chipView.dismissLevelGuide();

        viewModel.loadChip();

        // onResume calls this each time, so old observers are removed first. Otherwise each resume
        // would add another observer and showChipData would run once per accumulated observer.
        viewModel.getChipLiveData().removeObservers(this);
        viewModel.getChipLiveData().observe(this, data -> {
            showChipData(data);
        });
    }

    private void showChipData(ChipDistributionData.ListData data) {
        // Null values from the LiveData are skipped.
        if (data == null) {
            return;
        }
        chipStub.setVisibility(View.VISIBLE);
        chipView.parseData(data);
        // Tapping the filled chip view opens the chip detail screen for the same stock.
        chipView.setOnClickListener(this::openChipDetail);
    }

    private void openChipDetail(View v) {
        ChipDetailActivity.start(mActivity, viewModel.stock);
    }

    /**
     * 监听资金净流入stream
     */
    private void watchCapNetStream() {
        // Without a stock id no stream is built.
        if (TextUtils.isEmpty(viewModel.stock.getId())) {
            return;
        }
        // Disposes a still-active earlier subscription so two streams never update the same chart.
        if (capNetDisposable != null && !capNetDisposable.isDisposed()) {
            capNetDisposable.dispose();
        }

        CapNetStream capNetStream = QuoteManager.buildCapNetStream(viewModel.stock);
        // Polls at the global time-sharing frequency until the fragment pauses. Only successful
        // data-source events reach the main thread, where the line chart is updated.
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(capNetStream,
                GlobalSettingManager.get().getTimeSharingFreq())
            .compose(bindUntilEvent(FragmentEvent.PAUSE))
            .filter(DomainModelStream::isDataSource)
            .filter(DomainModelStream::isSuccessed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new NextObserver<CapNetStream>() {
                @Override
                public void onNext(CapNetStream stream) {
                    super.onNext(stream);
                    handleStream(stream);
                }

                public void handleStream(CapNetStream stream) {
                    updateLineChart(stream);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    capNetDisposable = d;
                }
            });
    }

    private void initLineChartView(View view) {
        lineChart = view.findViewById(R.id.line_chart);
        trendView = view.findViewById(R.id.tv_trend);
        /**初始化为空*/
        trendView.setText(getString(R.string.unit_str, "--"));
        initNetChart();
    }

    private void initNetChart() {
        List<CapNetData> initData = new ArrayList<>();
        // Starts the line chart from an empty stream for this stock, so it has data to draw before
        // the first event.
        CapNetStream trendStream = new CapNetStream(viewModel.stock, 1);
        trendStream.setDatas(initData);
        lineChart.setData(new CapNetChartData(trendStream));
    }

    private void updateLineChart(CapNetStream stream) {
        // A missing or empty stream keeps the old chart data but resets the trend label to the
        // placeholder.
        if (stream == null || Check.isEmpty(stream.getDatas())) {
            trendView.setText(getString(R.string.unit_str, "--"));
            return;
        }
        lineChart.setData(new CapNetChartData(stream));
        // Once real data is drawn, the label switches from the placeholder to the unit text.
        trendView.setText(getString(R.string.stock_finance_wam, "\u5143"));
    }

    /**
     * 涉及资金流的信息
     */
    private void watchCapFlowStream() {
        // Same guard as watchCapNetStream: without a stock id there is nothing to watch.
        if (TextUtils.isEmpty(viewModel.stock.getId())) {
            return;
        }
        // Ends a previous live subscription so repeated refreshes never stack flow updates.
        if (capFlowDisposable != null && !capFlowDisposable.isDisposed()) {
            capFlowDisposable.dispose();
        }
        CapFlowStream capFlowStream = QuoteManager.buildCapFlowStream(viewModel.stock);
        // Same polling, lifecycle and filter chain as the net stream, but each event feeds
        // onCapFlowData and so the amounts, bars and pie.
        QuoteModelHelper.getQuoteManager()
            .beginWatchStream(capFlowStream,
                GlobalSettingManager.get().getTimeSharingFreq())
            .compose(bindUntilEvent(FragmentEvent.PAUSE))
            .filter(DomainModelStream::isDataSource)
            .filter(DomainModelStream::isSuccessed)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new NextObserver<CapFlowStream>() {
                @Override
                public void onNext(CapFlowStream stream) {
                    super.onNext(stream);
                    handleStream(stream);
                }

                public void handleStream(CapFlowStream stream) {
                    onCapFlowData(stream);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    capFlowDisposable = d;
                }
            });
    }

}
