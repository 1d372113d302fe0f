/*
 * Picks a pankou.QuotePanel for a Stock by market first and then by its type1 and type3 codes,
 * building a new instance on every call. Markets are tested in a fixed order (HK, US option, US,
 * then HS), and the first true check decides the branch, so later checks are not consulted.
 * Whenever no branch assigns a panel, including for a null stock, createStrategy falls back to
 * HkQuoteStrategy and createStrategyWithFallback to quote.panel.DefaultPanel. Apart from those
 * defaults, the two methods differ only inside the HK branch.
 */
package strategy;

import com.yx.quote.domainmodel.model.Stock;

public abstract class QuoteStrategyFactory {
    public static pankou.QuotePanel createStrategy(Stock stock) {
        // Default result; it stays in place for a null stock, an unmatched market, or a type1 or
        // type3 that no branch handles.
        pankou.QuotePanel strategy = new HkQuoteStrategy();
        if (stock == null) return strategy;
        // Read once here and compared in every market branch below.
        int type1 = stock.getType1();
        if (stock.isHKStock()) {
            // Within HK, type1 1 splits on the grey flag, 2, 6 and 9 map to one class each, 5
            // checks warrant kinds, and any other type1 keeps the default.
            if (type1 == 1) {
                if (stock.isGrey_flag()) {
                    strategy = new GreyQuoteStrategy();
                } else {
                    strategy = new HkQuoteStrategy();
                }
            } else if (type1 == 2) {
                strategy = new FundQuoteStrategy();
            } else if (type1 == 5) {
                // isInlineWarrant is tested before type3, so an inline warrant with type3 50102
                // still gets InlineWarrantQuoteStrategy; a type3 matching neither 50102 nor 50103
                // leaves HkQuoteStrategy.
                if (stock.isInlineWarrant()) {
                    strategy = new InlineWarrantQuoteStrategy();
                } else if (stock.getType3() == 50102) {
                    strategy = new WarrantQuoteStrategy();
                } else if (stock.getType3() == 50103) {
                    strategy = new UsStockQuoteStrategy();
                }
            } else if (type1 == 6) {
                strategy = new TrustQuoteStrategy();
            } else if (type1 == 9) {
                strategy = new IndexQuoteStrategy();
            }
        } else if (stock.isUSStockOpt()) {
            strategy = new UsOptionQuoteStrategy();
        } else if (stock.isUSStock()) {
            if (type1 == 1) {
                // isLowAdr wins over hasAdrStock when both hold; a type1-1 US stock with neither
                // flag gets PauseEvent.
                if (stock.isLowAdr()) {
                    strategy = new ActionCallback();
                } else if (stock.hasAdrStock()) {
                    strategy = new AppConfigHolder();
                } else {
                    strategy = new PauseEvent();
                }
            } else if (type1 == 2) {
                strategy = new LoginCallback();
            } else if (type1 == 5) {
                // Only type3 50202 is mapped here; any other type1-5 US stock keeps the default
                // unless the override below applies.
                if (stock.getType3() == 50202) {
                    strategy = new PauseEvent();
                }
            } else if (type1 == 6) {
                strategy = new ImageLoader();
            } else if (type1 == 9) {
                strategy = new IndexQuoteStrategy();
            }
            // Runs after the type1 chain and overrides it: a US stock with type1 1, no ADR flags
            // and type3 20106 first gets PauseEvent, then ends as LoginCallback.
            if (stock.getType3() == 40200 || stock.getType3() == 20106) {
                strategy = new LoginCallback();
            }
        } else if (stock.isHSStock()) {
            // Only type1 1, 2, 6 and 9 are mapped for HS, so an HS stock with type1 5 keeps
            // HkQuoteStrategy.
            if (type1 == 1) {
                // isStmStock is checked before isGemStock; a type1-1 HS stock with neither flag
                // gets DefaultQuoteStrategy.
                if (stock.isStmStock()) {
                    strategy = new FunctionObserver();
                } else if (stock.isGemStock()) {
                    strategy = new ContactItem();
                } else {
                    strategy = new DefaultQuoteStrategy();
                }
            } else if (type1 == 2) {
                strategy = new LoadingDialog();
            } else if (type1 == 6) {
                strategy = new HsQuoteStrategy();
            } else if (type1 == 9) {
                strategy = new IndexQuoteStrategy();
            }
        }
        return strategy;
    }

