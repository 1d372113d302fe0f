/*
 * Shows one stock's quote and charts on a landscape screen and lets the user page through a list
 * of stocks. The launch extras choose the stock, the start index and some flags. The header views
 * are then bound and the chart layout is set up together with its crosshair panel, drawing-tool
 * bars and an orientation listener. On each resume the screen opens a realtime quote stream for
 * the current stock and draws every accepted event into the header and the charts. On pause the
 * stream is closed. Paging with the arrows swaps the stock, clears the charts and opens a new
 * stream. Turning the device from landscape to portrait, or pressing back, runs finish(), which
 * saves the chart state and posts it on the app's Rx bus. initBaseView reads stockList and
 * onCreate uses chartsLayout, so they rely on initBaseData and view binding having run first.
 */
package com.fentalor.stock.module.quote.stockquote.land;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.quote.stockquote.views.BaseChartsLayout;
import com.fentalor.stock.module.quote.stockquote.views.DrawToolsLayout;
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.StockUtils2;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResUtils;
import com.zaldavex.draw.DrawConfig;
import com.zaldavex.draw.DrawStatus;
import com.zaldavex.draw.DrawStatusListener;
import com.zaldavex.draw.shape.Shape;
import com.zaldavex.draw.views.DragViewGroup;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import format.QuoteFormatter;

import market.StockMarketUtils;

import router.AppRouter;

import theme.ThemeManager;

import app.ui.event.IntRange;
import app.ui.event.CodeName;

import kline.settings.KLineSettings;

public class StockQuoteLandActivity extends BaseActivity {

    /**
     * The stock on screen. It is set at startup, replaced by the stock carried in each request
     * response, and swapped when the user pages.
     */
    private Stock stock;

    /**
     * Latest quote snapshot from the stream. It stays null until the first event, so the first
     * bind sees no previous stock.
     */
    private QuoteInfo quoteInfo;

    private TextView stockNameTv;
    private TextView statusTv;
    private TextView nowPriceTv;
    private TextView changeTv;
    private TextView changeRateTv;

    private TextView openTv;
    private TextView closeTv;

    private TextView highTv;
    private TextView lowTv;

    private TextView amountTv;
    private TextView volumeTv;
    private TextView labelLastTv;
    private TextView labelTopTv;

    private View noPermissionLayout;
    private ImageView bgImage;
    private TextView tipsTv;
    private TextView btnTv;

    private TextView shapeNameTv;
    private TextView stepTv;

    /**
     * Stocks the arrows page through. With a single launched stock it holds one entry, which hides
     * both arrows.
     */
    private List stockList;
    private int defaultTabIndex = -1;
    /**
     * Index into stockList. It wraps around when paging and is posted in the CodeName event from
     * finish().
     */
    protected int position;
    /**
     * Read from key_source with a default of true. It only decides whether reaching the last stock
     * shows a toast.
     */
    private boolean sourceFlag;

    private ChartsLandLayout chartsLayout;
    private CrossSuspendLandLayout crossSuspendLayout;

    /**
     * Opens the screen for one stock, with quotePort and openDraw both false.
     */
    public static void startActivity(Context context, Stock stock) {
        startActivity(context, stock, false, false);
    }

    /**
     * Grey-market type given to the charts in onCreate. Each request response later replaces it on
     * the charts with the quote's grey market.
     */
    private int greyType = 1;
    private boolean quotePort;
    private String quoteTime;
    private View greyMarketLayout;
    private TextView greyMarketTv;
    /**
     * Passed along with the saved chart tab in onCreate; -1 when the launch extras do not set it.
     */
    private int usGearType = -1;

    /**
     * The tip bar and the tool bar are always shown or hidden together through this method.
     */
    public void setDrawToolsVisibility(int visibility) {
        drawTipLayout.setVisibility(visibility);
        drawToolsLayout.setVisibility(visibility);
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return false;
    }

    /**
     * Starts the screen for a list of stock ids at the given index, not as a recommended list.
     */
    public static void startActivity(Context context, ArrayList list, int index) {
        startActivity(context, list, index, false);
    }

