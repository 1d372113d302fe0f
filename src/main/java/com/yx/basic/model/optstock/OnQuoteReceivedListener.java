package com.yx.basic.model.optstock;

import com.yx.quote.domainmodel.base.DomainModelStream;

/**
 * Receives the quote streams of the watch-list stocks.
 */
public interface OnQuoteReceivedListener {
    void onQuoteReceived(DomainModelStream stream);
}
