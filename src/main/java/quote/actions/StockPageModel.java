/*
 * Turns a stock and its optional quote into page flags, all decided once in from and afterwards
 * only read. The quote tab always comes first. After that, the stock's kind picks exactly one
 * branch that adds tabs and sections, and the lines after the branches apply to every non-null
 * stock. Sections copies some of the outer flags at the end of from. Several getter pairs read the
 * same field under two names.
 */
package quote.actions;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.List;

import app.lorrerel.QuoteTextHelper;

/**
 * What the stock detail page shows for one stock: its tabs, the bottom bar and the quote page's
 * sections. Built from the stock's market and type, and its quote (null before one came), by
 * {@link #from(Stock, QuoteInfo)}: a tab of news, notices, profile or finance only where its rule holds.
 */
public class StockPageModel {
    public static final int TAB_NEWS = 100;
    public static final int TAB_NOTICE = 200;
    public static final int TAB_FINANCE = 300;
    public static final int TAB_PROFILE = 400;
    public static final int TAB_A_PROFILE = 401;
    public static final int TAB_WARRANT_PROFILE = 500;
    public static final int TAB_INLINE_PROFILE = 501;
    public static final int TAB_CONSTITUENT = 600;
    public static final int TAB_PLATE_CONSTITUENT = 601;
    public static final int TAB_ANALYZE = 700;
    public static final int TAB_QUOTE = 800;
    public static final int TAB_OPTION_CHAIN = 900;
    public static final int TAB_OPTION_ANALYZE = 10001;

    /**
     * showBottomView and headerSection are never changed, and dealVisible is only set true again,
     * so all three stay true in every model.
     */
    private boolean showTabLayout = true;
    private boolean showBottomView = true;
    private List<Integer> tabTypes = new ArrayList<>();
    private boolean headerSection = true;
    private boolean newsSection;
    private boolean noticeSection;
    private boolean fundSection;
    private boolean eventSection;
    private boolean cashFlowVisible;
    private boolean brokerVisible;
    private boolean dealVisible = true;
    private boolean deepVisible;
    private boolean analyzeVisible;
    private boolean realTimeTick;
    private boolean ipoProgressVisible;
    private boolean greyProgressVisible;
    private boolean relatedVisible;
    private boolean goldVisible;
    private boolean insightVisible;
    private final Sections sections = new Sections();
    /**
     * This helper is built for a null stock. It is kept when from returns early and replaced
     * otherwise.
     */
    private quotemodel.StockOptionHelper optionHelper = new quotemodel.StockOptionHelper(null);

