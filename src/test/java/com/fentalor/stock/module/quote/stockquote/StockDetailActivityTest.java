package com.fentalor.stock.module.quote.stockquote;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.fentalor.stock.cryptos.KLineView;
import com.fentalor.stock.module.quote.stockquote.adapter.TechAdapter;
import com.fentalor.stock.module.quote.stockquote.dialog.StockActionButtonsDialog;
import com.fentalor.stock.module.quote.stockquote.port.fragment.ConstituentFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FinanceFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.InlineProfileFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.NewsFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.NoticeFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.PlateConstituentFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.ProfileFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.StockQuoteContainerFragment;
import com.fentalor.stock.module.quote.stockquote.port.fragment.WarrantProfileFragment;
import com.fentalor.stock.module.quote.stockquote.views.BaseChartsLayout;
import com.fentalor.stock.module.quote.stockquote.views.DeepLayout;
import com.fentalor.stock.module.quote.stockquote.views.TimeShareView;
import com.fentalor.stock.module.quote.view.economic.EconomicChartUtil;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.fentalor.stock.module.quote.view.stockdetail.StockBasicView;
import com.fentalor.stock.module.quote.view.stockdetail.StockChartView;
import com.fentalor.stock.module.quote.view.stockdetail.StockPriceView;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.trade.BaseTradeOrderFragment;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.testing.SignedIn;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingChartUtils;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingCrossNode;
import com.fentalor.stock.module.quote.view.ts_chart.TimeSharingView;
import com.fentalor.stock.testing.Drawn;
import com.fentalor.stock.testing.Screens;
import com.fentalor.stock.testing.StubServerRule;
import com.fentalor.stock.testing.TradeUser;
import com.fentalor.stock.testing.Views;
import com.fentalor.stock.utils.AppConfigHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feature.HKFeatureStrategy;
import app.chart.timesharing.FiveDayTimeSharingChart;
import kline.settings.KLineSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stock detail jobs: the tabs of a stock, an index's quote and constituents, a plate, a warrant's
 * and an inline warrant's profile, the HK quote grid, the bottom bar's More, the chart settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StockDetailActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * The quote tab opens without the time-share pop-up and shows the analysis's AI trading note; a
     * day tapped on the day K-line opens the pop-up with that day's time share, dated.
     */
    @Test
    public void opensOnTheQuoteTab() {
        StockDetailActivity detail = open("us", "ACME");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> matching(root, "Acme Corp (rises|falls) .*% today") != null);
        tapLastDay(detail);
        assertNull(Views.shown(root, v -> v instanceof TimeShareView));
        waitFor(() -> text(root, "Acme Corp " + LocalDate.now()) != null);
    }

    /** A start naming no stock closes the detail instead of crashing it. */
    @Test
    public void noStockClosesTheDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class);
        ActivityController<StockDetailActivity> controller = Robolectric.buildActivity(StockDetailActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** The time-share pop-up's arrow steps back a day: the pop-up shows that day and the chart's cross stands on it. */
    @Test
    public void timeSharePopupArrowMovesTheCross() {
        StockDetailActivity detail = open("us", "ACME");
        View root = detail.getWindow().getDecorView();
        tapLastDay(detail);
        waitFor(() -> text(root, "Acme Corp " + LocalDate.now()) != null);
        Views.tap(Views.shown(root, v -> v instanceof TimeShareView), "<");
        waitFor(() -> {
            TextView title = (TextView) matching(root, "Acme Corp \\d{4}-\\d\\d-\\d\\d");
            TextView cross = (TextView) Views.shown(root, v -> v.getId() == R.id.tv_cross_time);
            String day = title == null ? "" : title.getText().toString().substring(10);
            return cross != null && !day.equals(LocalDate.now().toString()) && cross.getText().toString().startsWith(day.substring(5));
        });
    }

    /** A day tapped on the day K-line (the last one), which opens the time-share pop-up once its day loads. */
    private static void tapLastDay(StockDetailActivity detail) {
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof StockChartView) != null);
        StockChartView chart = (StockChartView) Views.shown(root, v -> v instanceof StockChartView);
        text(chart, detail.getString(R.string.land_tab_day_k)).performClick();
        boolean[] tapped = {false};
        chart.getKLineView().setOnClickListener(v -> tapped[0] = true);
        waitFor(() -> {
            float x = chart.getKLineView().getWidth() - 1;
            chart.getKLineView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
            return tapped[0];
        });
    }

    /** Each tab of an HK and a US stock shows the stand-in's news, notices, profile and finance; Back closes the detail. */
    @Test
    public void hkAndUsStocksShowTheirTabs() {
        for (String[] stock : new String[][]{{"hk", "08801", "Harbour Tech", "HKD"}, {"us", "ACME", "Acme Corp", "USD"}}) {
            StockDetailActivity detail = open(stock[0], stock[1]);
            TabLayout tabs = detail.findViewById(R.id.tab_layout);
            waitFor(() -> tabs.getTabCount() == 5);
            String name = stock[2];
            tabs.getTabAt(1).select();
            assertShows(detail, NewsFragment.class, name + " (gains|slips) .*");
            tabs.getTabAt(2).select();
            assertShows(detail, NoticeFragment.class, name + ": Annual results announcement");
            tabs.getTabAt(3).select();
            assertShows(detail, ProfileFragment.class, name + " Holdings Limited");
            tabs.getTabAt(4).select();
            // the currency of the statements' charts
            assertShows(detail, FinanceFragment.class, "\\(" + stock[3] + "\\)");
            back();
        }
    }

    /**
     * An index's Quote tab shows its price and change above its constituents; it gets its
     * constituents tab once its quote names it an index; Back closes it.
     */
    @Test
    public void hsiShowsItsConstituents() {
        StockDetailActivity detail = open("hk", "HSI");
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> {
            View quote = Views.shown(root, v -> v.getId() == R.id.layoutStockQuote);
            return quote != null && matching(quote, "\\d+\\.\\d+") != null && matching(quote, "[+-][\\d.]+ +[+-][\\d.]+%") != null;
        });
        assertEquals(detail.getString(R.string.tab_constituent), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // the tab's own list (the Quote tab holds another one)
        waitFor(() -> {
            for (Fragment tab : find(detail.getSupportFragmentManager(), StockDetailFragment.class).getChildFragmentManager().getFragments()) {
                if (tab instanceof ConstituentFragment && tab.getView() != null && matching(tab.getView(), "Harbour Tech") != null) {
                    return true;
                }
            }
            return false;
        });
        back();
    }

    /** HSI's constituent headers read Price and Change %: a second tap on Price orders the rows by price upward, then Change % by change downward. */
    @Test
    public void hsiConstituentHeadersSortByTheirWords() {
        StockDetailActivity detail = open("hk", "HSI");
        waitFor(() -> {
            ConstituentFragment list = find(detail.getSupportFragmentManager(), ConstituentFragment.class);
            return list != null && list.getView() != null && matching(list.getView(), "Harbour Tech") != null;
        });
        View list = find(detail.getSupportFragmentManager(), ConstituentFragment.class).getView();
        Views.tap(list, detail.getString(R.string.rank_col_price));
        Views.tap(list, detail.getString(R.string.rank_col_price));
        waitFor(() -> ordered(list, R.id.stock_price_tv, 1));
        Views.tap(list, detail.getString(R.string.rank_col_roc));
        waitFor(() -> ordered(list, R.id.stock_chg_tv, -1));
    }

    /** Whether the rows' figures in the column go in the direction (1 upward, -1 downward). */
    private static boolean ordered(View list, int column, int direction) {
        List<Double> shown = new ArrayList<>();
        Views.shown(list, v -> {
            if (v.getId() == column && ((TextView) v).getText().toString().matches("[+-]?[\\d.]+%?")) {
                shown.add(direction * Double.parseDouble(((TextView) v).getText().toString().replace("%", "")));
            }
            return false;
        });
        List<Double> sorted = new ArrayList<>(shown);
        sorted.sort(null);
        return shown.size() > 1 && shown.equals(sorted);
    }

    /** An A share's industry row opens its plate, whose Quote tab lists the plate's A shares. */
    @Test
    public void aSharesIndustryOpensItsPlate() {
        StockDetailActivity detail = open("sh", "600901");
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 5);
        tabs.getTabAt(3).select();
        waitFor(() -> text(detail.getWindow().getDecorView(), "Heavy Industry") != null);
        Views.shownId(detail.getWindow().getDecorView(), R.id.view_industry).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        StockDetailActivity plate = Robolectric.buildActivity(StockDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> {
            PlateConstituentFragment list = find(plate.getSupportFragmentManager(), PlateConstituentFragment.class);
            return list != null && list.getView() != null && text(list.getView(), "Yangtze Steel") != null
                    && text(list.getView(), "Pearl River Grid") != null;
        });
        assertNull(text(find(plate.getSupportFragmentManager(), PlateConstituentFragment.class).getView(), "Eastern Bank"));
    }

    /** An HK stock's traditional quote grid shows each of its rows whole (text measured as on a device). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hkQuoteGridShowsAllItsRows() {
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> {
            View grid = Views.shown(root, v -> v.getId() == R.id.hye);
            if (grid == null || text(grid, detail.getString(R.string.pankou_turnover_rate)) == null) {
                return false;
            }
            Rect seen = new Rect();
            for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
                View row = ((ViewGroup) grid).getChildAt(i);
                if (row.getLeft() < grid.getWidth() && (!row.getGlobalVisibleRect(seen) || seen.height() != row.getHeight())) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * A warrant's profile tab shows its underlying, issuer and strike from the stand-in's warrant;
     * an inline warrant's its underlying, issuer and price range.
     */
    @Test
    public void warrantProfileShowsItsTerms() {
        StockDetailActivity detail = open("hk", "12020");
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        assertShows(detail, WarrantProfileFragment.class, "Harbour Tech");
        assertShows(detail, WarrantProfileFragment.class, "Harbour Securities");
        View strike = find(detail.getSupportFragmentManager(), WarrantProfileFragment.class).getView().findViewById(R.id.tv_price_ruler);
        assertTrue(((TextView) strike).getText().toString().matches("\\d+\\.\\d+"));

        StockDetailActivity inline = open("hk", "47020");
        TabLayout inlineTabs = inline.findViewById(R.id.tab_layout);
        waitFor(() -> inlineTabs.getTabCount() == 3);
        inlineTabs.getTabAt(1).select();
        assertShows(inline, InlineProfileFragment.class, "Harbour Tech");
        assertShows(inline, InlineProfileFragment.class, "Harbour Securities");
        View profile = find(inline.getSupportFragmentManager(), InlineProfileFragment.class).getView();
        assertTrue(((TextView) profile.findViewById(R.id.tv_price_floor)).getText().toString().matches("\\d+\\.\\d+"));
        assertTrue(((TextView) profile.findViewById(R.id.tv_price_ceil)).getText().toString().matches("\\d+\\.\\d+"));
    }

    /** An inline warrant's price range follows its quote: one giving the underlying's prices in whole numbers shows it so. */
    @Test
    public void inlineWarrantRangeFollowsItsQuote() {
        StockDetailActivity inline = open("hk", "47020");
        TabLayout tabs = inline.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        assertShows(inline, InlineProfileFragment.class, "Harbour Securities");
        TextView ceiling = find(inline.getSupportFragmentManager(), InlineProfileFragment.class).getView().findViewById(R.id.tv_price_ceil);
        waitFor(() -> ceiling.getText().toString().matches("\\d+\\.\\d+"));
        MutableLiveData<QuoteInfo> quote = new ViewModelProvider(find(inline.getSupportFragmentManager(), StockDetailFragment.class))
                .get(StockDetailViewModel.class).getQuoteInfoLiveData();
        Gson gson = new Gson();
        quote.setValue(gson.fromJson(gson.toJson(quote.getValue()).replace("\"price_base\":3", "\"price_base\":0"), QuoteInfo.class));
        assertTrue(ceiling.getText().toString(), ceiling.getText().toString().matches("\\d+"));
    }

    /** The news tab pages on after its language is switched, though the other language's pages had run out. */
    @Test
    public void newsPagesOnAfterTheLanguageIsSwitched() {
        StockDetailActivity detail = open("hk", "08801");
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 5);
        tabs.getTabAt(1).select();
        assertShows(detail, NewsFragment.class, "Harbour Tech (gains|slips) .*");
        View page = find(detail.getSupportFragmentManager(), NewsFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        int all = pullUp(list, 30);
        ViewGroup languages = page.findViewById(R.id.language_selection_view);
        for (int i = 0; i < languages.getChildCount(); i++) {
            if (!languages.getChildAt(i).isSelected()) {
                languages.getChildAt(i).performClick();
                break;
            }
        }
        assertEquals(all, pullUp(list, 30));
    }

    /** Once the list shows from rows, pulls up at its end; the rows it then shows. */
    private static int pullUp(RecyclerView list, int from) {
        SmartRefreshLayout refresh = (SmartRefreshLayout) list.getParent();
        waitFor(() -> list.getAdapter().getItemCount() == from && refresh.getState() == RefreshState.None);
        list.scrollToPosition(from - 1);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, e[0], refresh.getWidth() / 2f, e[1], 0));
        }
        waitFor(() -> list.getAdapter().getItemCount() > from);
        return list.getAdapter().getItemCount();
    }

    /** An HK stock's bar keeps three buttons and More, whose dialog lists the rest. */
    @Test
    public void moreOpensTheOtherButtons() {
        StockDetailActivity detail = open("hk", "08801");
        waitFor(() -> text(detail.getWindow().getDecorView(), detail.getString(R.string.more)) != null);
        text(detail.getWindow().getDecorView(), detail.getString(R.string.more)).performClick();
        ShadowLooper.idleMainLooper();
        StockActionButtonsDialog dialog = find(detail.getSupportFragmentManager(), StockActionButtonsDialog.class);
        assertNotNull(dialog);
        waitFor(() -> dialog.getView() != null && text(dialog.getView(), detail.getString(R.string.condition_order)) != null);
    }

    /** More → Condition order asks a guest to log in first, then opens that stock's condition order form; More → Smart order its smart order form. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox of chartSettingsChangeTheChart, which loads the native safety library (a JVM's once)
    public void moreOpensTheConditionAndSmartOrderForms() throws Throwable {
        SingleManager.getUserInfo().clearUserInfo(); // a guest: the app's user outlives a test of this class
        StockDetailActivity detail = tapMore(open("hk", "08801"), R.string.condition_order);
        LoginActivity login = Views.next(LoginActivity.class);
        TradeUser.signUp("13800000403");
        shadowOf(detail).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertOrderForm(detail, "08801", R.string.condition_rises_to_trigger_price_ayers);
        assertOrderForm(tapMore(open("us", "ACME"), R.string.title_smart_order), "ACME", R.string.break_buy);
    }

    /** Once the quote shows (the price with its arrow), taps More and the item of its dialog. */
    private static StockDetailActivity tapMore(StockDetailActivity detail, int item) {
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof StockPriceView && ((TextView) v).getCompoundDrawables()[0] != null) != null);
        Views.tap(root, detail.getString(R.string.more));
        Views.tapShown(detail.getString(item));
        return detail;
    }

    /** The order screen the detail started shows the stock's form on the order type. */
    private static void assertOrderForm(StockDetailActivity detail, String code, int type) {
        TradeOrderActivity screen = TradeUser.next(detail, TradeOrderActivity.class);
        waitFor(() -> TradeUser.viewOf(screen.getSupportFragmentManager(), BaseTradeOrderFragment.class) != null);
        View form = TradeUser.viewOf(screen.getSupportFragmentManager(), BaseTradeOrderFragment.class);
        assertEquals(code, ((TextView) Views.shownId(form, R.id.tv_stock_name)).getText().toString().replaceAll(".* (.*)\\..*", "$1"));
        assertEquals(detail.getString(type), ((TextView) Views.shownId(form, R.id.tv_order_type)).getText().toString());
    }

    /** The chart's settings icon opens the chart settings, and they the K-line settings screen. */
    @Test
    public void chartSettingsOpenFromTheDetail() {
        StockDetailActivity detail = open("hk", "08801");
        waitFor(() -> detail.findViewById(R.id.iv_chart_setting) != null);
        detail.findViewById(R.id.iv_chart_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings != null && settings.isShowing());
        settings.findViewById(R.id.card_setting).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(KLineSettingActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(KLineSettingActivity.class, next).setup();
    }

    /** The chart settings' words stand on the sheet's own colour (the dialog's window is transparent over the dimmed page). */
    @Test
    public void chartSettingsWordsAreReadable() {
        StockDetailActivity detail = open("hk", "08801");
        waitFor(() -> detail.findViewById(R.id.iv_chart_setting) != null);
        detail.findViewById(R.id.iv_chart_setting).performClick();
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.rg_line_price);
        View behind = label;
        while (behind.getBackground() == null && behind.getParent() instanceof View) {
            behind = (View) behind.getParent();
        }
        int sheet = ((ColorDrawable) behind.getBackground()).getColor(), words = label.getCurrentTextColor();
        assertTrue(Color.alpha(sheet) > 0xC0 && Math.abs(Color.luminance(sheet) - Color.luminance(words)) > 0.5);
    }

    /** A US index's no-permission card: its button opens login for a guest, the quote statement for a user with an account. */
    @Test
    public void usIndexAccessButtonOpensLoginThenTheStatement() throws Throwable {
        Views.tap(open("us", ".SPX").getWindow().getDecorView(), R.id.btn_tv);
        Views.next(LoginActivity.class);
        SignedIn.user("13800000401", null);
        Views.tap(open("us", ".SPX").getWindow().getDecorView(), R.id.btn_tv);
        Views.next(UsQuoteStatementActivity.class);
    }

    /** The chip card's guide of a user without an HK quote level opens the HK quotes page. */
    @Test
    public void chipGuideOpensTheQuotesPage() throws Throwable {
        SignedIn.user("13800000402", null);
        SignedIn.quoteLevel("13800000402", "hk", 0);
        StockDetailActivity detail = open("hk", "08801");
        Views.tap(detail.getWindow().getDecorView(), detail.getString(R.string.chip_level_guide, "HK"));
        String url = Views.next(CommonWebViewActivity.class).getIntent().getStringExtra(CommonWebViewActivity.KEY_URL);
        assertTrue(url, url.contains("/transaction/marketing/quotes.html") && url.endsWith("market=hk"));
    }

    /** The detail's price carries the arrow of its change. */
    @Test
    public void priceShowsItsArrow() {
        View root = open("hk", "08801").getWindow().getDecorView();
        waitFor(() -> {
            View price = Views.shown(root, v -> v instanceof StockPriceView);
            return price != null && ((TextView) price).getCompoundDrawables()[0] != null;
        });
    }

    /** Under "Red up, green down" (1, as Settings keeps it) the price and its change are red on a rise and green on a fall. */
    @Test
    public void redUpColoursThePriceByItsChange() {
        SingleManager.getUserInfo().setLineColorHk(1);
        View root = open("hk", "08801").getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof StockPriceView && ((TextView) v).getCompoundDrawables()[0] != null) != null);
        TextView price = (TextView) Views.shown(root, v -> v instanceof StockPriceView);
        TextView change = (TextView) ((ViewGroup) price.getParent()).getChildAt(1);
        int expected = root.getContext().getColor(change.getText().toString().startsWith("+") ? R.color.rise : R.color.fall);
        assertEquals(expected, price.getCurrentTextColor());
        assertEquals(expected, change.getCurrentTextColor());
    }

    /**
     * The order book's depth gear (US depth at level 2) opens its list of depths; the depth picked sets how many rows the book
     * shows, each side priced on every row a level further from the last price, the first five the quote's five-level book.
     */
    @Test
    public void depthGearSetsTheBooksRows() throws Throwable {
        SignedIn.user("13800005502", null);
        SignedIn.quoteLevel("13800005502", "usda", 2);
        StockDetailActivity detail = open("us", "ACME");
        View root = detail.getWindow().getDecorView();
        try {
            ViewGroup book = Views.shownId(root, R.id.rv_deep);
            assertEquals(10, book.getChildCount());
            for (int depth : new int[]{20, 60}) {
                Views.tap(root, R.id.tv_gear);
                Views.tapShown(String.valueOf(depth));
                waitFor(() -> book.isShown() && book.getChildCount() == depth && !prices(book, R.id.sio).contains(null));
                List<Double> bids = prices(book, R.id.tex), asks = prices(book, R.id.sio);
                for (int i = 1; i < depth; i++) {
                    assertTrue(bids.get(i) < bids.get(i - 1) && asks.get(i) > asks.get(i - 1));
                }
                Fragment page = find(detail.getSupportFragmentManager(), StockQuoteContainerFragment.class).requireParentFragment();
                for (PositionQuoteData.PositionItem level : new ViewModelProvider(page).get(StockDetailViewModel.class)
                        .getQuoteLiveData().getValue().getPosition_quote().getPosition_list()) {
                    assertEquals(level.getBid_price(), bids.remove(0));
                    assertEquals(level.getAsk_price(), asks.remove(0));
                }
            }
        } finally {
            SettingsPrefs.getPrefs().remove("key_deep_order_gear_new"); // the depth picked outlives the test
        }
    }

    /** The book's prices on one side (R.id.tex bids, R.id.sio asks), row by row, null where a row has none. */
    private static List<Double> prices(ViewGroup book, int side) {
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < book.getChildCount(); i++) {
            String text = ((TextView) book.getChildAt(i).findViewById(side)).getText().toString();
            prices.add(text.isEmpty() ? null : Double.valueOf(text));
        }
        return prices;
    }

    /** The US depth book shows on a US stock's quote page from usda level 2 on, never on an HK stock (standard page) or an A share. */
    @Test
    public void depthBookShowsOnUsStocksAtUsdaTwo() throws Throwable {
        SignedIn.user("13800006001", null);
        SignedIn.quoteLevel("13800006001", "usda", 2);
        StockDetailActivity hk = open("hk", "08801");
        try {
            Views.tap(hk.getWindow().getDecorView(), hk.getString(R.string.quote_style));
            assertNull(depthBook(hk));
            back(); // the style tap remakes the quote page of every open detail
        } finally {
            SharedPrefsUtils.getTools().remove("key_user_quote_type"); // the style chosen by the tap outlives the test
        }
        assertNull(depthBook(open("sh", "600901")));
        assertNotNull(depthBook(open("us", "ACME")));
        SignedIn.quoteLevel("13800006001", "usda", 1);
        assertNull(depthBook(open("us", "ACME")));
    }

    /** The quote page's depth book, null when hidden, once its first quote made the page (the deal list shows with it). */
    private static View depthBook(StockDetailActivity detail) {
        View root = detail.getWindow().getDecorView();
        Views.shownId(root, R.id.view_stub_deal);
        return Views.shown(root, v -> v instanceof DeepLayout);
    }

    /** The quote's refresh icon asks for the quote once more and redraws it, at quote level 2 too (where nothing polls). */
    @Test
    public void refreshIconReloadsTheQuote() throws Throwable {
        SignedIn.user("13800005501", null);
        SignedIn.quoteLevel("13800005501", "hk", 2);
        StockDetailActivity detail = open("hk", "08801");
        StockBasicView basic = (StockBasicView) Views.shownId(detail.getWindow().getDecorView(), R.id.basic_view);
        waitFor(() -> matching(basic, "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") != null);
        TextView time = (TextView) matching(basic, "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
        String shown = time.getText().toString();
        long seen = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > seen + 1100); // a quote asked for now is stamped a later second
        int asked = StubServer.requests("v3/detail");
        basic.getQuoteRefreshView().performClick();
        waitFor(() -> !time.getText().toString().equals(shown));
        assertEquals(asked + 1, StubServer.requests("v3/detail"));
    }

    /** An ETF has no profile or finance tab; with the NEWS_CONTROL switch on a stock has no news tab. */
    @Test
    public void tabsFollowTheirRules() {
        assertEquals("[Quote, News, Notices]", tabTitles(open("hk", "02821")));
        try {
            newsControl(true);
            assertEquals("[Quote, Notices, Profile, Financials]", tabTitles(open("hk", "08801")));
        } finally {
            newsControl(false);
        }
    }

    /** The broker's NEWS_CONTROL switch as its saved navigation config sets it (the app's strategy outlives a test). */
    private static void newsControl(boolean on) {
        NavigationConfigResponse config = AppConfigHolder.getDefaultNavigationConfig();
        config.getFunction().put(Feature.NEWS_CONTROL.getCode(), on);
        AppConfigHolder.saveDebugNavigationConfig(new Gson().toJson(config));
        SingleManager.putFeatureStrategy(new HKFeatureStrategy());
    }

    /** The titles of the detail's tabs (made with its first quote, as its code alone names no kind). */
    private static String tabTitles(StockDetailActivity detail) {
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles.toString();
    }

    /** CBBC 56024's panel shows the stand-in's call price, strike, ratio, effective leverage, outstanding and moneyness. */
    @Test
    public void cbbcPanelShowsItsTerms() {
        StockDetailActivity detail = open("hk", "56024");
        View root = detail.getWindow().getDecorView();
        for (int name : new int[]{R.string.pankou_call_price, R.string.pankou_strike_price, R.string.pankou_conversion_ratio,
                R.string.pankou_effective_leverage, R.string.pankou_outstanding_ratio, R.string.pankou_moneyness}) {
            waitFor(() -> {
                View cell = Views.shown(root, v -> v.getId() == R.id.tv_name && ((TextView) v).getText().toString().equals(detail.getString(name)));
                return cell != null && ((TextView) ((View) cell.getParent()).findViewById(R.id.tv_value)).getText().toString().matches("-?[\\d.]+%?");
            });
        }
    }

    /** Inline warrant 47020's panel shows the historical high and low of its quote. */
    @Test
    public void inlineWarrantPanelShowsTheHistoricalRange() {
        View root = open("hk", "47020").getWindow().getDecorView();
        for (int name : new int[]{R.string.pankou_historical_high, R.string.pankou_historical_low}) {
            waitFor(() -> {
                View cell = Views.shown(root, v -> v.getId() == R.id.tv_name && ((TextView) v).getText().toString().equals(root.getContext().getString(name)));
                return cell != null && ((TextView) ((View) cell.getParent()).findViewById(R.id.tv_value)).getText().toString().matches("[\\d.]+");
            });
        }
    }

    /** The cash-flow section's chip summary (level 2) shows the trade day, support, pressure and concentration besides the cost and ranges. */
    @Test
    public void chipSummaryShowsAllItsFigures() throws Throwable {
        SignedIn.user("13800004101", null);
        SignedIn.quoteLevel("13800004101", "hk", 2);
        StockDetailActivity detail = open("hk", "08801");
        waitFor(() -> matching(detail.getWindow().getDecorView(), "\\d{4}/\\d\\d/\\d\\d Average cost [\\d.]+ Winner rate [\\d.]+%\n70% chips [\\d.]+-[\\d.]+\n"
                + "90% chips [\\d.]+-[\\d.]+\nSupport [\\d.]+ Pressure [\\d.]+ Concentration [\\d.]+%") != null);
    }

    /**
     * A stock listed twice shows the other line: the H share (on the standard page) and its A share one premium, the ADR's HK
     * shares and the ADR each other's price and change, their own price against it and the Beijing time.
     */
    @Test
    public void pairedListingsShowTheirTips() {
        String[][] pairs = {{"hk", "08803", ""}, {"sz", "000902", ""}, {"hk", "08802", "Nova Motors"}, {"us", "NOVA", "Pearl Logistics"}};
        String[] premiums = new String[2];
        try {
            for (int i = 0; i < pairs.length; i++) {
                StockDetailActivity detail = open(pairs[i][0], pairs[i][1]);
                View root = detail.getWindow().getDecorView();
                String other = pairs[i][2];
                if (i == 0) {
                    Views.tap(root, detail.getString(R.string.quote_style));
                }
                if (i < 2) {
                    TextView ah = Views.shownId(root, R.id.tv_ah_value);
                    waitFor(() -> ah.getText().toString().matches("[\\d.]+  [+-]?[\\d.]+  [+-]?[\\d.]+ %  Premium [+-]?[\\d.]+ %"));
                    premiums[i] = ah.getText().toString().replaceAll(".*Premium ", "");
                } else {
                    waitFor(() -> matching(root, other + " ADR  [\\d.]+  [+-]?[\\d.]+ %  [+-]?[\\d.]+  [+-]?[\\d.]+%\nBeijing time \\w+") != null);
                }
                back();
            }
        } finally {
            SharedPrefsUtils.getTools().remove("key_user_quote_type"); // the style chosen by the tap outlives the test
        }
        assertEquals(premiums[0], premiums[1]);
    }

    /**
     * The Intraday tab draws the first commit's TimeSharingChart (fill, price and average lines)
     * over the dashed previous close; 5 days its FiveDayTimeSharingChart, a page for each of the
     * stand-in's five days, whose crosshair finds the day under the finger.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timeSharingTabsDrawTheFirstCommitCharts() {
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof TimeSharingView) != null);
        TimeSharingView view = (TimeSharingView) Views.shown(root, v -> v instanceof TimeSharingView);
        waitFor(() -> view.getChart() != null && view.getChart().getDataSet().loaded);
        List<Drawn.Op> day = Drawn.of(view);
        int price = TimeSharingChartUtils.getPriceLineColor();
        assertEquals(1, Drawn.of(day, "path", price).stream().filter(op -> op.style == android.graphics.Paint.Style.STROKE).count());
        assertTrue(Drawn.of(day, "path", TimeSharingChartUtils.getAvgLineColor()).size() == 1 && day.stream().anyMatch(op -> op.shaded));
        float base = view.getChart().getBasePriceY();
        assertTrue(Drawn.of(day, "line", ChartStyles.getTextColorTitle()).stream().anyMatch(op -> op.dashed && op.top == base && op.bottom == base));

        text(root, detail.getString(R.string.land_tab_five_day)).performClick();
        waitFor(() -> view.getChart() instanceof FiveDayTimeSharingChart && view.getChart().getDataSet().loaded);
        assertEquals(5, view.getChart().getDataSet().nodes.length);
        assertEquals(5, Drawn.of(Drawn.of(view), "path", price).stream().filter(op -> op.style == android.graphics.Paint.Style.STROKE).count());
        TimeSharingCrossNode[] crossed = new TimeSharingCrossNode[1];
        ((StockChartView) Views.shown(root, v -> v instanceof StockChartView)).setCrossCallBack(new BaseChartsLayout.CrossCallBack() {
            @Override
            public void onTimeShareMoved(TimeSharingCrossNode node, int index) {
                crossed[0] = node;
            }
        });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, 10, 0));
        assertEquals(view.getChart().getDataSet().nodes[2][0].time / 10000, crossed[0].time / 10000);
    }

    /**
     * Each chart setting changes the chart: turned off, the average line, the current price line
     * and the user's trade marker go from the intraday chart; by session asks the five days so;
     * the Daily tab's candles turn hollow, then OHLC bars; the K-line is asked unadjusted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartSettingsChangeTheChart() throws Throwable {
        TradeUser.signUp("13800003901");
        TradeUser.buyAtMarket("08801");
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof TimeSharingView) != null);
        TimeSharingView view = (TimeSharingView) Views.shown(root, v -> v instanceof TimeSharingView);
        int price = TimeSharingChartUtils.getPriceLineColor(), avg = TimeSharingChartUtils.getAvgLineColor(), now = ChartStyles.getPriceDashLineColor();
        waitFor(() -> Drawn.texts(Drawn.of(view)).contains("B") && Drawn.of(Drawn.of(view), "path", avg).size() == 1
                && Drawn.of(Drawn.of(view), "line", now).size() == 1);
        detail.findViewById(R.id.iv_chart_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        for (int box : new int[]{R.id.check_time_sharing_avg_price, R.id.rg_line_price, R.id.rg_company_act, R.id.check_ts_five_type}) {
            settings.findViewById(box).performClick();
        }
        waitFor(() -> {
            List<Drawn.Op> ops = Drawn.of(view);
            return Drawn.of(ops, "path", price).size() > 1 && Drawn.of(ops, "path", avg).isEmpty()
                    && Drawn.of(ops, "line", now).isEmpty() && !Drawn.texts(ops).contains("B");
        });
        settings.dismiss();
        text(root, detail.getString(R.string.land_tab_five_day)).performClick();
        waitFor(() -> "1".equals(StubServer.lastParam("v3-1/timesharing", "session")));

        text(root, detail.getString(R.string.land_tab_day_k)).performClick();
        KLineView kline = ((StockChartView) Views.shown(root, v -> v instanceof StockChartView)).getKLineView();
        waitFor(() -> Drawn.of(kline).stream().anyMatch(op -> op.what.equals("rect")) && "1".equals(StubServer.lastParam("v3/kline", "direction")));
        detail.findViewById(R.id.iv_chart_setting).performClick();
        settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rg_stroke).performClick();
        waitFor(() -> Drawn.of(kline).stream().anyMatch(op -> op.what.equals("rect") && op.style == android.graphics.Paint.Style.STROKE));
        settings.findViewById(R.id.rg_us_line).performClick();
        waitFor(() -> Drawn.of(kline).stream().noneMatch(op -> op.what.equals("rect") && op.bottom <= kline.getMainHeight()));
        settings.findViewById(R.id.power_no_radio).performClick();
        waitFor(() -> "0".equals(StubServer.lastParam("v3/kline", "direction")));
        // back to the defaults, as the sheet's Reset does (the settings outlive the test)
        settings.findViewById(R.id.reset_tv).performClick();
        Views.tapShown(detail.getString(R.string.confirm));
    }

    /**
     * The Daily K-line draws the selected main indicator (MA) with the periods its parameters hold,
     * and under the candles the first of the sub list: a period typed on MA's settings screen and
     * MACD dragged to the top of the sub list change the chart when the detail shows again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kLineDrawsTheIndicatorsItsSettingsHold() {
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, detail.getString(R.string.land_tab_day_k)) != null);
        text(root, detail.getString(R.string.land_tab_day_k)).performClick();
        View kline = ((StockChartView) Views.shown(root, v -> v instanceof StockChartView)).getKLineView();
        waitFor(() -> Drawn.texts(Drawn.of(kline)).containsAll(List.of("MA(5,10,20,30,60)", "VOL(5,10,20)")));
        assertTrue(Drawn.texts(Drawn.of(kline)).stream().anyMatch(t -> t.startsWith("MA5:")));

        detail.findViewById(R.id.iv_chart_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.card_setting).performClick();
        KLineSettingActivity settings = Screens.next(detail, KLineSettingActivity.class);
        Screens.tap(settings.getWindow().getDecorView(), "MA");
        TechSettingsActivity ma = Screens.next(settings, TechSettingsActivity.class);
        ((EditText) ((ViewGroup) ((ViewGroup) ma.findViewById(R.id.ll_tech_params)).getChildAt(0)).getChildAt(1)).setText("7");
        ma.finish(); // Back on a screen over another (onBackPressed here does not reach finish)
        // MACD dropped on top of the sub list as the drag manager drops it (its drag does not run under Robolectric)
        RecyclerView sub = settings.findViewById(R.id.sub_recycler_view);
        WrapperAdapterUtils.findWrappedAdapter(sub.getAdapter(), TechAdapter.class).moveItem(1, 0);
        settings.finish();
        shown.pause().resume();
        try {
            waitFor(() -> {
                List<String> drawn = Drawn.texts(Drawn.of(kline));
                return drawn.contains("MA(7,10,20,30,60)") && drawn.stream().anyMatch(t -> t.startsWith("MA7:")) && drawn.contains("MACD(12,26,9)");
            });
        } finally {
            // back to the defaults (the settings outlive the test)
            KLineSettings.getMa().setItemCycle(0, 5);
            KLineSettings.getMa().apply();
            KLineSettings.getKlineTech().setSubTechList(KLineSettings.getKlineTech().getDefaultSubList());
        }
    }

    /**
     * The holding charts draw their changes with the first commit's VolumeChart: on the analysis's
     * Stock Connect (southbound) chart of 08801 and on a broker's holding history (opened from the
     * detail's broker holdings) a day of net sales hangs below the zero line, a day of net buys
     * stands above it, and the chart's max and min label its bars.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void holdingChartsDrawSalesBelowTheZeroLine() {
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v.getId() == R.id.ggt_hold_chart && !((EconomicView) v).getItems().isEmpty()) != null);
        assertSalesBelowTheZeroLine(Views.shownId(root, R.id.ggt_hold_chart));
        waitFor(() -> Views.shown(root, v -> v.getId() == R.id.economic_buy_container) != null);
        Views.shown(root, v -> v.getId() == R.id.economic_buy_container).performClick();
        EconomicDetailActivity history = Screens.next(detail, EconomicDetailActivity.class);
        EconomicView chart = history.findViewById(R.id.zok);
        waitFor(() -> !chart.getItems().isEmpty());
        assertSalesBelowTheZeroLine(chart);
    }

    private static void assertSalesBelowTheZeroLine(EconomicView chart) {
        List<Drawn.Op> ops = Drawn.of(chart), bars = Drawn.of(ops, "rect", EconomicChartUtil.getVolumeColor());
        List<EconomicHistoryItem> days = chart.getItems().subList(chart.getItems().size() - bars.size(), chart.getItems().size());
        float lowestBuy = 0, highestSale = Float.MAX_VALUE;
        for (int i = 0; i < bars.size(); i++) {
            lowestBuy = days.get(i).changeVolume > 0 ? Math.max(lowestBuy, bars.get(i).bottom) : lowestBuy;
            highestSale = days.get(i).changeVolume < 0 ? Math.min(highestSale, bars.get(i).top) : highestSale;
        }
        assertTrue(lowestBuy > 0 && highestSale < Float.MAX_VALUE && highestSale >= lowestBuy);
        List<String> labels = Drawn.texts(Drawn.of(ops, "text", EconomicChartUtil.getTitleTextColor()));
        assertTrue(labels.toString(), labels.size() == 2 && labels.get(0).matches("[\\d.]+") && labels.get(1).equals("-" + labels.get(0)));
    }

    /** The Weekly tab draws a bar a week: the first of its 200 bars stands some 200 weeks back (200 daily bars span 40). */
    @Test
    public void weeklyTabDrawsWeeklyBars() {
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof StockChartView) != null);
        StockChartView chart = (StockChartView) Views.shown(root, v -> v instanceof StockChartView);
        KLinePoint[] first = new KLinePoint[1];
        chart.setCrossCallBack(new BaseChartsLayout.CrossCallBack() {
            @Override
            public void onKlineMoved(KLinePoint point, int index) {
                first[0] = index == 0 ? point : first[0];
            }
        });
        text(chart, detail.getString(R.string.land_tab_week_k)).performClick();
        waitFor(() -> {
            chart.getKLineView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10, 0));
            return first[0] != null;
        });
        long weeks = ChronoUnit.WEEKS.between(LocalDate.parse(String.valueOf(first[0].time / 1000000), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now());
        assertTrue(String.valueOf(weeks), weeks >= 195 && weeks <= 200);
    }

    /**
     * The adjustment chosen in the chart settings reprices the Weekly bars before 08801's dividends and split: the three
     * draw other bars between them (some 100 weeks back), forward's last is the last as traded (Unadjusted's), backward's first the first.
     */
    @Test
    public void weeklyBarsFollowTheAdjustmentChosen() {
        StockDetailActivity detail = open("hk", "08801");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> Views.shown(root, v -> v instanceof StockChartView) != null);
        StockChartView chart = (StockChartView) Views.shown(root, v -> v instanceof StockChartView);
        List<KLinePoint> picked = new ArrayList<>(); // the bars tapped since the bars loaded
        boolean[] loaded = {false};
        chart.setCrossCallBack(new BaseChartsLayout.CrossCallBack() {
            @Override
            public void onKlineMoved(KLinePoint point, int index) {
                loaded[0] |= point == null;
                if (point == null) picked.clear(); else picked.add(point);
            }
        });
        text(chart, detail.getString(R.string.land_tab_week_k)).performClick();
        waitFor(() -> loaded[0]);
        detail.findViewById(R.id.iv_chart_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        KLinePoint[][] bars = new KLinePoint[3][]; // by adjust type, the first, the middle and the last bar
        for (int type : new int[]{0, 2, 1}) {
            loaded[0] = false;
            settings.findViewById(new int[]{R.id.power_no_radio, R.id.power_former_radio, R.id.power_right_radio}[type]).performClick();
            waitFor(() -> loaded[0]);
            KLineView kline = chart.getKLineView();
            for (float x : new float[]{0, kline.getWidth() / 2f, kline.getWidth() - 1}) {
                kline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
            }
            bars[type] = picked.toArray(new KLinePoint[0]);
            assertEquals(String.valueOf(type), StubServer.lastParam("v3/kline", "direction"));
        }
        assertTrue(bars[0][1].close != bars[1][1].close && bars[1][1].close != bars[2][1].close && bars[0][1].close != bars[2][1].close);
        assertTrue(bars[1][0].close != bars[0][0].close && bars[1][2].open == bars[0][2].open && bars[1][2].close == bars[0][2].close);
        assertTrue(bars[2][2].close != bars[0][2].close && bars[2][0].open == bars[0][0].open && bars[2][0].close == bars[0][0].close);
        settings.dismiss();
    }

    private ActivityController<StockDetailActivity> shown;

    /** Opens the detail as the app's callers do, by market and code. */
    private StockDetailActivity open(String market, String code) {
        Application app = RuntimeEnvironment.getApplication();
        StockDetailActivity.startActivity(app, market, code);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        shown = Robolectric.buildActivity(StockDetailActivity.class, intent).setup();
        StockDetailActivity detail = shown.get();
        waitFor(() -> find(detail.getSupportFragmentManager(), StockQuoteContainerFragment.class) != null);
        return detail;
    }

    /** Back on the last detail opened: it finishes and is destroyed. */
    private void back() {
        shown.get().onBackPressed();
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
    }

    private static void assertShows(StockDetailActivity detail, Class<? extends Fragment> tab, String regex) {
        waitFor(() -> {
            Fragment f = find(detail.getSupportFragmentManager(), tab);
            return f != null && f.getView() != null && matching(f.getView(), regex) != null;
        });
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View text(View root, String text) {
        return Views.shownText(root, text);
    }

    private static View matching(View root, String regex) {
        return Views.shown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().matches(regex));
    }

    /** Runs the main looper until the condition holds: 30 s at most, for a loaded 2-core machine. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!Views.waitFor(condition) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
