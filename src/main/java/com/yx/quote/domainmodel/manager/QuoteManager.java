/*
 * Builds quote request streams from loose ids and turns watches on them into RxJava types. Each
 * factory converts ids through toStockID and fills a stream, and several factories switch
 * subscription on when level is 2 or higher. beginWatchStream wraps beginWatch in an Observable:
 * its callback emits each stream while the subscriber is attached, and its cancellation calls
 * endWatch with the same stream and callback. requestStream and maybeStream narrow that Observable
 * to its first answered copy, and maybeStream further to a successful one.
 */
package com.yx.quote.domainmodel.manager;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.conduct.http.api.request.TickProRequest;
import com.yx.quote.domainmodel.base.DomainModelManager;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.callback.DomainModelCallback;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.repository.QuoteRepository;
import com.yx.quote.domainmodel.stream.CapFlowStream;
import com.yx.quote.domainmodel.stream.CapNetStream;
import com.yx.quote.domainmodel.stream.DealStaticsExchangeStream;
import com.yx.quote.domainmodel.stream.DealStaticsStream;
import com.yx.quote.domainmodel.stream.DepthChartStream;
import com.yx.quote.domainmodel.stream.DeepBookStream;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.OptionChainStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.StocksStream;
import com.yx.quote.domainmodel.stream.TickProStream;
import com.yx.quote.domainmodel.stream.TickStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builds the quote streams and watches them: a watch sends the stream's request over HTTP now and,
 * with an interval (ms), again on every tick, and emits each answered copy of the stream.
 */
public class QuoteManager extends DomainModelManager {
    /**
     * The volatile static makes a change from one thread visible to readers on other threads, and
     * it applies to every manager at once.
     */
    private static volatile boolean sMergeQuoteIgnoreTime;

    public QuoteManager(QuoteHttpLoader loader) {
        // Each manager wraps the given loader in a new QuoteRepository of its own.
        setRepository(new QuoteRepository(loader));
    }

    /** Debug switch: merge pushed quotes into the held ones whatever their times. */
    public static void mergeQuoteIgnoreTime(boolean ignore) {
        sMergeQuoteIgnoreTime = ignore;
    }

    public static boolean isMergeQuoteIgnoreTime() {
        return sMergeQuoteIgnoreTime;
    }

    /**
     * Unchecked because the callback receives a raw DomainModelStream, which is cast to T before
     * it is emitted.
     */
    @SuppressWarnings("unchecked")
    public <T extends DomainModelStream> Observable<T> beginWatchStream(DomainModelStream<T> stream, long interval) {
        // Observable.create defers the work: nothing is watched until someone subscribes, and each
        // subscriber starts its own watch with its own callback.
        return Observable.create(emitter -> {
            DomainModelCallback callback = s -> {
                // The disposed check drops answers that arrive after the subscriber has gone but
                // before endWatch takes effect.
                if (!emitter.isDisposed()) emitter.onNext((T) s);
            };
            // The cancellable is registered before beginWatch, so a disposal during the first
            // request still ends the watch. endWatch gets the same callback instance that was
            // registered.
            emitter.setCancellable(() -> endWatch(stream, callback));
            // Only onNext is ever called, so the Observable never completes on its own; it ends
            // when it is disposed, and that runs endWatch.
            beginWatch(stream, callback, interval);
        });
    }

    /** As {@link #beginWatchStream(DomainModelStream, long)}, the first timed refresh after delay. */
    @SuppressWarnings("unchecked")
    public <T extends DomainModelStream> Observable<T> beginWatchStream(DomainModelStream<T> stream, int interval, int delay) {
        return Observable.create(emitter -> {
            DomainModelCallback callback = s -> {
                if (!emitter.isDisposed()) emitter.onNext((T) s);
            };
            emitter.setCancellable(() -> endWatch(stream, callback));
            // Same shape as the long overload, except that it calls the beginWatch variant that
            // also takes the delay.
            beginWatch(stream, callback, interval, delay);
        });
    }

    /** As {@link #beginWatchStream(DomainModelStream, long)}, for intervals held as int. */
    public <T extends DomainModelStream> Observable<T> beginWatchStream(DomainModelStream<T> stream, int interval) {
        // The cast to long sends the call to the long overload; without it, the call would resolve
        // to this same method and recurse forever.
        return beginWatchStream(stream, (long) interval);
    }

    public <T extends DomainModelStream> Observable<T> beginWatchStream(DomainModelStream<T> stream) {
        // The literal 0 is an int, so the call goes through the int overload and then on to the
        // long one.
        return beginWatchStream(stream, 0);
    }

