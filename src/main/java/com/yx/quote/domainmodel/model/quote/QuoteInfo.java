package com.yx.quote.domainmodel.model.quote;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.BrokerQuoteData;
import com.yx.quote.domainmodel.model.quote.data.CryptosPositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.CryptosQuoteData;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.SimpleQuoteData;

/**
 * One security's realtime quote as the server sends it: the security, the decimals of its prices
 * (price_base), the quote, the extended-session quote, the order book and the market's status.
 * quote_level is the permission it was served at (0 delayed, 1 basic, 2 and up realtime levels).
 */
public class QuoteInfo {
    private Stock stock;
    private int price_base;
    private int quote_level;
    private int greyMarket;
    private QuoteData quote_data;
    private SimpleQuoteData simple_quote;
    private PositionQuoteData position_quote;
    private MarketStatusInfo market_status_info;
    private CryptosQuoteData cryptos_quote_data;
    private CryptosPositionQuoteData cryptos_position_quote;
    private BrokerQuoteData broker_quote;

    public Stock getStock() {
        return stock;
    }

    public String getStockId() {
        return stock == null ? null : stock.getId();
    }

    public int getPrice_base() {
        return price_base;
    }

    public int getQuote_level() {
        return quote_level;
    }

    public void setQuote_level(int quote_level) {
        this.quote_level = quote_level;
    }

    public int getGreyMarket() {
        return greyMarket;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }

    public SimpleQuoteData getSimple_quote() {
        return simple_quote;
    }

    public PositionQuoteData getPosition_quote() {
        return position_quote;
    }

    public MarketStatusInfo getMarket_status_info() {
        return market_status_info;
    }

    public CryptosQuoteData getCryptos_quote_data() {
        return cryptos_quote_data;
    }

    public CryptosPositionQuoteData getCryptos_position_quote() {
        return cryptos_position_quote;
    }

    /** The HK broker queue; null when the quote carries none. */
    public BrokerQuoteData getBroker_quote() {
        return broker_quote;
    }

    private int session() {
        Integer session = simple_quote == null ? null : simple_quote.getSession();
        return session == null ? 0 : session;
    }

    /** True while the US extended session (pre-market or after-hours) quote is the current one. */
    public boolean isSimpleHours() {
        return session() != 0;
    }

    public boolean isSimplePreHours() {
        return session() == 1;
    }

    public boolean isSimpleAfterHours() {
        return session() == 2;
    }

    public boolean isSimpleAfterHourTrading() {
        return isSimpleAfterHours();
    }

    public boolean isSimpleQuoteHours() {
        return isSimpleHours();
    }

    public boolean isSimpleQuotePreHours() {
        return isSimplePreHours();
    }

    public boolean isSimpleQuoteAfterHours() {
        return isSimpleAfterHours();
    }
}
