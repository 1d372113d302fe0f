package mod;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.CryptosPositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.CryptosQuoteData;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.model.quote.data.SimpleQuoteData;

import java.util.List;

import collection.CollectionUtils;
import kotlin.text.StringsKt;

public abstract class QuoteValues {
    /**
     * Ask price of the first position entry, or null.
     */
    public static final Double getAskPrice(QuoteInfo quote) {
        return isCrypto(quote) ? cryptosAskPrice(quote) : askPrice(quote);
    }

    /**
     * A null quote or stock counts as non-crypto; the regular readers then return null for a null
     * quote.
     */
    private static boolean isCrypto(QuoteInfo quote) {
        if (quote == null) {
            return false;
        }
        Stock stock = quote.getStock();
        return stock != null && stock.isCryptosCoin();
    }

    /**
     * Reached only after isCrypto returned true, so quote is non-null here and needs no check.
     */
    private static Double cryptosAskPrice(QuoteInfo quote) {
        Double cryptosPositionItemResult = null;
        CryptosPositionQuoteData cryptosPositionQuoteData = quote.getCryptos_position_quote();
        if (cryptosPositionQuoteData != null) {
            List<CryptosPositionQuoteData.CryptosPositionItem> position_list = cryptosPositionQuoteData.getPosition_list();
            if (position_list != null) {
                // Only the first entry of the list is read; a null entry leaves the result null.
                CryptosPositionQuoteData.CryptosPositionItem item = (CryptosPositionQuoteData.CryptosPositionItem) CollectionUtils.getOrNull(position_list, 0);
                if (item != null) {
                    cryptosPositionItemResult = item.getAsk_price();
                }
            }
        }
        return cryptosPositionItemResult;
    }

    /**
     * Checks quote for null itself, since isCrypto sends a null quote to this branch.
     */
    private static Double askPrice(QuoteInfo quote) {
        Double quoteAsk = null;
        if (quote != null) {
            PositionQuoteData positionQuoteData = quote.getPosition_quote();
            if (positionQuoteData != null) {
                List<PositionQuoteData.PositionItem> dataList = positionQuoteData.getPosition_list();
                if (dataList != null) {
                    PositionQuoteData.PositionItem item = (PositionQuoteData.PositionItem) CollectionUtils.getOrNull(dataList, 0);
                    if (item != null) {
                        quoteAsk = item.getAsk_price();
                    }
                }
            }
        }
        return quoteAsk;
    }

    /**
     * Unlike the now price, the regular branch reads the full quote data whatever
     * isSimpleQuoteHours says.
     */
    public static final Double getPrevClose(QuoteInfo quote) {
        return isCrypto(quote) ? cryptosPrevClose(quote) : prevClose(quote);
    }

    private static Double cryptosPrevClose(QuoteInfo quote) {
        Double cryptosPrevHand = null;
        CryptosQuoteData cryptosQuoteData = quote.getCryptos_quote_data();
        if (cryptosQuoteData != null) {
            String pClose = cryptosQuoteData.getPclose();
            if (pClose != null) {
                cryptosPrevHand = StringsKt.toDoubleOrNull(pClose);
            }
        }
        return cryptosPrevHand;
    }

    private static Double prevClose(QuoteInfo quote) {
        Double result = null;
        if (quote != null) {
            QuoteData quoteData = quote.getQuote_data();
            if (quoteData != null) {
                result = quoteData.getPclose();
            }
        }
        return result;
    }

    public static final Double getNowPrice(QuoteInfo quote) {
        return isCrypto(quote) ? cryptosNowPrice(quote) : nowPrice(quote);
    }

    /**
     * Simple-quote hours read the simple quote and other times read the full quote data. When the
     * chosen source is null the result is null, even if the other source exists.
     */
    private static Double nowPrice(QuoteInfo quote) {
        Double quoteNow = null;
        if (quote != null) {
            if (quote.isSimpleQuoteHours()) {
                SimpleQuoteData simpleQuoteData = quote.getSimple_quote();
                if (simpleQuoteData != null) {
                    quoteNow = Double.valueOf(simpleQuoteData.getNow());
                }
            } else {
                QuoteData quoteData = quote.getQuote_data();
                if (quoteData != null) {
                    quoteNow = Double.valueOf(quoteData.getNow());
                }
            }
        }
        return quoteNow;
    }

    /**
     * Same string parsing as cryptosPrevClose, here for the current price.
     */
    private static Double cryptosNowPrice(QuoteInfo quote) {
        Double cryptosNow = null;
        CryptosQuoteData cryptosQuoteData = quote.getCryptos_quote_data();
        if (cryptosQuoteData != null) {
            String now = cryptosQuoteData.getNow();
            if (now != null) {
                cryptosNow = StringsKt.toDoubleOrNull(now);
            }
        }
        return cryptosNow;
    }

    /**
     * No crypto branch: every quote reads its time from the simple or full quote data, and a null
     * quote reaches quoteTime, which returns null.
     */
    public static final Long getTime(QuoteInfo quote) {
        return quote != null && quote.isSimpleQuoteHours() ? simpleQuoteTime(quote) : quoteTime(quote);
    }

