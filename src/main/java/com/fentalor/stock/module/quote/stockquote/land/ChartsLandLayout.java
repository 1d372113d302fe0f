/*
 * Builds a landscape chart panel in code: a row of five tabs above a frame that stacks a
 * time-sharing view, a K-line view, a transparent shape overlay and a right-side shape picker. The
 * current tab decides which view shows and what refreshData loads: tabs 0 and 1 stream one- or
 * five-day time-sharing data into a chart object, tabs 2 to 4 fetch K-line bars into kNodes, a
 * list the K-line view and the overlay share. Loading runs only between onResume and onPause, and
 * every request sits in one CompositeDisposable cleared before each reload. Drawn shapes are kept
 * per stock and tab in a map, so switching either shows a different set.
 */
package com.fentalor.stock.module.quote.stockquote.land;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.cryptos.KLineNode;
import com.fentalor.stock.cryptos.KLineView;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.stockquote.views.BaseChartsLayout;
import com.fentalor.stock.module.quote.stockquote.views.DrawToolsLayout;
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingView;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.conduct.http.api.request.KlineOrderRequest;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.stream.TimeSharingProStream;
import com.yx.quote.domainmodel.stream.TimeSharingStream;
import com.zaldavex.draw.DrawConfig;
import com.zaldavex.draw.DrawPoint;
import com.zaldavex.draw.DrawStatus;
import com.zaldavex.draw.DrawStatusListener;
import com.zaldavex.draw.shape.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chart.timesharing.FiveDayTimeSharingChart;
import app.chart.timesharing.TimeSharingChart;
import avgprice.AvgPriceSettings;
import event.PageModel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import kline.settings.KLineSettings;
import kline.settings.SettingsStore;
import tuz.KlineType;

/**
 * The landscape quote page's charts: tabs for the 1-day and 5-day time-sharing and the day, week
 * and month K-lines, the crosshair on both, and shapes drawn on the K-line with the draw tools.
 * Chart types 0 and 1 are time-sharing, 2 and up are K-lines (the saved "key_chart_type").
 */
public class ChartsLandLayout extends BaseChartsLayout {
    private static final String TAG = "ChartsLandLayout";
    /** False while the chip (holding cost) view was asked for; the page opens on the day K-line. */
    public static boolean sIsChipClosed = true;

    /**
     * Index of the first K-line tab; showTab treats every index at or above it as a K-line.
     */
    private static final int TAB_DAY_K = 2;
    /**
     * This order is the index space of setTabIndex, KLINE_TYPES and the saved key_chart_type, so a
     * new tab needs a matching KLINE_TYPES entry.
     */
    private static final int[] TAB_NAMES = {R.string.land_tab_time_sharing, R.string.land_tab_five_day,
            R.string.land_tab_day_k, R.string.land_tab_week_k, R.string.land_tab_month_k};
    /** The K-line tabs' types, sent as their codes (tuz.KlineType: 7 day, 8 week, 9 month, as the K-line callers send "7"). */
    private static final KlineType[] KLINE_TYPES = {null, null, KlineType.KT_DAY, KlineType.KT_WEEK, KlineType.KT_MONTH};

    protected final LinearLayout tabLayout;
    private final TimeSharingView timeSharingView;
    private final KLineView kLineView;
    private final ShapeOverlay shapeOverlay;
    private final ShapeSelectorLayout shapeSelector;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Bars of the current K-line tab, shared by KLineView and ShapeOverlay; the overlay maps x to
     * an index over this list, so each load refills it rather than appending.
     */
    private final List<KLineNode> kNodes = new ArrayList<>();
    /**
     * Keyed by stock id, a pipe and the tab index; each list is created on first use by
     * currentShapes.
     */
    private final Map<String, List<Shape>> shapes = new HashMap<>();