    public static StockPageModel from(Stock stock, QuoteInfo info) {
        StockPageModel m = new StockPageModel();
        List<Integer> tabs = m.tabTypes;
        // The quote tab is added before the null check, so a null stock still yields one tab, and
        // showTabLayout keeps its true default even though only one tab exists.
        tabs.add(TAB_QUOTE);
        if (stock == null) return m;
        if (stock.isUSStockOpt()) {
            tabs.add(TAB_OPTION_ANALYZE);
            m.dealVisible = true;
        } else if (stock.isIndexStock() || stock.isPlate()) {
            // A stock that is both an index and a plate gets TAB_PLATE_CONSTITUENT, because
            // isPlate decides the id.
            tabs.add(stock.isPlate() ? TAB_PLATE_CONSTITUENT : TAB_CONSTITUENT);
            if (QuoteTextHelper.supportsStockNews(info)) tabs.add(TAB_NEWS);
        } else if (stock.isHKWarrant() || stock.isHKCbbc() || stock.isInlineWarrant()) {
            // An inline warrant gets TAB_INLINE_PROFILE even if it also counts as an HK warrant or
            // CBBC.
            tabs.add(stock.isInlineWarrant() ? TAB_INLINE_PROFILE : TAB_WARRANT_PROFILE);
            if (QuoteTextHelper.supportsStockNews(info)) tabs.add(TAB_NEWS);
        } else {
            if (QuoteTextHelper.supportsStockNews(info)) tabs.add(TAB_NEWS);
            if (QuoteTextHelper.supportsAnnouncement(info)) tabs.add(TAB_NOTICE);
            if (QuoteTextHelper.supportsProfile(info) || QuoteTextHelper.supportsProfileCn(info)) tabs.add(stock.isHSStock() ? TAB_A_PROFILE : TAB_PROFILE);
            if (QuoteTextHelper.supportsFinance(info)) tabs.add(TAB_FINANCE);
            // Only this branch turns on the news, notice, event, cash flow and analysis sections.
            // Options, indexes, plates and warrants keep them off.
            m.newsSection = true;
            m.noticeSection = true;
            m.cashFlowVisible = true;
            m.analyzeVisible = true;
            m.eventSection = true;
            m.relatedVisible = stock.hasAdrStock();
        }
        m.optionHelper = new quotemodel.StockOptionHelper(stock);
        // For any non-null stock, brokerVisible and realTimeTick are always opposite.
        m.brokerVisible = stock.isHKStock();
        m.realTimeTick = !stock.isHKStock();
        m.greyProgressVisible = stock.isGrey_flag();
        m.deepVisible = QuoteTextHelper.supportsArcaBookFor(info);
        // Example: an index whose quote supports news has quote, constituent and news tabs, which
        // is three, so the tab bar shows. An ordinary stock with no supported tab has one tab, so
        // it hides.
        m.showTabLayout = tabs.size() > 1;
        // These are set last from the final flags, so depth, tick and broker mirror deepVisible,
        // dealVisible and brokerVisible. Tick is therefore true for every non-null stock.
        m.sections.chart = true;
        m.sections.depth = m.deepVisible;
        m.sections.tick = m.dealVisible;
        m.sections.broker = m.brokerVisible;
        return m;
    }

    public boolean getShowTabLayout() { return showTabLayout; }

    public boolean getShowBottomView() { return showBottomView; }

    public List<Integer> getTabTypes() { return tabTypes; }

    public Sections getSections() { return sections; }

    public quotemodel.StockOptionHelper getOptionHelper() { return optionHelper; }

    public boolean hasHeaderSection() { return headerSection; }

    public boolean hasNewsSection() { return newsSection; }

    public boolean hasNoticeSection() { return noticeSection; }

    public boolean hasFundSection() { return fundSection; }

    public boolean hasEventSection() { return eventSection; }

    public boolean isCashFlowVisible() { return cashFlowVisible; }

    public boolean isShowCashFlow() { return cashFlowVisible; }

    public boolean isBrokerVisible() { return brokerVisible; }

    public boolean isShowBroker() { return brokerVisible; }

    public boolean isDealVisible() { return dealVisible; }

    public boolean isDeepVisible() { return deepVisible; }

    public boolean isAnalyzeVisible() { return analyzeVisible; }

    public boolean isShowAnalyze() { return analyzeVisible; }

    public boolean isRealTimeTick() { return realTimeTick; }

    /**
     * The marquee has no field of its own; it follows newsSection.
     */
    public boolean isMarqueeVisible() { return newsSection; }

    public boolean isEventVisible() { return eventSection; }

    public boolean isIpoProgressVisible() { return ipoProgressVisible; }

    public boolean isGreyProgressVisible() { return greyProgressVisible; }

    public boolean isRelatedVisible() { return relatedVisible; }

    public boolean isGoldVisible() { return goldVisible; }

    public boolean isInsightVisible() { return insightVisible; }

    /** The quote page's blocks below the price header. */
    public static class Sections {
        /**
         * These fields are package-private so that from can assign them directly. Each one starts
         * out false.
         */
        boolean chart, depth, tick, broker, order;

        public boolean hasChartSection() { return chart; }

        public boolean hasDepthSection() { return depth; }

        public boolean hasTickSection() { return tick; }

        public boolean hasBrokerSection() { return broker; }

        public boolean hasOrderSection() { return order; }
    }
}
