/*
 * Pairs a tag with a raw QuoteInfo, kept protected and non-final so subclasses such as HotEtfBean
 * can replace it.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public class QuoteTagBean extends TaggedBean {

    protected QuoteInfo quoteInfo;

    public QuoteTagBean(String tag, QuoteInfo quoteInfo) {
        setTag(tag);
        this.quoteInfo = quoteInfo;
    }

    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }
}