    private static Long quoteTime(QuoteInfo quote) {
        Long time = null;
        if (quote != null) {
            QuoteData quoteData = quote.getQuote_data();
            if (quoteData != null) {
                time = Long.valueOf(quoteData.getTime());
            }
        }
        return time;
    }

    /**
     * Only reached with a non-null quote, because getTime checks it first.
     */
    private static Long simpleQuoteTime(QuoteInfo quote) {
        Long time = null;
        SimpleQuoteData simpleQuoteData = quote.getSimple_quote();
        if (simpleQuoteData != null) {
            time = Long.valueOf(simpleQuoteData.getTime());
        }
        return time;
    }

    /**
     * Same crypto, simple-quote and full-quote selection as getNowPrice, applied to the change
     * value.
     */
    public static final Double getChange(QuoteInfo quote) {
        return isCrypto(quote) ? cryptosChange(quote) : change(quote);
    }

    private static Double change(QuoteInfo quote) {
        Double quoteChange = null;
        if (quote != null) {
            if (quote.isSimpleQuoteHours()) {
                SimpleQuoteData simpleQuoteData = quote.getSimple_quote();
                if (simpleQuoteData != null) {
                    quoteChange = Double.valueOf(simpleQuoteData.getChange());
                }
            } else {
                QuoteData quoteData = quote.getQuote_data();
                if (quoteData != null) {
                    quoteChange = Double.valueOf(quoteData.getChange());
                }
            }
        }
        return quoteChange;
    }

    /**
     * A null or unparsable change string yields null.
     */
    private static Double cryptosChange(QuoteInfo quote) {
        Double cryptosChange = null;
        CryptosQuoteData cryptosQuoteData = quote.getCryptos_quote_data();
        if (cryptosQuoteData != null) {
            String change = cryptosQuoteData.getChange();
            if (change != null) {
                cryptosChange = StringsKt.toDoubleOrNull(change);
            }
        }
        return cryptosChange;
    }

    /**
     * roc is selected the same way as the change.
     */
    public static final Double getRoc(QuoteInfo quote) {
        return isCrypto(quote) ? cryptosRoc(quote) : roc(quote);
    }

    private static Double roc(QuoteInfo quote) {
        Double quoteRoc = null;
        if (quote != null) {
            if (quote.isSimpleQuoteHours()) {
                SimpleQuoteData simpleQuoteData = quote.getSimple_quote();
                if (simpleQuoteData != null) {
                    quoteRoc = Double.valueOf(simpleQuoteData.getRoc());
                }
            } else {
                QuoteData quoteData = quote.getQuote_data();
                if (quoteData != null) {
                    quoteRoc = Double.valueOf(quoteData.getRoc());
                }
            }
        }
        return quoteRoc;
    }

    /**
     * Parsed like the other crypto strings; a null field is skipped before parsing.
     */
    private static Double cryptosRoc(QuoteInfo quote) {
        Double cryptosRoc = null;
        CryptosQuoteData cryptosQuoteData = quote.getCryptos_quote_data();
        if (cryptosQuoteData != null) {
            String roc = cryptosQuoteData.getRoc();
            if (roc != null) {
                cryptosRoc = StringsKt.toDoubleOrNull(roc);
            }
        }
        return cryptosRoc;
    }

    /**
     * Mirrors getAskPrice, reading the bid from the same first position entry.
     */
    public static final Double getBidPrice(QuoteInfo quote) {
        return isCrypto(quote) ? cryptoBidPrice(quote) : bidPrice(quote);
    }

    /**
     * As for the ask, isCrypto guarantees a non-null quote here.
     */
    private static Double cryptoBidPrice(QuoteInfo quote) {
        Double cryptosBid = null;
        CryptosPositionQuoteData cryptosPositionQuoteData = quote.getCryptos_position_quote();
        if (cryptosPositionQuoteData != null) {
            List<CryptosPositionQuoteData.CryptosPositionItem> dataList = cryptosPositionQuoteData.getPosition_list();
            if (dataList != null) {
                CryptosPositionQuoteData.CryptosPositionItem item = (CryptosPositionQuoteData.CryptosPositionItem) CollectionUtils.getOrNull(dataList, 0);
                if (item != null) {
                    cryptosBid = item.getBid_price();
                }
            }
        }
        return cryptosBid;
    }

    /**
     * Reads the regular position data with its own null check on quote, as askPrice does.
     */
    private static Double bidPrice(QuoteInfo quote) {
        Double quoteBid = null;
        if (quote != null) {
            PositionQuoteData positionQuoteData = quote.getPosition_quote();
            if (positionQuoteData != null) {
                List<PositionQuoteData.PositionItem> dataList = positionQuoteData.getPosition_list();
                if (dataList != null) {
                    PositionQuoteData.PositionItem item = (PositionQuoteData.PositionItem) CollectionUtils.getOrNull(dataList, 0);
                    if (item != null) {
                        quoteBid = item.getBid_price();
                    }
                }
            }
        }
        return quoteBid;
    }
}
