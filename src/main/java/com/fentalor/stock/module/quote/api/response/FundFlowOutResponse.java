package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

/**
 * The top net outflows.
 */
@Keep
public class FundFlowOutResponse extends FundFlowResponse {
}