    private DrawToolsLayout drawToolsLayout;
    private DrawStatusListener drawStatusListener;
    private ShapeSelectorLayout.OnSelectShapeListener selectShapeListener;
    /**
     * The showing tab, kept within 0 to 4 by the clamp in setTabIndex.
     */
    private int currentTab;
    /**
     * Goes into the StockID of both time-sharing requests; 1 until setGreyType changes it.
     */
    private int greyType = 1;
    /**
     * Stored by setTabIndex and passed back whenever a tab click or the shape picker switches tab;
     * -1 until first set.
     */
    private int usGearType = -1;
    /**
     * -1 means no status seen yet; initTickDataOnce uses it as a one-shot latch.
     */
    private int marketStatus = -1;
    /**
     * Gate for refreshData: false before onResume and after onPause, so no request starts while
     * paused.
     */
    private boolean resumed;
    private Disposable settingsChanges;

    public ChartsLandLayout(Context context) {
        this(context, null);
    }

    public ChartsLandLayout(Context context, AttributeSet attrs) {
        // Views are built in code; tabs are added in TAB_NAMES order so child index equals tab
        // index, which showTab and setTabLayoutEnable rely on.
        super(context, attrs);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabLayout = new LinearLayout(context);
        root.addView(tabLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2px(32)));
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            // Copies the loop variable so each click handler keeps its own tab index.
            final int index = i;
            tab.setOnClickListener(v -> {
                // Passes the stored usGearType back, so a tab click keeps it.
                setTabIndex(index, usGearType);
                saveConfig(); // the chart settings offer the K-line's settings while a K-line shows
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        FrameLayout chartArea = new FrameLayout(context);
        // Height 0 with weight 1 gives the chart frame all the height left under the 32 dp tab
        // row.
        root.addView(chartArea, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        timeSharingView = new TimeSharingView(context);
        kLineView = new KLineView(context);
        shapeOverlay = new ShapeOverlay(context);
        shapeSelector = new ShapeSelectorLayout(context);
        shapeSelector.setVisibility(GONE);
        shapeSelector.setBackgroundColor(0xF0303134);
        // Add order is draw order: the overlay comes after the K-line view so shapes draw over the
        // candles and get touches first, and the picker lies over all of them at the right edge.
        chartArea.addView(timeSharingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        chartArea.addView(kLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        chartArea.addView(shapeOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        chartArea.addView(shapeSelector, new LayoutParams(UIUtil.dip2px(140), LayoutParams.MATCH_PARENT, Gravity.END));
        // Touches on the time-sharing view drive the crosshair through onTimeSharingTouch; the
        // K-line view reports its own selection through KLineSelectListener.
        timeSharingView.setOnTouchListener(this::onTimeSharingTouch);
        kLineView.setOnKLineListener(new KLineSelectListener());
        shapeSelector.setOnSelectShapeListener(new SelectShapeListener());
        // Starts on tab 0 without loading; nothing is fetched until a stock is set and onResume
        // runs.
        showTab(0);
    }

    public void setGreyType(int greyType) {
        this.greyType = greyType;
    }

    /** Opens the chart of this type (out-of-range types open the 1-day time-sharing). */
    public void setTabIndex(int tab, int usGearType) {
        // Stored even when the tab below is overridden or clamped.
        this.usGearType = usGearType;
        // While the chip view is open, every requested tab becomes the day K-line.
        if (!sIsChipClosed) {
            tab = TAB_DAY_K;
        }
        showTab(tab < 0 || tab >= TAB_NAMES.length ? 0 : tab);
        // Reloads at once; refreshData does nothing until resumed with a stock.
        refreshData();
    }

    private void showTab(int tab) {
        currentTab = tab;
        boolean kline = tab >= TAB_DAY_K;
        timeSharingView.setVisibility(kline ? GONE : VISIBLE);
        kLineView.setVisibility(kline ? VISIBLE : GONE);
        // The overlay hides with the K-line view because shape points map to K-line bars only.
        shapeOverlay.setVisibility(kline ? VISIBLE : GONE);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == tab);
        }
        // Clears any crosshair readout left from the previous tab.
        notifyTimeSharingCross(null, -1, 0);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** The time-sharing days shown: 0 for one day, 1 for five days. */
    public int getTsIndex() {
        // K-line tabs also return 0 here.
        return currentTab == 1 ? 1 : 0;
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    public void saveConfig() {
        // Saves the raw tab index, in the same 0 to 4 numbering as TAB_NAMES.
        SettingsPrefs.getPrefs().saveInteger("key_chart_type", currentTab);
    }

    public void setTabLayoutEnable(boolean enable) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setEnabled(enable);
        }
    }

    /** Loads the chart once, on the first quote with the market's status. */
    public void initTickDataOnce(int status) {
        // Only the first call while marketStatus is -1 loads; later calls are ignored even if the
        // status changes, and a status of -1 passed in leaves the latch open.
        if (marketStatus == -1) {
            marketStatus = status;
            refreshData();
        }
    }

    /** The chart settings (ChartSettingPopup posts PageModel -1) load the chart again with them. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed on attach and disposed on detach, so settings changes reload only while the
        // view is in a window.
        settingsChanges = SingleManager.getRxBus().toObservable(PageModel.class)
                .filter(model -> model.getPosition() == -1).subscribe(model -> refreshData());
    }

    @Override
    protected void onDetachedFromWindow() {
        settingsChanges.dispose();
        super.onDetachedFromWindow();
    }

    public void onPause() {
        resumed = false;
        // Cancels in-flight loads so no callback touches the views while paused.
        disposables.clear();
    }

    public void onResume() {
        resumed = true;
        // resumed is set first, since refreshData returns early while it is false.
        refreshData();
    }

    public void clearData() {
        // Requests are cancelled before the data is emptied so a late result cannot refill the
        // views; the shapes map is left alone, so shapes return when the same stock and tab come
        // back.
        disposables.clear();
        kNodes.clear();
        kLineView.setNodes(null);
        timeSharingView.setChart(null);
        notifyTimeSharingCross(null, -1, 0);
        notifyKlineCross(null, -1, 0);
    }

    public void refreshData() {
        if (stock == null || !resumed) {
            return;
        }
        // Drops any load still running for the previous tab so its result cannot land on the new
        // one.
        disposables.clear();
        // The user's quote permission for the stock's market goes with every request as level.
        int level = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        KlineType kType = KLINE_TYPES[currentTab];
        if (kType == null) {
            loadTimeSharing(level);
        } else {
            // Uses the adjust type saved in KLineSettings; results come back on the main thread
            // because onKLineLoaded updates views, and errors are only logged, leaving the
            // previous bars in place.
            disposables.add(QuoteModelHelper.getQuoteHttpLoader()
                    .queryKLineDatas(stock, String.valueOf(kType.getValue()), "0", String.valueOf(KLineSettings.getAdjusted().getAdjustType()), "200", level)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> onKLineLoaded(r.getData()), e -> YXLog.e(TAG, e)));
        }
    }

    /**
     * Tab 0 draws a TimeSharingChart, tab 1 a FiveDayTimeSharingChart (one page
     * a day), from the previous close within the quote's range.
     */
    private void loadTimeSharing(int level) {
        // Missing quote data, or a null previous close, high or low, falls back to 0.
        QuoteData q = quoteInfo == null ? null : quoteInfo.getQuote_data();
        double pclose = q == null || q.getPclose() == null ? 0 : q.getPclose();
        // The chart takes the top of its range first (recalcRange seeds its max from minValue).
        double top = q == null || q.getHigh() == null ? 0 : q.getHigh(), bottom = q == null || q.getLow() == null ? 0 : q.getLow();
        // Settings are read when the chart is built, so a later change takes effect only on the
        // next load.
        boolean avg = AvgPriceSettings.instance.isEnabled();
        // A new chart is made each load and set on the view before its data arrives;
        // onTimeSharingTouch ignores touches while that chart's data set is not loaded.
        TimeSharingChart chart = currentTab == 1
                ? new FiveDayTimeSharingChart(timeSharingView, stock, 0, new Rect(), pclose, top, bottom, avg)
                : new TimeSharingChart(timeSharingView, stock, 0, new Rect(), pclose, top, bottom, avg);
        chart.setPriceLineVisible(SettingsStore.getPrefs().getBoolean("key_kline_price_line_open", true));
        chart.setOrderVisible(SettingsStore.getPrefs().getBoolean("key_kline_company_act_open", true));
        timeSharingView.setChart(chart);
        // greyType goes into the stock id for both stream requests.
        StockID id = new StockID(stock, greyType);
        // "Five-day chart by session" asks the days by trading session.
        int session = SettingsStore.getPrefs().getBoolean("key_line_five_ts_normal_open", false) ? 1 : 0;
        // Tab 1 requests a TimeSharingProStream with "5" and the session flag, tab 0 a
        // TimeSharingStream with "1" and session 0; each result is handed to the chart to parse.
        Single<?> load = currentTab == 1
                ? QuoteModelHelper.getQuoteManager().requestStream(new TimeSharingProStream(id, "5", level, session, null))
                .flatMap(s -> (Single<?>) chart.requestFiveDayData(s))
                : QuoteModelHelper.getQuoteManager().requestStream(new TimeSharingStream(id, "1", level, 0, null))
                .flatMap(chart::requestTimeSharingData);
        // Orders are requested only after the chart data arrives, because loadOrders reads the
        // first and last nodes of the loaded set.
        disposables.add(load.observeOn(AndroidSchedulers.mainThread()).subscribe(done -> {
            timeSharingView.invalidate();
            loadOrders(chart);
        }, e -> YXLog.e(TAG, e)));
    }

    /** The quote events and, signed in, the user's trades of the days shown, as the chart's markers (requestOrderData). */
    private void loadOrders(TimeSharingChart chart) {
        // nodes is indexed by day, then by minute; the first node of day 0 gives the start time.
        TimeSharingCrossNode first = chart.getDataSet().nodes[0][0], last = chart.getDataSet().getLastNode();
        if (last == null || !SettingsStore.getPrefs().getBoolean("key_kline_company_act_open", true)) return;
        // Both times drop their last four digits through integer division by 10000; a null first
        // node makes the range start at the last node's time.
        long to = last.time / 10000, from = first == null ? to : first.time / 10000;
        // The chart turns each event response into a Single, and flatMapSingle waits for it before
        // the main-thread redraw.
        disposables.add(QuoteModelHelper.getQuoteHttpLoader()
                .queryQuoteEvents(new KlineOrderRequest(stock.getMarket(), stock.getCode(), "timeline1Day", from, to),
                        true, SingleManager.getUserInfo().isLogin())
                .flatMapSingle(response -> (Single<?>) chart.requestOrderData(response.getData()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> timeSharingView.invalidate(), e -> YXLog.e(TAG, e)));
    }

    /** The crosshair: the day under the finger (the chart's getIndexAtX), then the minute in it. */
    private boolean onTimeSharingTouch(View view, MotionEvent event) {
        TimeSharingChart chart = timeSharingView.getChart();
        if (chart == null || !chart.getDataSet().loaded) return false;
        TimeSharingCrossNode node = null;
        int index = -1;
        // Up and cancel leave node null and index -1, which hides the crosshair and clears the
        // readout.
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // page is the day under the finger; removing the left padding and the widths of the
            // earlier days gives x within that day.
            int page = chart.getIndexAtX(event.getX());
            TimeSharingCrossNode[] day = chart.getDataSet().nodes[page];
            // E.g. with a chart width of 300 px, page 2 and 20 px left padding, a touch at x 700
            // gives 700 - 20 - 600 = 80 px into the third day.
            float x = event.getX() - view.getPaddingLeft() - page * chart.getChartWidth();
            // Rounds to the nearest minute slot and clamps it into the day's array, e.g. 80 px at
            // 2 px per slot gives 40; touches past either edge pick the first or last slot.
            index = Math.max(0, Math.min(day.length - 1, Math.round(x / chart.getUnitWidthAt(page))));
            while (index > 0 && day[index] == null) index--; // a minute without a trade shows the one before
            // If every earlier slot is null, index stops at 0 and node may still be null, which
            // hides the crosshair.
            node = day[index];
        }
        timeSharingView.setCrossX(node == null ? -1 : event.getX());
        notifyTimeSharingCross(node, index, node == null ? 0 : StockUtils2.getPriceTextColor(node.change));
        // Consumes the touch once the chart is loaded, so the view keeps receiving the gesture's
        // moves.
        return true;
    }

    private void onKLineLoaded(KLineResponse response) {
        // Refilled in place because the overlay and the K-line view share this list; a null
        // response or list leaves it empty.
        kNodes.clear();
        if (response != null && response.getList() != null) {
            for (KLineData d : response.getList()) {
                KLineNode n = new KLineNode();
                n.mTime = d.getTime();
                n.mOpen = d.getOpen();
                n.mClose = d.getClose();
                n.mHigh = d.getHigh();
                n.mLow = d.getLow();
                n.mAvg = d.getAvg();
                n.mVolume = d.getVolume();
                n.mAmount = d.getAmount();
                n.mTurnoverRate = d.getTurnover_rate();
                n.mPostAmount = d.getPost_amount();
                n.mPostVolume = d.getPost_volume();
                n.mPClose = d.getPclose();
                // Change is derived as close minus previous close, e.g. close 10.5 over previous
                // 10.2 gives 0.3.
                n.mChange = d.getClose() - d.getPclose();
                n.mRoc = d.getRoc();
                kNodes.add(n);
            }
        }
        // Set before the overlay redraws so shapes map onto the new bars.
        kLineView.setNodes(kNodes);
        shapeOverlay.invalidate();
    }

    // ---- drawing ----

    public void setDrawToolsLayout(DrawToolsLayout drawToolsLayout) {
        this.drawToolsLayout = drawToolsLayout;
    }

    public void setOnSelectShapeListener(ShapeSelectorLayout.OnSelectShapeListener listener) {
        this.selectShapeListener = listener;
    }

    public void setOnDrawStatusChangeListener(DrawStatusListener listener) {
        this.drawStatusListener = listener;
    }

    /** Shapes are drawn on K-lines, so the time-sharing tabs switch to the day K-line first. */
    public void showShapeSelectList() {
        if (currentTab < TAB_DAY_K) {
            setTabIndex(TAB_DAY_K, usGearType);
        }
        shapeSelector.show();
    }

    /**
     * All four draw-tool callbacks apply the whole config the same way, whichever setting changed.
     */
    public void onLineStyleSelect(DrawConfig drawConfig) {
        applyConfig(drawConfig);
    }

    public void onColorSelect(DrawConfig drawConfig) {
        applyConfig(drawConfig);
    }

    public void onMagnet(DrawConfig drawConfig) {
        applyConfig(drawConfig);
    }

    public void onLock(DrawConfig drawConfig) {
        applyConfig(drawConfig);
    }

    private void applyConfig(DrawConfig drawConfig) {
        // Style changes go to the selected shape, else to the shape being drawn; with neither, the
        // config is not applied here.
        Shape shape = shapeOverlay.selected != null ? shapeOverlay.selected : shapeOverlay.pending;
        if (shape != null) {
            shape.setDrawConfig(drawConfig);
            shapeOverlay.invalidate();
        }
    }

    /** Deletes the selected shape unless it is locked. */
    public void onDelete() {
        Shape shape = shapeOverlay.selected;
        // With nothing selected, or a locked selection, nothing is removed.
        if (shape == null || shape.getDrawConfig().isLock()) {
            return;
        }
        currentShapes().remove(shape);
        // The shape's text goes too, so the texts map holds only stored shapes.
        shapeOverlay.texts.remove(shape);
        shapeOverlay.selected = null;
        shapeOverlay.invalidate();
        notifyDrawStatus(DrawStatus.IDLE, null);
    }

    /** Edits the text of the selected text shape. */
    public void onEditText() {
        Shape shape = shapeOverlay.selected;
        if (shape == null || shape.getDrawType() != DrawToolsLayout.DRAW_TYPE_TEXT) {
            return;
        }
        EditText input = new EditText(getContext());
        // Starts from the saved text; with no entry the field starts empty.
        input.setText(shapeOverlay.texts.get(shape));
        new AlertDialog.Builder(getContext())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Text is stored only on OK, keyed by the shape object.
                    shapeOverlay.texts.put(shape, input.getText().toString());
                    shapeOverlay.invalidate();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private List<Shape> currentShapes() {
        // Joins stock id and tab, e.g. id X on tab 3 gives "X|3", so shapes drawn on the week
        // K-line do not show on the day K-line.
        String key = (stock == null ? "" : stock.getId()) + "|" + currentTab;
        List<Shape> list = shapes.get(key);
        if (list == null) {
            list = new ArrayList<>();
            shapes.put(key, list);
        }
        return list;
    }

    /**
     * The listener is optional, so every status change checks it for null first.
     */
    private void notifyDrawStatus(DrawStatus status, Shape shape) {
        if (drawStatusListener != null) {
            drawStatusListener.onDrawStatusChange(status, shape);
        }
    }

    private void startShape(ShapeSelectorLayout.ShapeItem item) {
        // Without a draw tools layout, a default DrawConfig is used.
        DrawConfig config = drawToolsLayout != null ? drawToolsLayout.getDrawConfig() : new DrawConfig();
        // Clearing selected makes applyConfig style this new pending shape rather than an old
        // selection.
        shapeOverlay.pending = new Shape(item.getDrawType(), item.getMaxPoint(), config);
        shapeOverlay.selected = null;
        shapeOverlay.invalidate();
    }

    private class SelectShapeListener implements ShapeSelectorLayout.OnSelectShapeListener {
        @Override
        public void onSelectShape(ShapeSelectorLayout.ShapeItem shapeItem) {
            // The outer listener hears first, then drawing starts.
            if (selectShapeListener != null) selectShapeListener.onSelectShape(shapeItem);
            startShape(shapeItem);
        }

        @Override
        public void onContinueDraw(boolean result) {
            if (selectShapeListener != null) selectShapeListener.onContinueDraw(result);
        }

        @Override
        public void onDeleteAll() {
            // Empties the list of the current stock and tab only, while the texts map is emptied
            // for every shape.
            currentShapes().clear();
            shapeOverlay.texts.clear();
            shapeOverlay.selected = null;
            shapeOverlay.invalidate();
            if (selectShapeListener != null) selectShapeListener.onDeleteAll();
            notifyDrawStatus(DrawStatus.IDLE, null);
        }

        @Override
        public void onExit() {
            // Drops the unfinished shape and the selection before telling listeners.
            shapeOverlay.pending = null;
            shapeOverlay.selected = null;
            shapeOverlay.invalidate();
            if (selectShapeListener != null) selectShapeListener.onExit();
            notifyDrawStatus(DrawStatus.IDLE, null);
        }
    }

    private class KLineSelectListener implements KLineView.OnKLineListener {
        @Override
        public void onNodeSelected(int index, KLineNode node) {
            // The crosshair colour comes from the point's change through StockUtils2.
            KLinePoint point = new KLinePoint(node);
            notifyKlineCross(point, index, StockUtils2.getPriceTextColor(point.change));
        }

        @Override
        public void onViewClick(View view, android.graphics.Rect selectArea) {
        }

        @Override
        public void onInitialized() {
        }

        @Override
        public void onDataLoaded(List<KLineNode> nodes, int loadedFrom) {
            // New data clears the crosshair readout, since the old index may no longer match a
            // bar.
            notifyKlineCross(null, -1, 0);
        }

        @Override
        public void onViewLayout(View view, android.graphics.Rect selectArea, int left, int bottom) {
        }

        @Override
        public void onScale(float scale, float offset) {
        }

        @Override
        public void onTextEvent(String event) {
        }

        @Override
        public void onRangeChanged(int start, int stop, int dataSize, boolean finished) {
        }

        @Override
        public void onScrollState(int oldState, boolean finished) {
        }
    }

    /**
     * Shapes over the K-line. Points are kept as bar index and price, so shapes follow the data;
     * the magnet snaps a point to the nearest price of its bar.
     */
    private class ShapeOverlay extends View {
        /**
         * One paint is reused for every shape, so drawShape resets colour, width and dash each
         * time.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Text of text shapes; a shape with no entry draws the default string.
         */
        final Map<Shape, String> texts = new HashMap<>();
        /**
         * The shape being placed and not yet stored; while non-null, taps add points to it.
         */
        Shape pending;
        /**
         * The stored shape that is highlighted and that delete, edit and style changes act on.
         */
        Shape selected;
        private double min;
        /**
         * Starts at 1 so y never divides by zero before computeRange runs.
         */
        private double range = 1;

        ShapeOverlay(Context context) {
            super(context);
            paint.setTextSize(UIUtil.dip2px(12));
        }

        /**
         * Width per bar across the whole overlay, e.g. 1000 px over 200 bars gives 5 px; with no
         * bars one slot spans the width.
         */
        private float slot() {
            return kNodes.isEmpty() ? getWidth() : (float) getWidth() / kNodes.size();
        }

        /**
         * Spans the highest high and lowest low of every bar in kNodes, and runs before each hit
         * test, tap and draw.
         */
        private void computeRange() {
            double max = -Double.MAX_VALUE;
            min = Double.MAX_VALUE;
            for (KLineNode n : kNodes) {
                max = Math.max(max, n.mHigh);
                min = Math.min(min, n.mLow);
            }
            // A flat range of 0 becomes 1 to avoid dividing by zero in y and toPoint; e.g. highs
            // up to 12 and lows down to 10 give min 10 and range 2.
            range = max - min == 0 ? 1 : max - min;
        }

        private float x(DrawPoint p) {
            // Centres the point in its bar slot, e.g. 5 px slots and index 3 give 17.5.
            return slot() * p.index + slot() / 2;
        }

        /** Shapes stand on the candles' area (the sub chart is under it). */
        private float y(DrawPoint p) {
            // Linear map with the range top at 0 and min at the main height, e.g. height 400, min
            // 10, range 2 and price 11 give 400 - 0.5 × 400 = 200.
            return (float) (kLineView.getMainHeight() - (p.value - min) / range * kLineView.getMainHeight());
        }

        private DrawPoint toPoint(float x, float y, DrawConfig config) {
            DrawPoint p = new DrawPoint(x, y);
            // Clamps into the bars, e.g. x 17.5 over 5 px slots gives 3; the caller has already
            // refused taps when kNodes is empty.
            p.index = Math.max(0, Math.min(kNodes.size() - 1, (int) (x / slot())));
            // Inverse of y: 200 px on a 400 px main height with min 10 and range 2 gives 11.
            p.value = min + (kLineView.getMainHeight() - y) / kLineView.getMainHeight() * range;
            if (config.isMagnet()) {
                KLineNode n = kNodes.get(p.index);
                // Starts from close and takes open, high or low only when strictly closer, so ties
                // keep the close; e.g. a tap at 10.9 on a bar with close 10.5 and high 11 picks
                // 11.
                double best = n.mClose;
                for (double v : new double[]{n.mOpen, n.mHigh, n.mLow}) {
                    if (Math.abs(v - p.value) < Math.abs(best - p.value)) best = v;
                }
                p.value = best;
            }
            return p;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Moves and ups are claimed only while a shape is pending; otherwise they pass on.
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return pending != null;
            }
            if (pending != null) {
                // A tap right of the last bar, or with no bars, is refused with a tip and still
                // consumed, so nothing beneath reacts.
                if (kNodes.isEmpty() || event.getX() > slot() * kNodes.size()) {
                    if (drawStatusListener != null) {
                        drawStatusListener.outside(ResUtils.getStringFromTop(R.string.draw_outside_tip));
                    }
                    return true;
                }
                // The range is refreshed before converting the tap so the stored price matches
                // what is drawn now.
                computeRange();
                pending.addPoint(toPoint(event.getX(), event.getY(), pending.getDrawConfig()));
                if (pending.isDrawDone()) {
                    Shape done = pending;
                    // A finished shape is stored under the current stock and tab and selected;
                    // with continue-draw on, a fresh shape of the same type with a copied config
                    // is armed for the next taps.
                    done.setAdd(true);
                    currentShapes().add(done);
                    selected = done;
                    pending = shapeSelector.isContinueDraw() ? new Shape(done.getDrawType(), done.maxPoint(),
                            done.getDrawConfig().copy()) : null;
                    notifyDrawStatus(DrawStatus.DRAWING, done);
                } else {
                    notifyDrawStatus(DrawStatus.POINT, pending);
                }
                invalidate();
                return true;
            }
            // When not drawing, a tap on a shape selects it; a tap elsewhere clears any selection
            // but returns false, so the touch is not consumed.
            Shape hit = findShape(event.getX(), event.getY());
            if (hit != null || selected != null) {
                selected = hit;
                notifyDrawStatus(hit != null ? DrawStatus.DRAWING : DrawStatus.IDLE, hit);
                invalidate();
                return hit != null;
            }
            return false;
        }

        private Shape findShape(float x, float y) {
            computeRange();
            // A hit means the tap is within 16 dp of a point on both axes; only points are tested,
            // not the lines between them, and the first matching shape in list order wins.
            float touch = UIUtil.dip2px(16);
            for (Shape shape : currentShapes()) {
                for (DrawPoint p : shape.getPoints()) {
                    if (Math.abs(x(p) - x) < touch && Math.abs(y(p) - y) < touch) return shape;
                }
            }
            return null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing draws without bars, since x and y need the range and slots from kNodes.
            if (kNodes.isEmpty()) return;
            computeRange();
            // The pending shape draws last so it sits above stored ones.
            for (Shape shape : currentShapes()) {
                drawShape(canvas, shape);
            }
            if (pending != null) {
                drawShape(canvas, pending);
            }
        }

        private void drawShape(Canvas canvas, Shape shape) {
            DrawConfig c = shape.getDrawConfig();
            paint.setColor(c.getColor());
            // The selected shape draws at double line width.
            paint.setStrokeWidth(shape == selected ? c.getLineWidth() * 2 : c.getLineWidth());
            // Dashed styles get a dash effect; all others clear it so the shared paint draws
            // solid.
            paint.setPathEffect(c.getLineStyle() == DrawConfig.LINE_DASH ? new DashPathEffect(new float[]{12, 8}, 0) : null);
            List<DrawPoint> ps = shape.getPoints();
            // A shape with no points draws nothing, though its paint has already been set.
            if (ps.isEmpty()) return;
            float x0 = x(ps.get(0)), y0 = y(ps.get(0)), w = getWidth();
            for (DrawPoint p : ps) {
                // Every point gets a 3 dp dot, so a half-drawn shape shows where it was tapped.
                canvas.drawCircle(x(p), y(p), UIUtil.dip2px(3), paint);
            }
            // Type 3 draws a full-width horizontal line at the first point and type 4 a
            // full-height vertical one; both use only the first point.
            if (shape.getDrawType() == 3) {
                canvas.drawLine(0, y0, w, y0, paint);
            } else if (shape.getDrawType() == 4) {
                canvas.drawLine(x0, 0, x0, getHeight(), paint);
            } else if (shape.getDrawType() == DrawToolsLayout.DRAW_TYPE_TEXT) {
                String text = texts.get(shape);
                // Without saved text, a default string from resources is drawn at the first point.
                canvas.drawText(text == null ? ResUtils.getStringFromTop(R.string.shape_text) : text, x0, y0, paint);
            } else if (ps.size() >= 2) {
                float x1 = x(ps.get(1)), y1 = y(ps.get(1));
                int type = shape.getDrawType();
                if (type == 6) {
                    // Type 6 draws the box spanned by the first two points, whichever corners they
                    // are.
                    canvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), paint);
                } else if (type == 0 || type == 5 || x1 == x0) {
                    canvas.drawLine(x0, y0, x1, y1, paint);
                    if (type == 5 && ps.size() >= 3) {
                        // dy is how far the third point lies from the first line at its own x,
                        // e.g. points (0,100), (100,0) and (50,80): the line gives 50 there, so dy
                        // is 30 and the second line is the segment shifted down by 30.
                        float dy = y(ps.get(2)) - (y0 + (y1 - y0) * (x(ps.get(2)) - x0) / (x1 == x0 ? 1 : x1 - x0));
                        canvas.drawLine(x0, y0 + dy, x1, y1 + dy, paint);
                    }
                } else {
                    // A ray runs from the first point through the second to the edge; a line runs
                    // across the whole chart.
                    float k = (y1 - y0) / (x1 - x0);
                    float startX = type == 1 ? x0 : 0;
                    // A ray whose second point lies left of the first runs leftward to x 0; any
                    // other ray runs to the right edge.
                    float endX = type == 1 && x1 < x0 ? 0 : w;
                    // E.g. a full line through (10,100) and (20,90) has k -1 and is drawn from
                    // (0,110) to (w, 110 - w).
                    canvas.drawLine(startX, y0 + k * (startX - x0), endX, y0 + k * (endX - x0), paint);
                }
            }
        }
    }
}
