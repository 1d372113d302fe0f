package com.yx.quote.conduct.http.api.response;

import com.yx.basic.model.http.engine.base.BaseResponse;

/** Envelope of the quote servers' answers: code 0 is success, data the payload. */
public class QuoteHttpResponse<T> extends BaseResponse<T> {
    public QuoteHttpResponse() {
    }

    public QuoteHttpResponse(int code, String msg, T data) {
        super(code, msg, data);
    }
}
