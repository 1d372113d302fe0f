/*
 * Declares the quote data calls: stock status, realtime quotes, time-sharing, K-line and tick
 * data, search, crypto, options, capital flow, deal statistics and forex. Typed methods return an
 * Observable of QuoteHttpResponse wrapping one response class; a few forms take loose arguments
 * and return a raw Observable, next to overloads that take a request object and have a typed
 * result. Stocks are identified by SecuID, by StockID, or by market and code strings, depending on
 * the method. The interface holds no state, so how requests are built and which thread they run on
 * is left to the implementation.
 */
package com.yx.quote.conduct.http;

import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.conduct.http.api.request.CryptosKLineRequest;
import com.yx.quote.conduct.http.api.request.CryptosMultiKLineRequest;
import com.yx.quote.conduct.http.api.request.CryptosRankRequest;
import com.yx.quote.conduct.http.api.request.CryptosRealtimeRequest;
import com.yx.quote.conduct.http.api.request.CryptosTickRequest;
import com.yx.quote.conduct.http.api.request.CryptosTimeSharingRequest;
import com.yx.quote.conduct.http.api.request.DepthChartRequest;
import com.yx.quote.conduct.http.api.request.ExtInfoRequest;
import com.yx.quote.conduct.http.api.request.KlineOrderRequest;
import com.yx.quote.conduct.http.api.request.KlineOrderRequestV2;
import com.yx.quote.conduct.http.api.request.DeepRequest;
import com.yx.quote.conduct.http.api.request.MultipleRankRequest;
import com.yx.quote.conduct.http.api.request.MultipleTimeSharingRequest;
import com.yx.quote.conduct.http.api.request.RealtimeRequest;
import com.yx.quote.conduct.http.api.request.SignalCheckRequest;
import com.yx.quote.conduct.http.api.request.StatusRequest;
import com.yx.quote.conduct.http.api.request.TickProRequest;
import com.yx.quote.conduct.http.api.response.CapFlowResponse;
import com.yx.quote.conduct.http.api.response.CapNetResponse;
import com.yx.quote.conduct.http.api.response.ChipDistributionResponse;
import com.yx.quote.conduct.http.api.response.CryptosKLineResponse;
import com.yx.quote.conduct.http.api.response.CryptosMultiKLineResponse;
import com.yx.quote.conduct.http.api.response.CryptosMultiTSResponse;
import com.yx.quote.conduct.http.api.response.CryptosRealtimeResponse;
import com.yx.quote.conduct.http.api.response.CryptosTickResponse;
import com.yx.quote.conduct.http.api.response.DealStaticsExchangeResponse;
import com.yx.quote.conduct.http.api.response.DealStaticsResponse;
import com.yx.quote.conduct.http.api.response.DividendValidResponse;
import com.yx.quote.conduct.http.api.response.ExtInfoResponse;
import com.yx.quote.conduct.http.api.response.GreyStockListResponse;
import com.yx.quote.conduct.http.api.response.HistorySignalResponse;
import com.yx.quote.conduct.http.api.response.HotCurrencyResponse;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.KlineOrderResponse;
import com.yx.quote.conduct.http.api.response.DeepBookResponse;
import com.yx.quote.conduct.http.api.response.MultipleRankResponse;
import com.yx.quote.conduct.http.api.response.MultipleTimeSharingResponse;
import com.yx.quote.conduct.http.api.response.OptionChainResponse;
import com.yx.quote.conduct.http.api.response.OptionDateResponse;
import com.yx.quote.conduct.http.api.response.OptionStatisticsResponse;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponseV2;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.RealtimeResponse;
import com.yx.quote.conduct.http.api.response.SignalRightResponse;
import com.yx.quote.conduct.http.api.response.StaticDaysResponse;
import com.yx.quote.conduct.http.api.response.StockNotificationResponse;
import com.yx.quote.conduct.http.api.response.StockResponse;
import com.yx.quote.conduct.http.api.response.StockStatusResponse;
import com.yx.quote.conduct.http.api.response.StocksResponse;
import com.yx.quote.conduct.http.api.response.TickProResponse;
import com.yx.quote.conduct.http.api.response.TickResponse;
import com.yx.quote.conduct.http.api.response.TimeSharingFxResponse;
import com.yx.quote.conduct.http.api.response.TimeSharingProResponse;
import com.yx.quote.conduct.http.api.response.TimeSharingResponse;
import com.yx.quote.conduct.http.api.response.USKLineResponse;
import com.yx.quote.conduct.http.api.response.USTimeSharingResponse;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collection;

/** The quote domain's HTTP calls; each returns a cold Observable of the server's response. */
public interface QuoteHttpLoader {
    Observable<QuoteHttpResponse<StockNotificationResponse>> getStockNotification(String code);

