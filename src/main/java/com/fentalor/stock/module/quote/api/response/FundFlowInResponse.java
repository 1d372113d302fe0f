package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

/**
 * The top net inflows.
 */
@Keep
public class FundFlowInResponse extends FundFlowResponse {
}
