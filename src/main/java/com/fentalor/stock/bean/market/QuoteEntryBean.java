/*
 * QuoteBean subtype adding nothing; it builds the same precomputed fields from tag and quote.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public class QuoteEntryBean extends QuoteBean {
    public QuoteEntryBean(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }
}