    Observable<QuoteHttpResponse<StockStatusResponse>> queryStatusData(Collection<SecuID> ids, int simplified);

    Observable<QuoteHttpResponse<RealtimeResponse>> queryRealtimes(Collection<StockID> ids, String type, int level);

    Observable<QuoteHttpResponse<MultipleTimeSharingResponse>> queryMultipleTimeSharing(Collection<StockID> ids, String days, int level);

    /**
     * Parameter order here is start, direction, size, but start, size, direction in the StockID
     * overload; all three are Strings, so a mixed-up call still compiles.
     */
    Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(SecuID secuID, String type, String start, String direction, String size, int level);

    Observable<QuoteHttpResponse<USKLineResponse>> queryUSKLineDatas(String code, String type, String direction, int level);

    Observable<QuoteHttpResponse<USTimeSharingResponse>> queryUSTimeSharing(String code, int greyMarket, int level);

    Observable<QuoteHttpResponse<StocksResponse>> searchStocks(String name, int from, int size, String mkts, String excludeMkts, String type1, String type2, String type3, int margin, String excludetype1, String excludetype2, String excludetype3, int excludeNotSHSC);

    Observable<QuoteHttpResponse<StocksResponse>> searchStocksTopV1();

    /**
     * Deprecated; searchStocksTopV1 and searchStocksTop return the same StocksResponse type.
     */
    @Deprecated
    Observable<QuoteHttpResponse<StocksResponse>> searchStocksTopV2_2();

    Observable<QuoteHttpResponse<StocksResponse>> searchStocksTop();

    /**
     * Raw Observable, so callers must cast the emitted items; the overload taking
     * CryptosRealtimeRequest returns QuoteHttpResponse<CryptosRealtimeResponse>.
     */
    Observable queryCryptosRealtimes(Collection ids);

    Observable<QuoteHttpResponse<CryptosKLineResponse>> queryCryptosKLine(CryptosKLineRequest request);

    /**
     * Raw form with loose arguments; the CryptosMultiKLineRequest overload below is typed.
     */
    Observable queryCryptosMultiKLine(Collection ids, int type, long size, int timeframe);

    Observable<QuoteHttpResponse<CryptosMultiKLineResponse>> queryCryptosMultiKLine(CryptosMultiKLineRequest request);

    Observable<QuoteHttpResponse<CryptosRealtimeResponse>> queryCryptosRank(CryptosRankRequest request);

    Observable<QuoteHttpResponse<CryptosRealtimeResponse>> queryCryptosRealtimes(CryptosRealtimeRequest request);

    Observable<QuoteHttpResponse<CryptosMultiTSResponse>> queryCryptosTimeSharing(CryptosTimeSharingRequest request);

    /**
     * Raw form with loose arguments; queryCryptosKLine(CryptosKLineRequest) is the typed one.
     */
    Observable queryCryptosKLine(String code, String instId, int type, long size, int timeframe);

    /**
     * Raw form with loose arguments; queryCryptosTick(CryptosTickRequest) returns a typed
     * CryptosTickResponse.
     */
    Observable queryCryptosTick(String code, String instId, long count, int size);

    Observable<QuoteHttpResponse<CryptosTickResponse>> queryCryptosTick(CryptosTickRequest request);

    /**
     * Raw form whose pageContext is TickProRequest's nested bean; queryTickPro(TickProRequest)
     * returns a typed TickProResponse.
     */
    Observable queryTickPro(String code, String id, TickProRequest.PageContextBean pageContext, int count, int direction, int type);

    Observable<QuoteHttpResponse<TickProResponse>> queryTickPro(TickProRequest request);

    /**
     * Both stream calls emit DeepBookResponse; only this one takes the isConsolidated flag.
     */
    Observable<QuoteHttpResponse<DeepBookResponse>> sendDeepBookStream(SecuID id, int qssSize, boolean isConsolidated);

    Observable<QuoteHttpResponse<DeepBookResponse>> sendDepthChartStream(SecuID id, int qssSize);

    /**
     * Takes three SecuIDs, so the compiler cannot catch swapped arguments.
     */
    Observable<QuoteHttpResponse<ExtInfoResponse>> queryExtQuote(SecuID secuID, SecuID stock, SecuID secuID2);

    Observable<QuoteHttpResponse<CapNetResponse>> queryCapNet(String id, String type);

    Observable<QuoteHttpResponse<CapFlowResponse>> queryCapFlow(String id, String type);

    /**
     * tradeDay is a boxed Long, unlike the primitive longs elsewhere, so it admits null;
     * queryTimeSharingPro takes the same arguments and returns TimeSharingProResponse.
     */
    Observable<QuoteHttpResponse<TimeSharingResponse>> queryTimeSharing(StockID stockID, String days, int qssSize, int greyMarket, Long tradeDay);

