package com.yx.quote.domainmodel.base;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request and, once answered, its data. T is the concrete stream type that a watch hands back.
 * The source says where the data came from: none yet, a request, a subscription resend or a push.
 */
public abstract class DomainModelStream<T extends DomainModelStream> implements Cloneable {
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_REQUEST = 1;
    public static final int SOURCE_SUBSCRIBE = 2;
    public static final int SOURCE_PUSH = 3;

    protected int mSource = SOURCE_NONE;
    protected boolean mSubscribe;
    private StreamError mError;
    private Map<Long, String> mTimeLinkMap = new LinkedHashMap<>();

    public abstract String getKeyValue();

    /** Takes the data (not the key) of a newer stream of the same key. */
    protected void copyData(DomainModelStream newStream) {
        mSource = newStream.mSource;
        mError = newStream.mError;
    }

    /** Sends this stream's request through the loader and fills this stream with the answer. */
    public Observable<?> load(QuoteHttpLoader loader) {
        return Observable.empty();
    }

    /** False, with the error set on this stream, for an answer that is not a success. */
    protected boolean checkResponse(QuoteHttpResponse<?> response) {
        if (response.isSuccess()) return true;
        setErrorInfo(String.valueOf(response.getCode()), response.getCode(), response.getMsg());
        return false;
    }

    @Override
    public DomainModelStream clone() {
        try {
            DomainModelStream copy = (DomainModelStream) super.clone();
            copy.mTimeLinkMap = new LinkedHashMap<>(mTimeLinkMap);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(DomainModelStream stream) {
        return stream != null && getKeyValue().equals(stream.getKeyValue());
    }

    public void setErrorInfo(String retCode, int result, String errorMsg) {
        mError = new StreamError(retCode, result, errorMsg);
    }

    public StreamError getError() {
        return mError;
    }

    public boolean isSuccessed() {
        return mError == null;
    }

    public void setSource(int source) {
        mSource = source;
    }

    public boolean isDataSource() {
        return mSource != SOURCE_NONE;
    }

    public boolean isRequestSource() {
        return mSource == SOURCE_REQUEST;
    }

    public boolean isSubscribeSource() {
        return mSource == SOURCE_SUBSCRIBE;
    }

    public boolean isPushSource() {
        return mSource == SOURCE_PUSH;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    /** While enabled, the stream is resent on each timer tick as a subscription. */
    public void setSubscribeEnable(boolean enable) {
        mSubscribe = enable;
    }

    public boolean getSubscribeEnable() {
        return mSubscribe;
    }

    public void cleanTimeLinkMap() {
        mTimeLinkMap.clear();
    }

    public void putTimeLinkNode(long time, String node) {
        mTimeLinkMap.put(time, node);
    }

    public Map<Long, String> getTimeLinkMap() {
        return mTimeLinkMap;
    }

    /** Why a request failed: the server's ret code, the result code and its message. */
    public static class StreamError {
        private final String retCode;
        private final int errorCode;
        private final String errorMsg;

        public StreamError(String retCode, int errorCode, String errorMsg) {
            this.retCode = retCode;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public String getRetCode() {
            return retCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        @Override
        public String toString() {
            return "StreamError{retCode=" + retCode + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
        }
    }
}