    /**
     * Same decision tree as createStrategy, but the default is quote.panel.DefaultPanel, and in HK
     * the non-grey type1 1, type1 2 and type1 5 cases map to quote.panel classes instead.
     */
    public static pankou.QuotePanel createStrategyWithFallback(Stock stock) {
        pankou.QuotePanel defaultPanel = new quote.panel.DefaultPanel();
        // A null stock returns the DefaultPanel built just above.
        if (stock == null) return defaultPanel;
        int type1 = stock.getType1();
        if (stock.isHKStock()) {
            if (type1 == 1) {
                if (stock.isGrey_flag()) {
                    defaultPanel = new GreyQuoteStrategy();
                } else {
                    // Explicitly picks the same type as the default, as a new instance.
                    defaultPanel = new quote.panel.DefaultPanel();
                }
            } else if (type1 == 2) {
                defaultPanel = new quote.panel.PankouPanel();
            } else if (type1 == 5) {
                // Same precedence as in createStrategy: the inline-warrant check comes first, then
                // type3 50102 and 50103; other type3 values keep DefaultPanel.
                if (stock.isInlineWarrant()) {
                    defaultPanel = new quote.panel.IndexDetailPanel();
                } else if (stock.getType3() == 50102) {
                    defaultPanel = new quote.panel.StockDetailPanel();
                } else if (stock.getType3() == 50103) {
                    defaultPanel = new quote.panel.WarrantPanel();
                }
            } else if (type1 == 6) {
                defaultPanel = new TrustQuoteStrategy();
            } else if (type1 == 9) {
                defaultPanel = new IndexQuoteStrategy();
            }
        } else if (stock.isUSStockOpt()) {
            defaultPanel = new UsOptionQuoteStrategy();
        } else if (stock.isUSStock()) {
            if (type1 == 1) {
                if (stock.isLowAdr()) {
                    defaultPanel = new ActionCallback();
                } else if (stock.hasAdrStock()) {
                    defaultPanel = new AppConfigHolder();
                } else {
                    defaultPanel = new PauseEvent();
                }
            } else if (type1 == 2) {
                defaultPanel = new LoginCallback();
            } else if (type1 == 5) {
                if (stock.getType3() == 50202) {
                    defaultPanel = new PauseEvent();
                }
            } else if (type1 == 6) {
                defaultPanel = new ImageLoader();
            } else if (type1 == 9) {
                defaultPanel = new IndexQuoteStrategy();
            }
            // Same US override as in createStrategy: type3 40200 or 20106 replaces whatever the
            // type1 chain chose with LoginCallback.
            if (stock.getType3() == 40200 || stock.getType3() == 20106) {
                defaultPanel = new LoginCallback();
            }
        } else if (stock.isHSStock()) {
            // The HS mapping matches createStrategy, except that an unmapped type1 keeps
            // DefaultPanel rather than HkQuoteStrategy.
            if (type1 == 1) {
                if (stock.isStmStock()) {
                    defaultPanel = new FunctionObserver();
                } else if (stock.isGemStock()) {
                    defaultPanel = new ContactItem();
                } else {
                    defaultPanel = new DefaultQuoteStrategy();
                }
            } else if (type1 == 2) {
                defaultPanel = new LoadingDialog();
            } else if (type1 == 6) {
                defaultPanel = new HsQuoteStrategy();
            } else if (type1 == 9) {
                defaultPanel = new IndexQuoteStrategy();
            }
        }
        return defaultPanel;
    }
}
