/*
 * Single-method callback that receives a stream; QuoteManager's watches forward each one it gets
 * to their emitter.
 */
package com.yx.quote.domainmodel.callback;

import com.yx.quote.domainmodel.base.DomainModelStream;

public interface DomainModelCallback {
    void onDomainModelResponse(DomainModelStream stream);
}