    Observable<QuoteHttpResponse<TimeSharingProResponse>> queryTimeSharingPro(StockID stockID, String days, int qssSize, int greyMarket, Long tradeDay);

    /**
     * Same arguments as the StockID overload below; the ID type alone picks the overload.
     */
    Observable<QuoteHttpResponse<TickResponse>> queryTick(SecuID stockID, long start, long count, int direction, int level, int type);

    Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(StockID stockID, String type, String start, String size, String direction, int level);

    Observable<QuoteHttpResponse<TickResponse>> queryTick(StockID stockID, long start, long count, int direction, int level, int type);

    Observable<QuoteHttpResponse<StaticDaysResponse>> queryStaticDays(String market);

    Observable<QuoteHttpResponse<DividendValidResponse>> queryDividendValid(String code);

    Observable<QuoteHttpResponse<StockResponse>> queryStocks(String market, String code);

    /**
     * Raw Observable with no arguments; its item type is not declared.
     */
    Observable resetQuoteAuth();

    /**
     * queryQuoteEventsV2 takes a KlineOrderRequestV2 with no separate flags and returns
     * QuoteEventsResponseV2.
     */
    Observable<QuoteHttpResponse<QuoteEventsResponse>> queryQuoteEvents(KlineOrderRequest request, boolean isQueryQuoteEvent, boolean isQueryTradeEvent);

    Observable<QuoteHttpResponse<QuoteEventsResponseV2>> queryQuoteEventsV2(KlineOrderRequestV2 request);

    /**
     * Deprecated; it takes the same KlineOrderRequest as queryQuoteEvents.
     */
    @Deprecated
    Observable<QuoteHttpResponse<KlineOrderResponse>> queryKlineOrders(KlineOrderRequest request);

    Observable<QuoteHttpResponse<HistorySignalResponse>> queryHistorySignal(String code, int page, int size);

    Observable<QuoteHttpResponse<SignalRightResponse>> querySignalRight(SignalCheckRequest request);

    Observable<QuoteHttpResponse<GreyStockListResponse>> queryGreyStockList(String market);

    Observable<QuoteHttpResponse<ChipDistributionResponse>> queryChipDistribution(String code, int type, int size, long nextPage);

    Observable<QuoteHttpResponse<OptionStatisticsResponse>> queryOptionStatistic(String market, String code);

    Observable<QuoteHttpResponse<OptionDateResponse>> queryOptionDate(String market, String code);

    /**
     * nextPageBegin is a double, unlike the long nextPage of queryChipDistribution.
     */
    Observable<QuoteHttpResponse<OptionChainResponse>> queryOptionChain(String market, String code, long curDate, double nextPageBegin, int count, int direction, int maturityPeriodType);

    Observable<QuoteHttpResponse<MultipleRankResponse>> queryMultiRankStockDatas(MultipleRankRequest request);

    /**
     * The overload below adds greyMarket after symbol, so a call with one more int binds to that
     * form; the argument count alone decides which one runs.
     */
    Observable<QuoteHttpResponse<DealStaticsResponse>> queryDealStatics(String market, String symbol, int type, int bidOrAskType, int marketTimeType, Long tradeDay, int sortType, int sortMode);

    Observable<QuoteHttpResponse<DealStaticsResponse>> queryDealStatics(String market, String symbol, int greyMarket, int type, int bidOrAskType, int marketTimeType, Long tradeDay, int sortType, int sortMode);

    /**
     * Same arguments as the greyMarket form of queryDealStatics, returning
     * DealStaticsExchangeResponse.
     */
    Observable<QuoteHttpResponse<DealStaticsExchangeResponse>> queryDealStaticsExchange(String market, String symbol, int greyMarket, int type, int bidOrAskType, int marketTimeType, Long tradeDay, int sortType, int sortMode);

    Observable<QuoteHttpResponse<TimeSharingFxResponse>> queryFxTimeSharing(String market, String code, String days);

    Observable<QuoteHttpResponse<HotCurrencyResponse>> queryHotCurrency();

    /**
     * Unlike queryMultipleTimeSharing this takes no level, but it returns the same response type.
     */
    Observable<QuoteHttpResponse<MultipleTimeSharingResponse>> queryMultipleFxTimeSharing(Collection<StockID> ids, String days);

    Observable<QuoteHttpResponse<MultipleRankResponse>> queryFxMultiRankStockDatas(MultipleRankRequest request);

    /**
     * Unlike queryRealtimes this takes neither type nor level, but it returns the same
     * RealtimeResponse type.
     */
    Observable<QuoteHttpResponse<RealtimeResponse>> queryFXRealtimes(Collection<StockID> ids);

    /**
     * Unlike the String-typed K-line queries, type and size are ints here and timeframe is a long.
     */
    Observable<QuoteHttpResponse<KLineResponse>> queryFxKLineDatas(String market, String code, int type, int size, long timeframe);
}