    /** Sends the stream once and emits its first answer (or its error answer). */
    public <T extends DomainModelStream> Single<T> requestStream(DomainModelStream<T> stream) {
        // The filter skips copies whose source is still SOURCE_NONE, so only an answered copy
        // counts. A failed answer also passes, because isDataSource ignores the error. Once
        // firstOrError takes that copy, the upstream is disposed, which runs endWatch.
        return beginWatchStream(stream, 0).filter(DomainModelStream::isDataSource).firstOrError();
    }

    /** As requestStream, but completes empty when the request failed. */
    public <T extends DomainModelStream> Maybe<T> maybeStream(DomainModelStream<T> stream) {
        // isSuccessed is true only while no StreamError is set. A failed answer therefore becomes
        // an empty completion, while errors of the Single still pass through.
        return requestStream(stream).filter(DomainModelStream::isSuccessed);
    }

    /**
     * An existing StockID is returned as it is, and a SecuID is converted. Anything else is passed
     * as its String.valueOf text, so its toString decides the id.
     */
    private static StockID toStockID(Object id) {
        if (id instanceof StockID) return (StockID) id;
        if (id instanceof SecuID) return new StockID((SecuID) id);
        return new StockID(String.valueOf(id));
    }

    private static List<StockID> toStockIDs(Collection<?> ids) {
        // A null collection gives an empty list, and null elements are dropped. For example, [a,
        // null, b] yields two StockIDs, and the result never holds null.
        List<StockID> list = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                if (id != null) list.add(toStockID(id));
            }
        }
        return list;
    }

    /** ids hold Stock, SecuID, StockID or id strings; requestType 0 always asks the server. */
    public static RealtimeStream buildRealtimeStream(Collection<?> ids, int requestType, String type, boolean subscribe, int level) {
        RealtimeStream stream = new RealtimeStream(toStockIDs(ids), requestType, type, level);
        // Here the caller decides subscription directly instead of deriving it from level.
        stream.setSubscribeEnable(subscribe);
        return stream;
    }

    public static RealtimeStream buildRealtimeStream(Collection<?> ids, int requestType, boolean subscribe, int level) {
        // An empty type string stands in when the caller names no type.
        return buildRealtimeStream(ids, requestType, "", subscribe, level);
    }

    public static RealtimeStream buildRealtimeStream(Collection<?> ids, int requestType, int level) {
        // Subscription follows level: level 1 sets it false and level 2 or above sets it true.
        return buildRealtimeStream(ids, requestType, "", level >= 2, level);
    }

    public static RealtimeStream buildRealtimeStream(Object id, int requestType, boolean subscribe, int level) {
        // Wraps the id in a singleton list; a null id ends up as an empty id list, because
        // toStockIDs drops it.
        return buildRealtimeStream(Collections.singletonList(id), requestType, subscribe, level);
    }

    public static RealtimeStream buildRealtimeStream(Object id, int requestType, int level) {
        return buildRealtimeStream(Collections.singletonList(id), requestType, level);
    }

    public static RealtimeStream buildRealtimeStream(Object id, int requestType, String type, int level) {
        // Keeps the given type but derives subscription from level, as the level-only overloads
        // do.
        return buildRealtimeStream(Collections.singletonList(id), requestType, type, level >= 2, level);
    }

    public static RealtimeStream buildRealtimeStream(Object id, int requestType) {
        // Level 0 is below 2, so subscription ends up false.
        return buildRealtimeStream(id, requestType, 0);
    }

    public static MultipleRankStream buildMultipleRankStream(String key, List<RankInfo> infos) {
        return new MultipleRankStream(key, infos);
    }

    public static MultipleRankStream buildMultipleRankStream(String market, String code, int sortType, int sortDirect,
                                                             int from, int count, int pageDirect, int level) {
        List<RankInfo> infos = new ArrayList<>();
        infos.add(new RankInfo(market, code, sortType, sortDirect, from, count, pageDirect, level));
        // The key is market followed directly by code, so market "A" and code "B" give "AB".
        // Requests that differ only in sort or paging therefore share one key.
        return new MultipleRankStream(market + code, infos);
    }

    public static MultipleTimeSharingStream buildMultipleTimeSharingStream(Collection<?> ids, int days, int level) {
        // days is sent as decimal text, so 5 becomes "5", matching the String days field of the
        // batch intraday request.
        return new MultipleTimeSharingStream(toStockIDs(ids), String.valueOf(days), level);
    }

    public static StocksStream buildStocksStream(String keyword, int from, int size, String[] markets, String[] excludeMarkets,
                                                 int[] type1, int[] type2, int[] type3, int margin,
                                                 int[] excludeType1, int[] excludeType2, int[] excludeType3) {
        return new StocksStream(keyword, from, size, markets, excludeMarkets, type1, type2, type3, margin, excludeType1, excludeType2, excludeType3);
    }

    public static StocksStream buildStocksStream(String keyword, int from, int size, String[] markets, String[] excludeMarkets, int[] type1, int margin) {
        // Passes null for type2, type3 and all three exclusion arrays.
        return buildStocksStream(keyword, from, size, markets, excludeMarkets, type1, null, null, margin, null, null, null);
    }

    public static StocksStream buildStocksStream(String keyword, int from, int size, String[] markets, String[] excludeMarkets, int[] type1) {
        // margin defaults to 0 in this overload.
        return buildStocksStream(keyword, from, size, markets, excludeMarkets, type1, 0);
    }

    public static OptionChainStream buildOptionChainStream(SecuID underlying, long maturityDate, double nextPageBegin, int count,
                                                           int direction, int maturityPeriodType) {
        return new OptionChainStream(underlying, maturityDate, nextPageBegin, count, direction, maturityPeriodType);
    }

    /** Ticks after the given sequence id and time; type is the market session asked for. */
    public static TickStream buildTickStream(Object id, int type, long start, long tradeTime, int count, int level) {
        // Argument order differs: this method takes type second, but the constructor takes it
        // last, after start, tradeTime, count and level.
        TickStream stream = new TickStream(toStockID(id), start, tradeTime, count, level, type);
        // Level 2 or above switches subscription on.
        stream.setSubscribeEnable(level >= 2);
        return stream;
    }

    public static TickStream buildTickStream(Object id, long start, long tradeTime, int count, int level) {
        // type defaults to 0.
        return buildTickStream(id, 0, start, tradeTime, count, level);
    }

    public static TickProStream buildTickProStream(SecuID id, TickProRequest.PageContextBean pageContext, int session, int count, int level) {
        // The request is built here from the id's market and code, and pageContext is passed on as
        // given.
        TickProStream stream = new TickProStream(new TickProRequest(id.getMarket(), id.getCode(), pageContext, session, count, level));
        // Same level rule as the tick stream: 2 or above subscribes.
        stream.setSubscribeEnable(level >= 2);
        return stream;
    }

    public static DealStaticsStream buildDealStaticsStream(StockID id, Long tradeDay, int type, int bidOrAskType, int marketTimeType,
                                                           int sortType, int sortMode) {
        // Takes the market, symbol and grey-market value from the StockID; the string overload
        // passes null for the grey market.
        return new DealStaticsStream(id.getMarket(), id.getSymbol(), id.getGreyMarket(), tradeDay, type, bidOrAskType, marketTimeType, sortType, sortMode);
    }

    public static DealStaticsStream buildDealStaticsStream(String market, String symbol, Long tradeDay, int type, int bidOrAskType,
                                                           int marketTimeType, int sortType, int sortMode) {
        // With no StockID there is no grey-market value, so null takes its place.
        return new DealStaticsStream(market, symbol, null, tradeDay, type, bidOrAskType, marketTimeType, sortType, sortMode);
    }

    public static DealStaticsExchangeStream buildDealStaticsExchangeStream(StockID id, Long tradeDay, int type, int bidOrAskType,
                                                                           int marketTimeType, int sortType, int sortMode) {
        // Unlike buildDealStaticsStream, this hands the whole StockID to the stream rather than
        // its parts.
        return new DealStaticsExchangeStream(id, tradeDay, type, bidOrAskType, marketTimeType, sortType, sortMode);
    }

    public static DeepBookStream buildDeepBookStream(SecuID id, int bookType, boolean merged, int level) {
        DeepBookStream stream = new DeepBookStream(id, bookType, merged, level);
        // Level 2 or above subscribes the book; below that, subscription is left off.
        stream.setSubscribeEnable(level >= 2);
        return stream;
    }

    public static DepthChartStream buildDepthChartStream(SecuID id, int level) {
        // No subscription is set here, whatever the level.
        return new DepthChartStream(id, level);
    }

    public static CapNetStream buildCapNetStream(SecuID id) {
        // The second argument is fixed at 1 for every stream built here.
        return new CapNetStream(id, 1);
    }

    public static CapFlowStream buildCapFlowStream(SecuID id) {
        // Only the id is passed, and subscription is left as the stream sets it.
        return new CapFlowStream(id);
    }
}