    /**
     * The list is stored as string ids, and initBaseData turns each id into a Stock. isRecommend
     * is stored under key_source, which later enables the last-stock toast.
     */
    public static void startActivity(Context context, ArrayList list, int index, boolean isRecommend) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("key_stocks", (ArrayList<String>) list);
        bundle.putInt("key_position", index);
        bundle.putBoolean("key_source", isRecommend);
        startActivity(context, bundle);
    }

    /**
     * Starts from a prepared bundle with quotePort and openDraw both false.
     */
    public static void startActivity(Context context, Bundle bundle) {
        startActivity(context, bundle, false, false);
    }

    /**
     * A null stock is dropped without opening anything.
     */
    public static void startActivity(Context context, Stock stock, boolean quotePort, boolean openDraw) {
        if (stock == null) {
            return;
        }

        Intent intent = new Intent(context, StockQuoteLandActivity.class);
        intent.putExtra("KEY_STOCK", (Parcelable) stock);
        intent.putExtra("KEY_QUOTE_PORT", quotePort);
        intent.putExtra("key_open_draw", openDraw);
        context.startActivity(intent);
    }

    /**
     * The bundle's extras are copied first, so the two flags written after them replace any
     * same-named keys in the bundle.
     */
    public static void startActivity(Context context, Bundle bundle, boolean quotePort, boolean openDraw) {
        Intent intent = new Intent(context, StockQuoteLandActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("KEY_QUOTE_PORT", quotePort);
        intent.putExtra("key_open_draw", openDraw);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // Requests the orientation from the "orientation" extra before the layout is inflated. The
        // default 0 is SCREEN_ORIENTATION_LANDSCAPE.
        int orientation = getIntent().getIntExtra("orientation", 0);
        setRequestedOrientation(orientation);
        return R.layout.activity_stock_quote_land;
    }

    /**
     * Captured once in initBaseData. Paging changes stock and position but not this value.
     */
    private String stockId;

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // The id list takes priority over a single KEY_STOCK extra. The other list extras are read
        // only when the list is present.
        List<String> stocksId = getIntent().getStringArrayListExtra("key_stocks");
        if (stocksId != null && !stocksId.isEmpty()) {
            stockList = new ArrayList<>();
            for (String id : stocksId) {
                // Ids that Stock.newStock cannot turn into a stock are skipped, so the saved index
                // applies to the filtered list. For example, ids [a, bad, c] with key_position 2
                // give two stocks, and the index is then reset to 0 below.
                Stock stock = Stock.newStock(id);
                if (stock == null) {
                    continue;
                }
                stockList.add(stock);
            }
            position = getIntent().getIntExtra("key_position", 0);
            sourceFlag = getIntent().getBooleanExtra("key_source", true);
            greyType = getIntent().getIntExtra("key_grey_type", 1);
            usGearType = getIntent().getIntExtra("key_us_gear_type", -1);
        }
        if (stockList != null && !stockList.isEmpty()) {
            // An index outside the list falls back to the first stock instead of throwing.
            if (position < 0 || position >= stockList.size()) {
                position = 0;
            }
            stock = (Stock) stockList.get(position);
        } else {
            // Single-stock launch. The parcelable is read only when it is present.
            Parcelable parcelable = getIntent().getParcelableExtra("KEY_STOCK");
            if (parcelable != null){
                stock = getIntent().getParcelableExtra("KEY_STOCK");
            }
            stockList = Collections.singletonList(stock);
        }
        // Last fallback, so stock is never null for the rest of the screen's life.
        if (stock == null) {
            stock = Stock.newStock("hk", "00700");
        }
        stockId = stock.getId();
        // quotePort is true when the screen was opened from the portrait quote page. It controls
        // the CodeName event in finish() and whether initZaldavexChannel runs at startup.
        quotePort = getIntent().getBooleanExtra("KEY_QUOTE_PORT", false);

        // When the screen is not opened from the portrait page and the K-line channel matches, the
        // selected indicator is reset.
        String channel = KLineSettings.getKline().getChannel();
        if (!quotePort && "zaldavex_channel".equals(channel)) {
            initZaldavexChannel();
        }

    }

    /**
     * Selects the "ma" indicator and applies the K-line settings. Paging also calls this when the
     * channel matches.
     */
    private void initZaldavexChannel() {
        KLineSettings.getKline().setSelectedIndicator("ma");
        KLineSettings.getKline().apply();
    }


    @Override
    protected void initBaseView() {
        super.initBaseView();

        stockNameTv = findViewById(R.id.tv_stock_name);
        statusTv = findViewById(R.id.tv_status);
        nowPriceTv = findViewById(R.id.now_tv);
        changeTv = findViewById(R.id.change_tv);
        changeRateTv = findViewById(R.id.t_chg_rate);

        openTv = findViewById(R.id.t_open);
        closeTv = findViewById(R.id.t_close);

        highTv = findViewById(R.id.t_high);
        lowTv = findViewById(R.id.t_low);

        volumeTv = findViewById(R.id.volume_tv);
        amountTv = findViewById(R.id.amount_tv);
        labelLastTv = findViewById(R.id.label_last_tv);
        labelTopTv = findViewById(R.id.label_top_tv);

        noPermissionLayout = findViewById(R.id.no_permission_layout);
        bgImage = findViewById(R.id.bg_iv);
        tipsTv = findViewById(R.id.tips_tv);
        btnTv = findViewById(R.id.btn_tv);

        greyMarketLayout = findViewById(R.id.layout_grey_market);
        greyMarketTv = findViewById(R.id.tv_grey_market);


        // The back button routes through finish(), so the chart state is saved and posted the same
        // way as on rotation.
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.bg_iv).setOnClickListener(StockQuoteLandActivity::onBgClick);
        btnTv.setOnClickListener(this::onOpenAccountClick);

        TextView preTv = findViewById(R.id.pre_tv);
        TextView nextTv = findViewById(R.id.next_tv);

        // With zero or one stock there is nothing to page to, so both arrows are hidden. The
        // arrows still get their icons and listeners below.
        if (stockList == null || stockList.size() <= 1) {
            preTv.setVisibility(View.GONE);
            nextTv.setVisibility(View.GONE);
        }
        ResUtils.setRightDrawableFromRes(this, preTv, R.drawable.ic_arrow_pre,
                UIUtil.dip2px(20), UIUtil.dip2px(20));
        preTv.setOnClickListener(this::onPrevClick);
        ResUtils.setLeftDrawableFromRes(this, nextTv, R.drawable.ic_arrow_next,
                UIUtil.dip2px(20), UIUtil.dip2px(20));
        nextTv.setOnClickListener(this::onNextClick);
        // The chart callbacks only touch crossSuspendLayout when a crosshair event arrives, so
        // binding it in the next call is early enough. The orientation listener is only created
        // here; onResume enables it.
        initChartsLayout();
        initCrossContainer();
        initOrientationListener();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * chartsLayout is bound during super.onCreate, so the stock and grey type are attached only
     * after it. The chart tab comes from the saved key_chart_type preference, with 0 as default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartsLayout.attachStock(stock);
        chartsLayout.setGreyType(greyType);
        int tab = SettingsPrefs.getPrefs().getInteger("key_chart_type", 0);
        chartsLayout.setTabIndex(tab, usGearType);
    }


    /**
     * Drops pending tip messages so the main-looper handler does not touch views after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(msgTipReset);
        handler.removeMessages(msgTipTimeout);

    }

    /**
     * Closes the quote stream and stops orientation callbacks while the screen is in the
     * background. It also cancels a pending enable, so one posted in onResume cannot fire after
     * pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disposeSubscriptions();
        chartsLayout.onPause();
        chartsLayout.removeCallbacks(enableOrientationRunnable);
        orientationListener.disable();
    }

    /**
     * Opens a fresh stream on every resume, paired with the dispose in onPause. Enabling the
     * orientation listener is delayed by 200 ms. The permission overlay is refreshed because the
     * account state may have changed elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        subscribeRealtimeQuote();
        chartsLayout.onResume();
        chartsLayout.postDelayed(enableOrientationRunnable, 200);
        updatePermissionView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The chart config is saved and the current tab and time-sharing index are posted before
     * super.finish(). Every exit path (back, rotation) shares this. The CodeName event carrying
     * the position is only posted when the screen came from the portrait quote page.
     */
    @Override
    public void finish() {
        chartsLayout.saveConfig();
        SingleManager.getRxBus().post(new IntRange(chartsLayout.getCurrentTab(),chartsLayout.getTsIndex()));
        if (quotePort) {
            SingleManager.getRxBus().post(new CodeName(position, stockId));
        }

        ChartsLandLayout.sIsChipClosed = true;
        super.finish();
    }

    /**
     * Subscription of the current quote stream. It is stored in onSubscribe and disposed before
     * each resubscribe and in onPause.
     */
    private Disposable streamDisposable;
    private Disposable quoteDisposable;


    private void initChartsLayout() {
        chartsLayout = findViewById(R.id.chat_container);
        // Both callbacks follow one pattern: a non-null point shows the floating panel filled with
        // that point's data, and null hides it.
        chartsLayout.setCrossCallBack(new BaseChartsLayout.CrossCallBack() {

            @Override
            public void onTimeSharingCross(TimeSharingCrossNode timeSharingPoint, int color) {
                if (timeSharingPoint != null) {
                    if (crossSuspendLayout.getVisibility() != View.VISIBLE) {
                        crossSuspendLayout.setVisibility(View.VISIBLE);
                    }
                    crossSuspendLayout.setCrossTimeSharingData(timeSharingPoint, color);
                } else {
                    crossSuspendLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKlineCross(KLinePoint klinePoint, int color) {
                if (klinePoint != null) {
                    if (crossSuspendLayout.getVisibility() != View.VISIBLE) {
                        crossSuspendLayout.setVisibility(View.VISIBLE);
                    }
                    crossSuspendLayout.setCrossKlineData(klinePoint, color);
                } else {
                    crossSuspendLayout.setVisibility(View.GONE);
                }
            }
        });
        // The drawing views are bound before drawToolsLayout is handed to the charts and listeners
        // are attached to it.
        drawTipLayout = findViewById(R.id.draw_tip_layout);
        shapeNameTv = findViewById(R.id.shape_name_tv);
        stepTv = findViewById(R.id.step_tv);
        outsideTipTv = findViewById(R.id.outside_tip_tv);
        dragLayout = findViewById(R.id.drag_layout);
        preNextLayout = findViewById(R.id.pre_next_layout);
        drawToolsLayout = findViewById(R.id.draw_tools);

        chartsLayout.setDrawToolsLayout(drawToolsLayout);

        // With key_open_draw set, the shape picker opens as soon as the charts are set up.
        if (getIntent() != null && getIntent().getBooleanExtra("key_open_draw", false)) {
            chartsLayout.showShapeSelectList();
        }

        chartsLayout.setOnSelectShapeListener(new ShapeSelectorLayout.OnSelectShapeListener() {
            @Override
            public void onSelectShape(ShapeSelectorLayout.ShapeItem shapeItem) {
                if (shapeItem != null) {
                    // Pending tip timers are cancelled first so an earlier reset or timeout cannot
                    // hide the tip for the shape just picked.
                    handler.removeMessages(msgTipReset);
                    handler.removeMessages(msgTipTimeout);
                    setDrawToolsVisibility(View.VISIBLE);
                    setShapeTip(ResUtils.getStringFromTop(R.string.has_select) + shapeItem.getName(), shapeItem.getHint());
                    drawToolsLayout.reset();
                    // The tools are reset, then the picked shape's draw type is applied to the
                    // tools' current config.
                    drawToolsLayout.updateDrawConfig(drawToolsLayout.getDrawConfig(), shapeItem.getDrawType());
                    setPreNextLayoutVisibility(View.GONE);
                    stockNameTv.setEnabled(false);
                }
            }

            @Override
            public void onContinueDraw(boolean result) {
            }

            @Override
            public void onDeleteAll() {


            }

            // Leaving the shape picker hides the drawing bars and brings back the paging arrows.
            @Override
            public void onExit() {
                setDrawToolsVisibility(View.GONE);
                setPreNextLayoutVisibility(View.VISIBLE);
                stockNameTv.setEnabled(false);
            }
        });

        chartsLayout.setOnDrawStatusChangeListener(new DrawStatusListener() {
            @Override
            public void onDrawStatusChange(DrawStatus drawStatus, Shape shape) {
                // While drawing, the tool bar follows the active shape's config, and tabs, paging
                // and the title tap are disabled so the stock cannot change mid-drawing.
                if (drawStatus instanceof DrawStatus.Drawing) {//画图中
                    drawToolsLayout.setVisibility(View.VISIBLE);
                    if (shape != null) {
                        drawToolsLayout.updateDrawConfig(shape.getDrawConfig(), shape.getDrawType());
                    }

                    chartsLayout.setTabLayoutEnable(false);
                    setPreNextLayoutVisibility(View.GONE);
                    stockNameTv.setEnabled(false);
                    // A finished shape that has been added shows the completed tip and enables
                    // lock and delete. The tip bar hides 2 seconds later through msgTipReset, and
                    // any pending outside-tip restore is cancelled.
                    if (shape != null && shape.isDrawDone() && shape.isAdd()) {
                        stepTv.setVisibility(View.GONE);
                        shapeNameTv.setVisibility(View.VISIBLE);
                        outsideTipTv.setVisibility(View.GONE);
                        setShapeTip(ResUtils.getStringFromTop(R.string.completed), "");

                        drawToolsLayout.enableLockDelete(true);
                        handler.sendEmptyMessageDelayed(msgTipReset, 2000);
                        handler.removeMessages(msgTipTimeout);
                    }
                } else if (drawStatus instanceof DrawStatus.Point) {
                    outsideTipTv.setVisibility(View.GONE);
                    shapeNameTv.setVisibility(View.VISIBLE);
                    stepTv.setVisibility(View.VISIBLE);
                    if (shape != null) {
                        // The step hint shows the shape's point count and progress. For example, a
                        // two-point shape with one point placed gets 2 and "1/2" as the format
                        // arguments.
                        setShapeTip(shapeNameTv.getText().toString(), String.format(ResUtils.getStringFromTop(R.string.click_point_to_draw),
                                shape.maxPoint(), shape.getPoints().size() + "/" + shape.maxPoint()));
                    }
                } else if (drawStatus instanceof DrawStatus.Idle) {//恢复初始状态
                    // Back to idle: all drawing bars are hidden, and tabs, paging and the title
                    // tap work again.
                    setDrawToolsVisibility(View.GONE);
                    drawToolsLayout.setVisibility(View.GONE);
                    chartsLayout.setTabLayoutEnable(true);
                    setPreNextLayoutVisibility(View.VISIBLE);
                    stockNameTv.setEnabled(true);
                }

            }

            @Override
            public void outside(String msg) {
                outsideTipTv.setText(msg);
                outsideTipTv.setVisibility(View.VISIBLE);
                shapeNameTv.setVisibility(View.GONE);
                stepTv.setVisibility(View.GONE);

                handler.sendEmptyMessageDelayed(msgTipTimeout, 2000);

            }
        });

        // Each tool action is forwarded unchanged to the chart layout, which applies it to the
        // drawing.
        drawToolsLayout.setOnToolsSelectListener(new DrawToolsLayout.ToolsSelectListener() {
            @Override
            public void onLineStyleSelect(DrawConfig drawConfig) {
                chartsLayout.onLineStyleSelect(drawConfig);
            }

            @Override
            public void onColorSelect(DrawConfig drawConfig) {
                chartsLayout.onColorSelect(drawConfig);
            }

            @Override
            public void onDelete() {
                chartsLayout.onDelete();
            }

            @Override
            public void onMagnet(DrawConfig drawConfig) {
                chartsLayout.onMagnet(drawConfig);
            }

            @Override
            public void onEditText() {
                chartsLayout.onEditText();
            }

            @Override
            public void onLock(DrawConfig drawConfig) {
                chartsLayout.onLock(drawConfig);
            }
        });

        // The tool bar's handle image becomes the drag grip for the drag layout.
        dragLayout.registerDragAction(drawToolsLayout.getDragIv());
    }

    private DrawToolsLayout drawToolsLayout;
    private TextView outsideTipTv;
    private DragViewGroup dragLayout;
    private LinearLayout preNextLayout;
    private LinearLayout drawTipLayout;

    private void initCrossContainer() {
        crossSuspendLayout = findViewById(R.id.cross_container);
        crossSuspendLayout.setOnClickListener(StockQuoteLandActivity::onCrossContainerClick);
    }

    /**
     * Click handlers are set on the background image and the crosshair panel, but their bodies do
     * nothing.
     */
    private static void onBgClick(View v) {
    }

    private static void onCrossContainerClick(View v) {
    }


    private int screenOrientation;
    private OrientationEventListener orientationListener;

    /**
     * Posted with a delay in onResume and removed in onPause.
     */
    private Runnable enableOrientationRunnable = new Runnable() {
        @Override
        public void run() {
            orientationListener.enable();
        }
    };

    private void initOrientationListener() {
        // The listener is created once here and only switched on and off by onResume and onPause.
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int currentScreenOrientation;
                // The angle is in degrees. Readings from 46 to 135 and from 226 to 315 count as
                // landscape, all others as portrait. For example, 90 gives landscape, while 10 and
                // 200 give portrait.
                if (orientation > 45 && orientation <= 135 || (orientation > 225 && orientation <= 315)) {
                    currentScreenOrientation = Configuration.ORIENTATION_LANDSCAPE;
                } else {
                    currentScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
                }
                // Treated as enabled when the setting cannot be read
                boolean autoRotateOn = true;
                // Auto-rotate is read from the system setting and counts as on only when it equals
                // 1.
                try {
                    autoRotateOn = (Settings.System.getInt(getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION) == 1);
                } catch (Settings.SettingNotFoundException e) {
                    YXLog.e(TAG, e);
                } finally {
                    // The check sits in finally so it runs even when the setting is missing. The
                    // screen finishes only on a change from a landscape reading to a portrait one.
                    // screenOrientation starts at 0, which is ORIENTATION_UNDEFINED, so the first
                    // reading can never trigger it. The listener is disabled before finish() so
                    // further readings cannot call it again.
                    if (autoRotateOn && !isFinishing() && screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                            && currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        YXLog.d(TAG, "横屏切竖屏:orientation=" + orientation);
                        orientationListener.disable();
                        finish();
                    }
                    // Remembers this reading so the next callback can detect a
                    // landscape-to-portrait change.
                    screenOrientation = currentScreenOrientation;
                }
            }
        };
    }

    /**
     * Permission level used for the current stream. It is set by subscribeRealtimeQuote and read
     * again when a request response arrives.
     */
    private int quotePermission;

    private void subscribeRealtimeQuote() {
        if (stock != null && !TextUtils.isEmpty(stock.getId())) {
            // Any open stream is disposed first so only one subscription feeds the views.
            if (streamDisposable != null && !streamDisposable.isDisposed()) {
                streamDisposable.dispose();
                streamDisposable = null;
            }
            StockID stockID = new StockID(stock);
            int resendFreq = 0;
            // Low-ADR stocks always use level 0. US indexes use the user's US-index level, and
            // every other stock uses the user's level for its market.
            if (stock.isLowAdr()) {
                quotePermission = 0;
            } else if (StockMarketUtils.isUsIndex(stock)) {
                quotePermission = SingleManager.getUserInfo().getUSIndexQuotePermission();
            } else {
                quotePermission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
            }
            RealtimeStream dataSource = QuoteManager.buildRealtimeStream(stockID, 0, quotePermission);
            // The level picks the fetch mode. At 2 or more, grey-flag stocks turn push off and
            // resend at the delayed-quote frequency, while other stocks keep push on with the
            // normal resend frequency. At level 1, push is off and the frequency stays 0. Below 1,
            // push is off with the delayed frequency, except US indexes, which get 0.
            if (quotePermission >= 2) {
                if (stock.isGrey_flag()) {
                    dataSource.setSubscribeEnable(false);
                    resendFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
                } else {
                    resendFreq = GlobalSettingManager.get().getQuoteResendFreq();
                }
            } else if (quotePermission == 1) {
                dataSource.setSubscribeEnable(false);
            } else {
                dataSource.setSubscribeEnable(false);
                resendFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
                if(StockMarketUtils.isUsIndex(stock))
                    resendFreq=0;
            }
            subscribeStream(dataSource, resendFreq);
        }
    }

    /**
     * Message codes for the main-looper handler that restores the drawing tips after a delay.
     */
    private final int msgTipReset = 0;
    private final int msgTipTimeout = 1;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides the tip bar and makes the step text visible again for the next shape.
                case msgTipReset:
                    drawTipLayout.setVisibility(View.GONE);
                    stepTv.setVisibility(View.VISIBLE);
                    break;
                // Ends an outside message and brings the shape name and step back.
                case msgTipTimeout:
                    outsideTipTv.setVisibility(View.GONE);
                    shapeNameTv.setVisibility(View.VISIBLE);
                    stepTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public void setShapeTip(String name, String hint) {
        shapeNameTv.setText(name);
        stepTv.setText(hint);
    }

    public void setPreNextLayoutVisibility(int visibility) {
        preNextLayout.setVisibility(visibility);
    }

    /**
     * Builds "name(code.MARKET)" with "--" for any empty part. For example, a name N with code
     * 00700 and market hk gives "N(00700.HK)". US stock options show only the name.
     */
    private void bindStockTitle(Stock stock, TextView textView) {
        String stockName = TextUtils.isEmpty(stock.getName()) ? "--" : stock.getName();
        String stockCode = TextUtils.isEmpty(stock.getCode()) ? "--" : stock.getCode();
        String marketName = TextUtils.isEmpty(stock.getMarket()) ? "--" : stock.getMarket();
        String str = stock.isUSStockOpt() ? stockName : String.format("%s(%s.%s)", stockName, stockCode, marketName.toUpperCase());

        textView.setText(str);
        // The listener is reattached on each bind. Tapping opens the full title in a dialog only
        // when the first line is cut off with an ellipsis.
        textView.setOnClickListener(v -> showEllipsizedNameTip(textView, v));
    }

    private void showEllipsizedNameTip(TextView textView, View v) {
        if (textView.getLayout() != null && textView.getLayout().getEllipsisCount(0) != 0) {
            Tip.showEmptyTitleDialog(this, textView.getText(), null);
        }
    }

    /**
     * After returning from the statement screen and reloading user info, the overlay is refreshed
     * and the stream reopened with the new level.
     */
    private void onAccountStatusReturned(Object v) {
        updatePermissionView();
        subscribeRealtimeQuote();
    }

    /**
     * Subscribe acknowledgements are only logged. Only data-source events pass on to the observer.
     */
    private boolean acceptRealtimeSource(RealtimeStream data) {
        if (data.isSubscribeSource()) {
            YXLog.v(TAG, "RealtimeStream subscribe response");
        }
        return data.isDataSource();
    }

    /**
     * Runs on the main thread after observeOn, so it can show a toast. A network error toast
     * appears only when the device is offline. Only successful events pass.
     */
    private boolean acceptRealtimeSuccess(RealtimeStream data) {
        if (data.getError() != null) {
            YXLog.v(TAG, "receive TimeSharingStream error:" + data.getError().toString());
            if (!NetUtil.isNetWorkConnected(this)) {
                Tip.showErrorToast(getString(R.string.network_error));
            }
        }
        return data.isSuccessed();
    }

    /**
     * Filter order matters: source events are filtered before moving to the main thread, and
     * success is checked after, so views are only touched on the main thread.
     */
    private void subscribeStream(RealtimeStream dataSource, int resendFreq) {
        QuoteModelHelper.getQuoteManager().beginWatchStream(dataSource, resendFreq).filter(
                this::acceptRealtimeSource).
                observeOn(AndroidSchedulers.mainThread()).
                filter(this::acceptRealtimeSuccess)
                .subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        streamDisposable = d;
                    }

                    @Override
                    public void onNext(RealtimeStream data) {
                        super.onNext(data);
                        YXLog.v(TAG, "receive RealtimeStream:" + data.toString());
                        // The previous stock is captured before quoteInfo is replaced so
                        // bindQuoteData can tell whether the code changed.
                        Stock oldstock = quoteInfo != null ? quoteInfo.getStock() : null;
                        // Request responses carry a full snapshot and replace both quoteInfo and
                        // stock. Push events below only replace quoteInfo.
                        if (data.isRequestSource()) {
                            quoteInfo = data.getSingleInfo();
                            stock = quoteInfo.getStock();
                            YXLog.v(TAG, "receive request RealtimeStream:" + quoteInfo);
                            int currentGreyMarket = data.getSingleSecuID().getGreyMarket();
                            if (stock.isGrey_flag()) {
                                // All bits of the response's grey market must be in the stock's
                                // supported mask. Otherwise the stream is reopened and this event
                                // is not drawn. For example, mask 1 with market 2 gives 1 & 2 = 0,
                                // which is not 2, so it resubscribes.
                                if ((stock.getSupportGreyMarkets() & currentGreyMarket) != currentGreyMarket) {
                                    subscribeRealtimeQuote();
                                    return;
                                }
                            }
                            crossSuspendLayout.attachStock(quoteInfo);
                            chartsLayout.setQuoteInfo(quoteInfo);
                            chartsLayout.setGreyType(quoteInfo.getGreyMarket());
                            // With no market status info, the tick data is started with status 0.
                            int status = quoteInfo.getMarket_status_info() == null ?
                                    0 : quoteInfo.getMarket_status_info().getStatus();
                            chartsLayout.initTickDataOnce(status);
                            // Reopens the stream after a grey-flag subscribe response. It also
                            // reopens it when the response reveals a low-ADR stock while the
                            // stream was built with a nonzero level. The new stream then uses
                            // level 0 for that stock, so this branch does not repeat for it.
                            if (stock.isGrey_flag() && data.isSubscribe()
                                    || (stock.isLowAdr() && quotePermission != 0)) {
                                subscribeRealtimeQuote();
                            }
                        } else if (data.isPushSource()) {
                            YXLog.v(TAG, "receive push RealtimeStream:" + data.getSingleInfo());
                            quoteInfo = data.getSingleInfo();
                            chartsLayout.setQuoteInfo(quoteInfo);
                        }
                        // The status line joins trading status, time label and, for US stocks and
                        // options only, the time-zone text.
                        String tradingStatusText = QuoteFormatter.getTradingStatusText(quoteInfo);
                        String timeLabel = QuoteFormatter.getTimeLabel(quoteInfo);
                        String timeZoneTxt = QuoteFormatter.isUsMarket(quoteInfo) || QuoteFormatter.isUsStockOption(quoteInfo) ?
                                getString(R.string.stock_time_us) : "";
                        statusTv.setText(String.format("%s %s %s", tradingStatusText, timeLabel, timeZoneTxt));
                        bindQuoteData(quoteInfo, oldstock);
                    }
                });
    }

    /**
     * Each disposable is copied to a local variable, disposed if still live, and its field cleared
     * so later checks see no subscription.
     */
    private void disposeSubscriptions() {
        Disposable disposable = streamDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            streamDisposable = null;
        }
        disposable = quoteDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            quoteDisposable = null;
        }
    }

    private void bindQuoteData(QuoteInfo quoteInfo, Stock oldStock) {
        // Without quote data nothing is drawn, including the title and grey-market label.
        if (quoteInfo == null || quoteInfo.getQuote_data() == null) {
            return;
        }
        Stock stock = quoteInfo.getStock();
        if (stock != null) {
            updateGreyMarketView(quoteInfo);
            bindStockTitle(stock, stockNameTv);
            if (StockMarketUtils.isUsIndex(stock)) {
                labelLastTv.setText(R.string.stock_detail_vol_ratio);
            }
        }

        QuoteData quoteData = quoteInfo.getQuote_data();

        // Formatted quote time, kept in a field.
        quoteTime = DateUtil.formatQuoteTimeToMMDDHHmmss(quoteData.getTime());

        // For a US index without level 2, the price fields are drawn only when the stock code
        // changes. With no previous stock the first event is drawn, and later events for the same
        // code return here.
        if (StockMarketUtils.isUsIndex(stock) && SingleManager.getUserInfo().getUSIndexQuotePermission() != 2) {
            if (oldStock != null && (stock != null && oldStock.getCode().equals(stock.getCode()))) {
                return;
            }
        }

        nowPriceTv.setText(QuoteFormatter.formatNowPrice(quoteInfo));
        nowPriceTv.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));

        // The same permission check blanks the change and rate instead of formatting them.
        if (StockMarketUtils.isUsIndex(stock) && SingleManager.getUserInfo().getUSIndexQuotePermission() != 2) {
            changeTv.setText("--");
            changeRateTv.setText("--");
        } else {
            changeTv.setText(QuoteFormatter.formatChangeSigned(quoteInfo));
            changeRateTv.setText(QuoteFormatter.formatRoc(quoteInfo));
        }
        changeTv.setTextColor(QuoteFormatter.getDayChangeColor(quoteInfo));
        changeRateTv.setTextColor(QuoteFormatter.getRocColor(quoteInfo));

        String open = Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteData.getOpen());
        openTv.setText(open);
        // Open, high and low are colored by their difference from the previous close. A zero value
        // passes 0 instead of a difference, so it is not colored as a drop.
        StockUtils2.setPriceTextColor(Utils.doubleEqualsZero(quoteData.getOpen()) ? 0 : quoteData.getOpen() - quoteData.getPclose(), openTv);
        String close = Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteData.getPclose());
        closeTv.setText(close);
        String high = Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteData.getHigh());
        highTv.setText(high);
        StockUtils2.setPriceTextColor(Utils.doubleEqualsZero(quoteData.getHigh()) ? 0 : quoteData.getHigh() - quoteData.getPclose(), highTv);
        String low = Utils.reBuildNumWithoutZero(quoteInfo.getPrice_base(), quoteData.getLow());
        lowTv.setText(low);
        StockUtils2.setPriceTextColor(Utils.doubleEqualsZero(quoteData.getLow()) ? 0 : quoteData.getLow() - quoteData.getPclose(), lowTv);

        // Labels and visibility are reset to defaults on every bind, because an HK index hides the
        // bottom pair and a later stock must show it again.
        if (stock != null) {
            labelLastTv.setVisibility(View.VISIBLE);
            amountTv.setVisibility(View.VISIBLE);
            labelLastTv.setText(R.string.stock_detail_sum_trade);
            labelTopTv.setText(R.string.stock_detail_vol);
            if (stock.isUSStock() || stock.isUSStockOpt()) {
                // US indexes show the volume ratio in the amount slot in place of turnover.
                if (stock.isIndexStock()) {
                    labelLastTv.setText(R.string.stock_detail_vol_ratio);
                    amountTv.setText(QuoteFormatter.formatVolumeRatio(quoteInfo));
                } else {
                    amountTv.setText(QuoteFormatter.formatAmount(quoteInfo));
                }
                if (StockMarketUtils.isUsIndex(stock) && SingleManager.getUserInfo().getUSIndexQuotePermission() != 2) {
                    volumeTv.setText("--");
                } else {
                    volumeTv.setText(QuoteFormatter.formatVolume(quoteInfo));
                }

            } else if (stock.isHKStock()) {
                // HK indexes move turnover into the top slot and hide the bottom pair with
                // INVISIBLE, which keeps their layout space.
                if (stock.isIndexStock()) {
                    labelTopTv.setText(R.string.stock_detail_sum_trade);
                    volumeTv.setText(QuoteFormatter.formatAmount(quoteInfo));
                    labelLastTv.setVisibility(View.INVISIBLE);
                    amountTv.setVisibility(View.INVISIBLE);
                } else {
                    volumeTv.setText(QuoteFormatter.formatVolume(quoteInfo));
                    amountTv.setText(QuoteFormatter.formatAmount(quoteInfo));
                }
            } else if (stock.isHSStock()) {
                volumeTv.setText(QuoteFormatter.formatVolume(quoteInfo));
                amountTv.setText(QuoteFormatter.formatAmount(quoteInfo));
            }
        }
    }

    /**
     * A missing quote or stock hides the grey-market label.
     */
    private void updateGreyMarketView(QuoteInfo quoteInfo) {
        if (quoteInfo == null || quoteInfo.getStock() == null) {
            greyMarketLayout.setVisibility(View.GONE);
            return;
        }
        Stock stock = quoteInfo.getStock();
        if (stock.isGrey_flag()) {
            greyMarketLayout.setVisibility(View.VISIBLE);
            int marketCode = quoteInfo.getGreyMarket();
            // Grey market code 2 selects one label, and any other code selects the other.
            greyMarketTv.setText(ResUtils.getStringFromTop(marketCode == 2 ? R.string.quote_futu : R.string.quote_pmp));
        } else {
            greyMarketLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay shows only for a US index whose user level is not 2. The tip and button follow
     * the first unmet step: open an account, sign the declaration (bit 2 of the extend status),
     * then raise the level. When all three are met, the previous texts remain.
     */
    private void updatePermissionView() {
        if (StockMarketUtils.isUsIndex(stock)
                && SingleManager.getUserInfo().getUSIndexQuotePermission() != 2) {
            boolean signedProtocol = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
            if (!SingleManager.getUserInfo().isOpenedAccount()) {
                tipsTv.setText(ResUtils.getStringFromTop(R.string.us_index_quote_open_account_tip));
                btnTv.setText(ResUtils.getStringFromTop(R.string.quote_open_account));
            } else if (!signedProtocol) {
                tipsTv.setText(ResUtils.getStringFromTop(R.string.quote_declare_tips));
                btnTv.setText(ResUtils.getStringFromTop(R.string.quote_declare));
            } else if (SingleManager.getUserInfo().getUSIndexQuotePermission() < SingleManager.getUserInfo().getHighestUSIndexQuotePermission()) {
                tipsTv.setText(ResUtils.getStringFromTop(R.string.permission_msg_short));
                btnTv.setText(ResUtils.getStringFromTop(R.string.get_permission));
            }
            // In light mode the background image is replaced by the plain foreground color.
            if (!ThemeManager.getInstance().isDarkMode()) {
                bgImage.setImageDrawable(null);
                bgImage.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground));
            }
            noPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            noPermissionLayout.setVisibility(View.GONE);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Steps back and wraps to the end. For example, with 3 stocks at position 0, position becomes
     * -1 and then 2. The crosshair panel is hidden and the old data cleared before the new stock
     * is attached, then the stream and overlay are renewed for it.
     */
    private void onPrevClick(View view) {
        if (stockList == null) {
            return;
        }

        position = position - 1;
        position = position < 0 ? stockList.size() - 1 : position % stockList.size();
        crossSuspendLayout.setVisibility(View.GONE);
        stock = (Stock) stockList.get(position);
        chartsLayout.clearData();

        if ("zaldavex_channel".equals(KLineSettings.getKline().getChannel())) {
            initZaldavexChannel();
        }
        chartsLayout.getKLineView().postInvalidate();

        chartsLayout.attachStock(stock);
        chartsLayout.refreshData();
        subscribeRealtimeQuote();
        updatePermissionView();
    }

    /**
     * Steps forward modulo the list size. For example, with 3 stocks at position 2, position
     * becomes 3 % 3 = 0. The sequence after that matches onPrevClick.
     */
    private void onNextClick(View view) {
        if (stockList == null) {
            return;
        }
        position = position + 1;
        position = position < 0 ? stockList.size() - 1 : position % stockList.size();
        crossSuspendLayout.setVisibility(View.GONE);
        stock = (Stock) stockList.get(position);
        chartsLayout.clearData();

        if ("zaldavex_channel".equals(KLineSettings.getKline().getChannel())) {
            initZaldavexChannel();
        }
        chartsLayout.getKLineView().postInvalidate();

        chartsLayout.attachStock(stock);
        chartsLayout.refreshData();
        subscribeRealtimeQuote();
        updatePermissionView();
        // On a recommended list, landing on the last stock (not index 0) shows a toast.
        if (sourceFlag && position > 0 && position == stockList.size() - 1) {
            Tip.showToastRes(R.string.switched_last_stock);
        }
    }

    /**
     * Handles the first unmet step in order: log in, open an account, sign the US quote statement,
     * then reload user info when the US-index permission was kicked out. With all steps met and no
     * kick-out, the click does nothing.
     */
    private void onOpenAccountClick(View view) {
        boolean signedProtocol = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        if (!SingleManager.getUserInfo().isLogin()) {
            //未登录
            LoginActivity.start(this);
        } else {
            if (!SingleManager.getUserInfo().isOpenedAccount()) {
                //未开户
                AppRouter.openUrl(this, "fentaLor-goto://main_trade");
            } else if (!signedProtocol) {
                //未签协议
                UsQuoteStatementActivity.launchForResult(this, this::onStatementActivityResult);
            } else if (SingleManager.getUserInfo().isUsIndexPermissionKickOut()) {
                // The reload is bound to this screen's lifecycle. Its callback refreshes the
                // overlay and reopens the stream.
                UserUtil.loadUserInfoAggregation(this, true, bindToLifecycle(), this::onUserPermissionReturned);
            }
        }
    }

    /**
     * Called after a permission reload. It refreshes the overlay and reopens the stream with the
     * new level.
     */
    private void onUserPermissionReturned(Object value) {
        updatePermissionView();
        subscribeRealtimeQuote();
    }

    /**
     * Reloads user info whatever result the statement screen returns, then continues in
     * onAccountStatusReturned.
     */
    private void onStatementActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        UserUtil.loadUserInfoAggregation(this, true, bindToLifecycle(), this::onAccountStatusReturned);
    }

}
