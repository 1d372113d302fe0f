/*
 * QuoteBean subtype adding nothing; it builds the same precomputed fields from tag and quote.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public class IndexQuoteBean extends QuoteBean {

    public IndexQuoteBean(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }

}
