/*
 * Exposes the quote server's HTTP endpoints as RxJava Observables by mapping each QuoteHttpLoader
 * operation onto a method of the nested Retrofit service interface. The annotations on
 * QuoteHttpService declare the verb, path and headers for each call. The outer methods either
 * unpack SecuID or StockID values into query parameters or wrap their arguments into a request
 * body, then return the service's Observable, sometimes through the inherited observe helper. The
 * crypto and tick-pro overloads that take plain arguments hand this loader to QuoteRequestFactory
 * instead of calling the service directly. queryQuoteEvents is the only method that combines two
 * requests into one stream.
 */
package com.yx.basic.model.quote;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.utils.Utils;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.conduct.http.api.request.CryptosKLineRequest;
import com.yx.quote.conduct.http.api.request.CryptosMultiKLineRequest;
import com.yx.quote.conduct.http.api.request.CryptosRankRequest;
import com.yx.quote.conduct.http.api.request.CryptosRealtimeRequest;
import com.yx.quote.conduct.http.api.request.CryptosTickRequest;
import com.yx.quote.conduct.http.api.request.CryptosTimeSharingRequest;
import com.yx.quote.conduct.http.api.request.DeepRequest;
import com.yx.quote.conduct.http.api.request.DepthChartRequest;
import com.yx.quote.conduct.http.api.request.ExtInfoRequest;
import com.yx.quote.conduct.http.api.request.KlineOrderRequest;
import com.yx.quote.conduct.http.api.request.KlineOrderRequestV2;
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
import com.yx.quote.conduct.http.api.response.DeepBookResponse;
import com.yx.quote.conduct.http.api.response.DividendValidResponse;
import com.yx.quote.conduct.http.api.response.ExtInfoResponse;
import com.yx.quote.conduct.http.api.response.GreyStockListResponse;
import com.yx.quote.conduct.http.api.response.HistorySignalResponse;
import com.yx.quote.conduct.http.api.response.HotCurrencyResponse;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.KlineOrderResponse;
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
import com.yx.quote.conduct.http.QuoteRequestFactory;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The generic argument ties BaseLoader to QuoteHttpService, so the inherited mBaseServices field
 * is typed as that interface and every endpoint below is reached through it. The class is
 * package-private with a protected constructor, so only code in this package or a subclass can
 * create it.
 */
class QuoteHttpLoaderImpl extends BaseLoader<QuoteHttpLoaderImpl.QuoteHttpService> implements QuoteHttpLoader {
    protected QuoteHttpLoaderImpl() {
    }


    interface QuoteHttpService {

        /**
         * A single market string is the only input; the response type is StaticDaysResponse.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/statisticdays")
        Observable<QuoteHttpResponse<StaticDaysResponse>> queryStaticDays(@Query("market") String market);

        /**
         * POST with a RealtimeRequest JSON body. queryRealtimes below fills it from a collection
         * of ids, a type string and a level.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v3/detail")
        Observable<QuoteHttpResponse<RealtimeResponse>> queryRealtimes(@Body RealtimeRequest request);


        /**
         * A GET has no body, so the form-urlencoded Content-Type here is only a header value.
         * greyMarket and level are primitive ints and are therefore always sent, while the string
         * parameters are dropped when null.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v3/kline")
        Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(@Query("market") String market,
                                                                     @Query("symbol") String code,
                                                                     @Query("greyMarket") int greyMarket,
                                                                     @Query("type") String type,
                                                                     @Query("start") String start,
                                                                     @Query("direction") String direction,
                                                                     @Query("count") String count,
                                                                     @Query("level") int level);

        /**
         * Takes one combined id string rather than separate market and symbol values, and it has
         * no start or count parameter.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v2/hkkline")
        Observable<QuoteHttpResponse<USKLineResponse>> queryUSKLine(@Query("id") String id,
                                                                    @Query("type") String type,
                                                                    @Query("direction") String direction,
                                                                    @Query("level") int level);

        /**
         * The second int goes out as the "type" query parameter and the third as "level".
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v2-2/hktimesharing")
        Observable<QuoteHttpResponse<USTimeSharingResponse>> queryUSTimeSharing(@Query("id") String id, @Query("type") int type,
                                                                                @Query("level") int level);


        /**
         * Search endpoint with paging through from and size and filters through mkts and type1 to
         * type3. It has no exclude filters, unlike the v4-2 search below.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-search/api/v3/stocks")
        Observable<QuoteHttpResponse<StocksResponse>> searchStocksV3(@Query("q") String name,
                                                                     @Query("from") int from,
                                                                     @Query("size") int size,
                                                                     @Query("mkts") String mkts,
                                                                     @Query("type1") String type1,
                                                                     @Query("type2") String type2,
                                                                     @Query("type3") String type3,
                                                                     @Query("dailyMargin") int margin);

        /**
         * Search endpoint that also takes exclude filters. excludeNotSHSC is a boxed Integer, so a
         * null value would drop the parameter, but the caller below passes a primitive int, so it
         * is always sent.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-search/api/v4-2/stocks")
        Observable<QuoteHttpResponse<StocksResponse>> searchStocks(@Query("q") String name,
                                                                   @Query("from") int from,
                                                                   @Query("size") int size,
                                                                   @Query("mkts") String mkts,
                                                                   @Query("excludeMkts") String excludeMkts,
                                                                   @Query("type1") String type1,
                                                                   @Query("type2") String type2,
                                                                   @Query("type3") String type3,
                                                                   @Query("dailyMargin") int margin,
                                                                   @Query("excludeType1") String excludeType1,
                                                                   @Query("excludetype2") String excludetype2,
                                                                   @Query("excludetype3") String excludetype3,
                                                                   @Query("excludeNotSHSC") Integer excludeNotSHSC);

        /**
         * Takes no parameters. It lives under the quotes-marketing path, while the two top-list
         * variants that follow use quotes-search.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-marketing/api/v2/search/top")
        Observable<QuoteHttpResponse<StocksResponse>> searchStocksTopV1();

        @GET("/quotes-search/api/v2-2/top")
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<StocksResponse>> searchStocksTopV2_2();

        /**
         * Path v2-3 of the same top-list resource. searchStocksTop is the non-deprecated caller of
         * this one.
         */
        @GET("/quotes-search/api/v2-3/top")
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<StocksResponse>> searchStocksTop();

        /**
         * The response data is typed Object, so callers can read the status but get no typed
         * payload.
         */
        @GET("/quotes-authcheck/api/v1/reset")
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<Object>> resetQuoteAuth();

        /**
         * Reuses RealtimeRequest as the body but posts it to the info endpoint, which returns
         * StockResponse instead of RealtimeResponse.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v2-2/info")
        Observable<QuoteHttpResponse<StockResponse>> queryStocks(@Body RealtimeRequest request);

        /**
         * The body is a StatusRequest, built by queryStatusData from a collection of SecuID and a
         * simplified flag.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v2-1/status")
        Observable<QuoteHttpResponse<StockStatusResponse>> queryStatusData(@Body StatusRequest request);

        //批量分时
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v3/batchtimesharing")
        Observable<QuoteHttpResponse<MultipleTimeSharingResponse>> queryMultipleTimeSharing(@Body MultipleTimeSharingRequest request);

        /**
         * date is a boxed Long, so passing null omits it and the request carries no date
         * parameter.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v3/timesharing")
        Observable<QuoteHttpResponse<TimeSharingResponse>> queryTimeSharing(@Query("market") String market,
                                                                            @Query("symbol") String code,
                                                                            @Query("greyMarket") int greyMarket,
                                                                            @Query("days") String days,
                                                                            @Query("level") int level,
                                                                            @Query("type") int type,
                                                                            @Query("date") Long date
        );
        /**
         * Same query shape as the v3 time-sharing call, except that the sixth parameter is sent as
         * "session" instead of "type", and the response is TimeSharingProResponse.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v3-1/timesharing")
        Observable<QuoteHttpResponse<TimeSharingProResponse>> queryTimeSharingPro(
                @Query("market") String market,
                @Query("symbol") String code,
                @Query("greyMarket") int greyMarket,
                @Query("days") String days,
                @Query("level") int level,
                @Query("session") int session,
                @Query("date") Long date
        );

        //逐笔成交
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v3/tick")
        Observable<QuoteHttpResponse<TickResponse>> queryTick(@Query("market") String market,
                                                              @Query("symbol") String code,
                                                              @Query("greyMarket") int greyMarket,
                                                              @Query("start") long start,
                                                              @Query("tradeTime") long tradeTime,
                                                              @Query("count") int count,
                                                              @Query("level") int level,
                                                              @Query("type") int type);

        /**
         * Overload for the same v3 tick path without a greyMarket parameter. The URL then carries
         * no greyMarket key at all, rather than a default value.
         */
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v3/tick")
        Observable<QuoteHttpResponse<TickResponse>> queryTick(@Query("market") String market,
                                                              @Query("symbol") String code,
                                                              @Query("start") long start,
                                                              @Query("tradeTime") long tradeTime,
                                                              @Query("count") int count,
                                                              @Query("level") int level,
                                                              @Query("type") int type);

        /**
         * Tick-pro uses a POST with a TickProRequest body, unlike the GET-based v3 tick calls
         * above.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v3-1/tick")
        Observable<QuoteHttpResponse<TickProResponse>> queryTickPro(@Body TickProRequest request);


        /**
         * Depth chart and depth order book both return DeepBookResponse; only the path and the
         * request class differ.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v1/depthchart")
        Observable<QuoteHttpResponse<DeepBookResponse>> queryDeepChart(@Body DepthChartRequest request);

        /**
         * DeepRequest carries the consolidated flag in addition to market, code and size, which
         * DepthChartRequest does not.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v1/depthorderbook")
        Observable<QuoteHttpResponse<DeepBookResponse>> queryDeepBook(@Body DeepRequest request);

        /**
         * The body is an ExtInfoRequest built from three SecuID values in the order queryExtQuote
         * receives them.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-dataservice-app/api/v2-2/extquote")
        Observable<QuoteHttpResponse<ExtInfoResponse>> queryExtQuote(@Body ExtInfoRequest request);

        //获取实时资金净流入
        @Headers({
                "Content-Type: application/x-www-form-urlencoded",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v2-2/capflow")
        Observable<QuoteHttpResponse<CapNetResponse>> queryCapNet(
                @Query("id") String id,
                @Query("type") String type
        );

        //获取资金流向當日流入流出
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v2-2/mincapflow")
        Observable<QuoteHttpResponse<CapFlowResponse>> queryCapFlow(
                @Query("id") String id,
                @Query("type") String type
        );

        //查询信号权限
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/zt-channel-apiserver/api/v1/check-right")
        Observable<QuoteHttpResponse<SignalRightResponse>> queryHistoryRight(@Body SignalCheckRequest request);

        //查询历史信号
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/zt-channel-apiserver/api/v1/get_history_signal_by_stock")
        Observable<QuoteHttpResponse<HistorySignalResponse>> queryHistorySignal(@Query("stock_id") String stockId,
                                                                                @Query("offset") int offset,
                                                                                @Query("limit") int limit);

        /**
         * 查询灰市列表
         */
        @GET("quotes-dataservice-app/api/v1/greylist")
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<GreyStockListResponse>>queryGreyStockList(@Query("market") String market);

        /**
         * 筹码分布
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/positioncost")
        Observable<QuoteHttpResponse<ChipDistributionResponse>> queryChipDistribution(@Query("id") String id,
                                                                                      @Query("rights") int rights,
                                                                                      @Query("count") int count,
                                                                                      @Query("nextPageRef") long nextPageRef);

        /**
         * 查询行情事件
         */
        @GET("/quotes-userservice/api/v1/events")
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<QuoteEventsResponse>> queryQuoteEvents(
                @Query("market") String market, @Query("symbol") String code, @Query("type") String dataType,
                @Query("beginDate") long startDate, @Query("endDate") long endDate
        );

        /**
         * This is the only endpoint with Domain-Name trade_center. Its body is a plain string map
         * built by queryQuoteTradeOrderEvents, and its response is read as the same
         * QuoteEventsResponse type as the quote events call, which lets the two be merged.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: trade_center"
        })
        @POST("/intel-trade/api/order/query-order-kline/v1")
        Observable<QuoteHttpResponse<QuoteEventsResponse>> queryQuoteTradeOrderEvents(
                @Body Map<String,String> args
        );

        /**
         * Deprecated endpoint that returns KlineOrderResponse, with begin and end dates sent as
         * primitive longs.
         */
        @Deprecated
        @GET("/quotes-userservice/api/v1/klineorder")
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<KlineOrderResponse>> queryKlineOrders(@Query("market") String market,
                                                                           @Query("symbol") String code,
                                                                           @Query("type") String type,
                                                                           @Query("beginDate") long beginDate,
                                                                           @Query("endDate") long endDate);

        /**
         * One code query parameter; the result is StockNotificationResponse.
         */
        @GET("/quotes-basic-service/api/v1/hk/temp-code")
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<StockNotificationResponse>> getStockNotification(@Query("code") String code);


        //查看分布统计日统计
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/statistic")
        Observable<QuoteHttpResponse<DealStaticsResponse>> queryDealStatics(
                @Query("market") String market,
                @Query("symbol") String symbol,
                @Query("greyMarket") int greyMarket,
                @Query("type") int type,
                @Query("bidOrAskType") int bidOrAskType,
                @Query("marketTimeType") int marketTimeType,
                @Query("tradeDay") Long tradeDay,
                @Query("sortType") int sortType,
                @Query("sortMode") int sortMode
        );

        /**
         * Overload of the statistic GET without greyMarket. tradeDay is a boxed Long and is
         * omitted when null.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/statistic")
        Observable<QuoteHttpResponse<DealStaticsResponse>> queryDealStatics(
                @Query("market") String market,
                @Query("symbol") String symbol,
                @Query("type") int type,
                @Query("bidOrAskType") int bidOrAskType,
                @Query("marketTimeType") int marketTimeType,
                @Query("tradeDay") Long tradeDay,
                @Query("sortType") int sortType,
                @Query("sortMode") int sortMode
        );

        /**
         * Same parameters as the greyMarket statistic call, but it targets statisticexchange and
         * returns DealStaticsExchangeResponse.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/statisticexchange")
        Observable<QuoteHttpResponse<DealStaticsExchangeResponse>> queryDealStaticsExchange(
                @Query("market") String market,
                @Query("symbol") String symbol,
                @Query("greyMarket") int greyMarket,
                @Query("type") int type,
                @Query("bidOrAskType") int bidOrAskType,
                @Query("marketTimeType") int marketTimeType,
                @Query("tradeDay") Long tradeDay,
                @Query("sortType") int sortType,
                @Query("sortMode") int sortMode
        );

        //排行榜
        @POST("/quotes-dataservice-app/api/v2-2/rank")
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        Observable<QuoteHttpResponse<MultipleRankResponse>> queryMultiRankDatas(@Body MultipleRankRequest request);

        //获取期权链
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/optionchain")
        Observable<QuoteHttpResponse<OptionChainResponse>> queryOptionChain(@Query("market") String  market,
                                                                            @Query("code") String code,
                                                                            @Query("maturityDate") long maturityDate,
                                                                            @Query("nextPageBegin") double nextPageBegin,
                                                                            @Query("count") int count,
                                                                            @Query("direction") int direction,
                                                                            @Query("maturityPeriodType") int maturityPeriodType
        );

        //获取正股的期权交割日期
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/optiondate")
        Observable<QuoteHttpResponse<OptionDateResponse>> queryOptionDate(
                @Query("market") String market,
                @Query("code") String code
        );
        //获取期权统计
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @GET("/quotes-dataservice-app/api/v1/optionaggregate")
        Observable<QuoteHttpResponse<OptionStatisticsResponse>> queryOptionStatistic(
                @Query("market") String market,
                @Query("code") String code
        );


        /**
         * The crypto rank call returns CryptosRealtimeResponse, the same type as the crypto
         * realtime endpoint, so both can be handled with one response model.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-bt-qtservice/api/v1/rank")
        Observable<QuoteHttpResponse<CryptosRealtimeResponse>> queryCryptosRank(@Body CryptosRankRequest request);

        /**
         * Single-instrument crypto K-line posted as a JSON body. The plain-argument overload below
         * reaches it only through QuoteRequestFactory.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-bt-qtservice/api/v1/kline")
        Observable<QuoteHttpResponse<CryptosKLineResponse>> queryCryptosKLine(@Body CryptosKLineRequest request);

        /**
         * Batch crypto K-line. The request class is CryptosMultiKLineRequest and the response is
         * CryptosMultiKLineResponse.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-bt-qtservice/api/v1/batchkline")
        Observable<QuoteHttpResponse<CryptosMultiKLineResponse>> queryCryptosMultiKLine(@Body CryptosMultiKLineRequest request);

        /**
         * Crypto realtime posted as a body. The raw queryCryptosRealtimes(Collection) overload
         * builds its request through QuoteRequestFactory instead.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-bt-qtservice/api/v1/realtime")
        Observable<QuoteHttpResponse<CryptosRealtimeResponse>> queryCryptosRealtimes(@Body CryptosRealtimeRequest request);

        /**
         * The method is named time sharing, but it posts to batchtimeseries and returns the
         * multi-series CryptosMultiTSResponse.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-bt-qtservice/api/v1/batchtimeseries")
        Observable<QuoteHttpResponse<CryptosMultiTSResponse>> queryCryptosTimeSharing(@Body CryptosTimeSharingRequest request);

        /**
         * Crypto tick with a CryptosTickRequest body. It pairs with the plain-argument
         * queryCryptosTick that goes through QuoteRequestFactory.
         */
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/quotes-bt-qtservice/api/v1/tick")
        Observable<QuoteHttpResponse<CryptosTickResponse>> queryCryptosTick(@Body CryptosTickRequest request);
    }

    /**
     * Like queryStaticDays, resetQuoteAuth and the three option queries, this wraps the service
     * Observable in the inherited observe helper. Most other methods return the service Observable
     * as it is.
     */
    @Override
    public Observable<QuoteHttpResponse<StockNotificationResponse>> getStockNotification(String code) {
        return observe(mBaseServices.getStockNotification(code));
    }

    @Override
    public Observable<QuoteHttpResponse<StockStatusResponse>> queryStatusData(Collection<SecuID> ids, 
                                                                              int simplified) {
        // Wraps the ids and the simplified flag in a StatusRequest body. The collection is handed
        // to the request constructor as it is.
        return mBaseServices.queryStatusData(new StatusRequest(ids,simplified));
    }

    @Override
    public Observable<QuoteHttpResponse<RealtimeResponse>> queryRealtimes(Collection<StockID> ids,
                                                                          String type, int level) {
        // Builds the realtime body from ids, type and level, then returns the service call without
        // passing it through observe.
        return mBaseServices.queryRealtimes(new RealtimeRequest(ids, type, level));
    }

    @Override
    public Observable<QuoteHttpResponse<MultipleTimeSharingResponse>> queryMultipleTimeSharing(Collection<StockID> ids,
                                                                                               String days, int level) {
        // The days string and the level go into MultipleTimeSharingRequest together with the ids
        // for one batch POST.
        return mBaseServices.queryMultipleTimeSharing(new MultipleTimeSharingRequest(ids,days,level));
    }

    /**
     * K-line query keyed by SecuID. The string arguments fill start, direction and count in that
     * order.
     */
    @Override
    public Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(SecuID secuID, String type, String start,
                                                                        String direction, String size, int level) {
        // greyMarket is fixed at 1 for every SecuID call, whatever the id; the StockID overload
        // further down reads it from the id instead.
        return mBaseServices.queryKLineDatas(secuID.getMarket(), secuID.getCode(), 1, type, start, direction, size, level);
    }

    @Override
    public Observable<QuoteHttpResponse<USKLineResponse>> queryUSKLineDatas(String code, String type, String direction,
                                                                            int level) {
        // The code argument is sent as the hkkline "id" query parameter. type, direction and level
        // pass through unchanged.
        return mBaseServices.queryUSKLine(code, type, direction, level);
    }

    @Override
    public Observable<QuoteHttpResponse<USTimeSharingResponse>> queryUSTimeSharing(String code, int greyMarket, int level) {
        // The greyMarket argument fills the service's "type" query parameter, and level fills
        // "level".
        return mBaseServices.queryUSTimeSharing(code, greyMarket, level);
    }

    /**
     * Translates the market filter, then forwards every other search argument in order to the v4-2
     * search endpoint.
     */
    @Override
    public Observable<QuoteHttpResponse<StocksResponse>> searchStocks(String name, int from, int size,
                                                                     String mkts, String excludeMkts, String type1,
                                                                     String type2, String type3, int margin,
                                                                     String excludetype1, String excludetype2,
                                                                     String excludetype3, int excludeNotSHSC) {
        // String.replace swaps every "hs" substring, so "hs,us" becomes "sh,sz,us". mkts must not
        // be null, or replace throws before any request is built.
        String markets = mkts.replace("hs","sh,sz");
        // excludeNotSHSC is autoboxed from int to the service's Integer, so the parameter always
        // appears in the query.
        return mBaseServices.searchStocks(name,from,size,markets,excludeMkts,type1, type2, type3, margin, excludetype1, excludetype2,
                excludetype3, excludeNotSHSC);
    }

    @Override
    public Observable<QuoteHttpResponse<StocksResponse>> searchStocksTopV1() {
        // Forwards straight to the marketing-path top list and returns the service Observable as
        // it is.
        return mBaseServices.searchStocksTopV1();
    }

    @Override
    @Deprecated
    public Observable<QuoteHttpResponse<StocksResponse>> searchStocksTopV2_2() {
        // Deprecated wrapper for the v2-2 top list.
        return mBaseServices.searchStocksTopV2_2();
    }

    @Override
    public Observable<QuoteHttpResponse<StocksResponse>> searchStocksTop() {
        // Forwards to the v2-3 top list, whose service method has no parameters.
        return mBaseServices.searchStocksTop();
    }

    @Override
    public Observable queryCryptosRealtimes(Collection ids) {
        // Passes this loader and the raw id collection to QuoteRequestFactory. The return type is
        // a raw Observable, so callers get no compile-time element type.
        return QuoteRequestFactory.queryCryptosRealtimes(this, ids);
    }

    @Override
    public Observable<QuoteHttpResponse<CryptosKLineResponse>> queryCryptosKLine(CryptosKLineRequest request) {
        // Request-taking form of the crypto K-line call; it forwards the given body unchanged.
        return mBaseServices.queryCryptosKLine(request);
    }

    @Override
    public Observable queryCryptosMultiKLine(Collection ids, int type, long size, int timeframe) {
        // Plain-argument batch K-line call. The arguments go to QuoteRequestFactory together with
        // this loader, and the result is again a raw Observable.
        return QuoteRequestFactory.queryCryptosMultiKLine(this, ids, type, size, timeframe);
    }

    @Override
    public Observable<QuoteHttpResponse<CryptosMultiKLineResponse>> queryCryptosMultiKLine(CryptosMultiKLineRequest request) {
        // Posts the ready-made batch K-line request straight to the service.
        return mBaseServices.queryCryptosMultiKLine(request);
    }

    @Override
    public Observable<QuoteHttpResponse<CryptosRealtimeResponse>> queryCryptosRank(CryptosRankRequest request) {
        // Rank results are typed as CryptosRealtimeResponse, matching the service declaration.
        return mBaseServices.queryCryptosRank(request);
    }

    @Override
    public Observable<QuoteHttpResponse<CryptosRealtimeResponse>> queryCryptosRealtimes(CryptosRealtimeRequest request) {
        // Posts the ready-made crypto realtime request without observe.
        return mBaseServices.queryCryptosRealtimes(request);
    }

    @Override
    public Observable<QuoteHttpResponse<CryptosMultiTSResponse>> queryCryptosTimeSharing(CryptosTimeSharingRequest request) {
        // Forwards to the batchtimeseries endpoint.
        return mBaseServices.queryCryptosTimeSharing(request);
    }

    @Override
    public Observable queryCryptosKLine(String code, String instId, int type, long size, int timeframe) {
        // Passes code, instId, type, size and timeframe to QuoteRequestFactory along with this
        // loader, so the factory decides how the request body is built.
        return QuoteRequestFactory.queryCryptosKLine(this, code, instId, type, size, timeframe);
    }

    @Override
    public Observable queryCryptosTick(String code, String instId, long count, int size) {
        // Same pattern as the K-line overload: the plain arguments go to QuoteRequestFactory with
        // this loader.
        return QuoteRequestFactory.queryCryptosTick(this, code, instId, count, size);
    }

    @Override
    public Observable<QuoteHttpResponse<CryptosTickResponse>> queryCryptosTick(CryptosTickRequest request) {
        // Posts the ready-made crypto tick request directly.
        return mBaseServices.queryCryptosTick(request);
    }

    @Override
    public Observable queryTickPro(String code, String id, TickProRequest.PageContextBean pageContext, int count, int direction, int type) {
        // Paging context, count, direction and type go to QuoteRequestFactory with this loader;
        // the typed overload below posts a ready TickProRequest.
        return QuoteRequestFactory.queryTickPro(this, code, id, pageContext, count, direction, type);
    }

    @Override
    public Observable<QuoteHttpResponse<TickProResponse>> queryTickPro(TickProRequest request) {
        // Sends the caller's TickProRequest unchanged to the v3-1 tick endpoint.
        return mBaseServices.queryTickPro(request);
    }

    @Override
    public Observable<QuoteHttpResponse<DeepBookResponse>> sendDeepBookStream(SecuID id, int qssSize, boolean isConsolidated) {
        // Issues a single POST to depthorderbook built from the id's market and code, the size and
        // the consolidated flag.
        return mBaseServices.queryDeepBook(new DeepRequest(id.getMarket(), id.getCode(), qssSize, isConsolidated));
    }

    @Override
    public Observable<QuoteHttpResponse<DeepBookResponse>> sendDepthChartStream(SecuID id, int qssSize) {
        // Same as the order-book call but without the consolidated flag, posting to depthchart.
        return mBaseServices.queryDeepChart(new DepthChartRequest(id.getMarket(), id.getCode(), qssSize));
    }

    @Override
    public Observable<QuoteHttpResponse<ExtInfoResponse>> queryExtQuote(SecuID secuID, SecuID stock, SecuID secuID2) {
        // The three SecuID arguments go into ExtInfoRequest in the order received; swapping them
        // changes the body sent.
        return mBaseServices.queryExtQuote(new ExtInfoRequest(secuID, stock, secuID2));
    }

    @Override
    public Observable<QuoteHttpResponse<CapNetResponse>> queryCapNet(String id, String type) {
        // id and type are passed as query strings to the capflow GET.
        return mBaseServices.queryCapNet(id, type);
    }

    @Override
    public Observable<QuoteHttpResponse<CapFlowResponse>> queryCapFlow(String id, String type) {
        // Same two query parameters as queryCapNet, but sent to mincapflow, which returns
        // CapFlowResponse.
        return mBaseServices.queryCapFlow(id, type);
    }

    /**
     * Unlike the SecuID K-line path, market, symbol and grey-market flag all come from the StockID
     * itself.
     */
    @Override
    public Observable<QuoteHttpResponse<TimeSharingResponse>> queryTimeSharing(StockID stockID, String days, int qssSize, int greyMarket, Long tradeDay) {
        // The int arguments fill the service's "level" and "type" parameters in that order. A null
        // tradeDay makes Retrofit omit the date parameter, so no date is sent.
        return mBaseServices.queryTimeSharing(stockID.getMarket(), stockID.getSymbol(), stockID.getGreyMarket(), days,qssSize, greyMarket, tradeDay);
    }

    @Override
    public Observable<QuoteHttpResponse<TimeSharingProResponse>> queryTimeSharingPro(StockID stockID, String days, int qssSize, int greyMarket, Long tradeDay) {
        // Mirrors queryTimeSharing, but the second int fills the "session" parameter of the v3-1
        // endpoint.
        return mBaseServices.queryTimeSharingPro(stockID.getMarket(), stockID.getSymbol(), stockID.getGreyMarket(), days, qssSize, greyMarket, tradeDay);
    }

    @Override
    public Observable<QuoteHttpResponse<TickResponse>> queryTick(SecuID stockID, long start, long count, int direction, int level, int type) {
        // The SecuID form uses the service overload without a greyMarket parameter, so the query
        // has no greyMarket key. The long count is passed where the service expects a long.
        return mBaseServices.queryTick(stockID.getMarket(), stockID.getCode(), start, count, direction, level, type);
    }

    @Override
    public Observable<QuoteHttpResponse<KLineResponse>> queryKLineDatas(StockID stockID, String type, String start,
                                                                        String size, String direction, int level) {
        // Takes symbol and grey-market flag from the StockID, so a non-grey StockID can send a
        // value other than the fixed 1 used by the SecuID overload.
        return mBaseServices.queryKLineDatas(stockID.getMarket(), stockID.getSymbol(), stockID.getGreyMarket(), type, start, size, direction, level);
    }

    @Override
    public Observable<QuoteHttpResponse<TickResponse>> queryTick(StockID stockID, long start, long count, int direction, int level, int type) {
        // Uses the service overload that includes greyMarket, read from StockID.getGreyMarket.
        return mBaseServices.queryTick(stockID.getMarket(), stockID.getSymbol(), stockID.getGreyMarket(), start, count, direction, level,type);
    }

    @Override
    public Observable<QuoteHttpResponse<StaticDaysResponse>> queryStaticDays(String market) {
        // Static trading days are fetched through observe, like the option queries.
        return observe(mBaseServices.queryStaticDays(market));
    }

    @Override
    public Observable<QuoteHttpResponse<DividendValidResponse>> queryDividendValid(String code) {
        return Observable.never();
    }

    @Override
    public Observable<QuoteHttpResponse<StockResponse>> queryStocks(String market, String code) {
        // Uses the two-argument RealtimeRequest constructor and posts it to the info endpoint, not
        // to the detail endpoint used by queryRealtimes.
        return mBaseServices.queryStocks(new RealtimeRequest(market,code));
    }

    @Override
    public Observable<QuoteHttpResponse<Object>> resetQuoteAuth() {
        // The reset call has no arguments and goes through observe.
        return observe(mBaseServices.resetQuoteAuth());
    }

    /**
     * 查询交易订单事件
     */
    private Observable<QuoteHttpResponse<QuoteEventsResponse>> queryQuoteTradeOrderEvents(KlineOrderRequest request) {
        // Builds a string-only body for the trade-center endpoint. Every value is converted to a
        // String, because the body type is Map<String,String>.
        Map<String,String> args = new HashMap<>();
        // The market is converted through Utils.convertMarketToServer here, while queryQuoteEvents
        // passes request.getMarket() to the quote endpoint unconverted.
        args.put("market", Utils.convertMarketToServer(request.getMarket()));
        args.put("symbol", request.getCode());
        // String.valueOf renders the dates as decimal strings of the request's start and end
        // values.
        args.put("beginDate",String.valueOf(request.getStartDate()));
        args.put("endDate",String.valueOf(request.getEndDate()));

        // Only "timeline1Day" and "kline1Day" set a type entry, as "0" and "1". Any other type, or
        // null, leaves the map without a "type" key.
        String type = request.getType();
        if ("timeline1Day".equals(type)) {
            args.put("type","0");
        }
        if("kline1Day".equals(type)){
            args.put("type","1");
        }
        // The map is posted as JSON under the trade_center domain header.
        return mBaseServices.queryQuoteTradeOrderEvents(args);
    }

    /**
     * Runs the quote-event call, the trade-order call or both, as chosen by the flags, and folds
     * their responses into one stream.
     */
    @Override
    public Observable<QuoteHttpResponse<QuoteEventsResponse>> queryQuoteEvents(KlineOrderRequest request, boolean isQueryQuoteEvent, boolean isQueryTradeEvent) {
        // onErrorReturn turns a failure into a response with code -1 and null data. A failing
        // source therefore emits a failed response instead of ending the merged stream with an
        // error, and the other source can still contribute.
        Observable<QuoteHttpResponse<QuoteEventsResponse>> quoteEventResponse = mBaseServices.queryQuoteEvents(request.getMarket(), request.getCode(), request.getType(), request.getStartDate(), request.getEndDate())
                .onErrorReturn(err-> new QuoteHttpResponse<>(-1,"",null));
        // The trade-order Observable and its argument map are built here whatever
        // isQueryTradeEvent says; only adding it to the list below decides whether it is
        // subscribed.
        Observable<QuoteHttpResponse<QuoteEventsResponse>> tradeEventResponse =  queryQuoteTradeOrderEvents(request).onErrorReturn(err->new QuoteHttpResponse<>(-1,"",null));
        // Capacity 2 matches the at most two sources. If both flags are false the list stays
        // empty, merge emits nothing and completes, and scan therefore emits nothing.
        List<Observable<QuoteHttpResponse<QuoteEventsResponse>>> quoteEvents = new ArrayList<>(2);

        if(isQueryQuoteEvent){
            quoteEvents.add(quoteEventResponse);
        }

        if(isQueryTradeEvent){
            quoteEvents.add(tradeEventResponse);
        }

        // 合并两路事件，都成功时把交易事件追加到行情事件里
        return Observable.merge(quoteEvents).scan((first, second) -> {
            // scan emits the first response to arrive unchanged, then the combination once the
            // second one arrives. The merge keeps arrival order, not source order, so first
            // is whichever response came first and may be the trade one. With a single source
            // there is exactly one emission and no combining.
            if(first.isSuccess() && second.isSuccess()){
                // With 3 beans in first and 2 in second, first's list grows to 5 in place and
                // first is returned. Both responses must carry non-null data and lists for this
                // line not to throw.
                first.getData().getListBeans().addAll(second.getData().getListBeans());
                return first;
            }else if (first.isSuccess()){
                // Only first succeeded, so the failed second, for example a -1 response from
                // onErrorReturn, is dropped.
                return first;
            }else if(second.isSuccess()){
                // Only the later arrival succeeded, so its data replaces the earlier failure.
                return second;
            }else{
                // Both failed; the earlier-arriving failure is emitted, carrying its own code.
                return first;
            }
        });
    }

    @Override
    public Observable<QuoteHttpResponse<QuoteEventsResponseV2>> queryQuoteEventsV2(KlineOrderRequestV2 request) {
        return Observable.never();
    }

    @Override
    @Deprecated
    public Observable<QuoteHttpResponse<KlineOrderResponse>> queryKlineOrders(KlineOrderRequest request) {
        // Deprecated path: the request's market, code, type and dates go straight into query
        // parameters with no market conversion.
        return mBaseServices.queryKlineOrders(request.getMarket(), request.getCode(), request.getType(), request.getStartDate(), request.getEndDate());
    }

    @Override
    public Observable<QuoteHttpResponse<HistorySignalResponse>> queryHistorySignal(String code, int page,
                                                                                   int size) {
        // The page argument is sent as the "offset" query parameter and size as "limit", with no
        // conversion between page number and offset.
        return mBaseServices.queryHistorySignal(code,page,size);
    }

    @Override
    public Observable<QuoteHttpResponse<SignalRightResponse>> querySignalRight(SignalCheckRequest request) {
        // querySignalRight is served by the service method named queryHistoryRight, which posts to
        // the check-right endpoint.
        return mBaseServices.queryHistoryRight(request);
    }

    @Override
    public Observable<QuoteHttpResponse<GreyStockListResponse>> queryGreyStockList(String market) {
        // Forwards the market to the greylist GET.
        return mBaseServices.queryGreyStockList(market);
    }

    @Override
    public Observable<QuoteHttpResponse<ChipDistributionResponse>> queryChipDistribution(String code, int type,
                                                                                         int size, long nextPage) {
        // type is sent as "rights", size as "count" and nextPage as "nextPageRef".
        return mBaseServices.queryChipDistribution(code, type, size,nextPage);
    }

    @Override
    public Observable<QuoteHttpResponse<OptionStatisticsResponse>> queryOptionStatistic(String market, String code) {
        // Option statistics go through observe, like the other option calls.
        return observe(mBaseServices.queryOptionStatistic(market, code));
    }

    @Override
    public Observable<QuoteHttpResponse<OptionDateResponse>> queryOptionDate(String market, String code) {
        // Expiry dates for the given market and code, also through observe.
        return observe(mBaseServices.queryOptionDate(market, code));
    }

    @Override
    public Observable<QuoteHttpResponse<OptionChainResponse>> queryOptionChain(String market, String code,
                                                                               long curDate, double nextPageBegin,
                                                                               int count, int direction,
                                                                               int maturityPeriodType) {
        // curDate is sent as "maturityDate"; nextPageBegin, count, direction and
        // maturityPeriodType keep their order.
        return observe(mBaseServices.queryOptionChain(market, code, curDate, nextPageBegin, count, direction,
                maturityPeriodType));
    }

    @Override
    public Observable<QuoteHttpResponse<MultipleRankResponse>> queryMultiRankStockDatas(MultipleRankRequest request) {
        // Forwards the rank request body unchanged to the v2-2 rank POST.
        return mBaseServices.queryMultiRankDatas(request);
    }

    @Override
    public Observable<QuoteHttpResponse<DealStaticsResponse>> queryDealStatics(String market, String symbol, int type, int bidOrAskType, int marketTimeType, Long tradeDay, int sortType, int sortMode) {
        // Eight-argument form: it picks the service overload without greyMarket, and a null
        // tradeDay drops that parameter.
        return mBaseServices.queryDealStatics(market, symbol, type, bidOrAskType, marketTimeType, tradeDay, sortType, sortMode);
    }

    @Override
    public Observable<QuoteHttpResponse<DealStaticsResponse>> queryDealStatics(String market, String symbol, int greyMarket, int type, int bidOrAskType, int marketTimeType, Long tradeDay, int sortType, int sortMode) {
        // Nine-argument form with greyMarket; apart from that extra query key it targets the same
        // statistic endpoint.
        return mBaseServices.queryDealStatics(market, symbol,greyMarket,type, bidOrAskType, marketTimeType, tradeDay, sortType, sortMode);
    }

    @Override
    public Observable<QuoteHttpResponse<DealStaticsExchangeResponse>> queryDealStaticsExchange(String market, String symbol, int greyMarket, int type, int bidOrAskType, int marketTimeType, Long tradeDay, int sortType, int sortMode) {
        // Same arguments as the greyMarket statistic call, routed to statisticexchange.
        return mBaseServices.queryDealStaticsExchange(market,symbol,greyMarket,type,bidOrAskType,marketTimeType,tradeDay,sortType,sortMode);
    }

    @Override
    public Observable<QuoteHttpResponse<TimeSharingFxResponse>> queryFxTimeSharing(String market, String code, String days) {
        return null;
    }

    @Override
    public Observable<QuoteHttpResponse<HotCurrencyResponse>> queryHotCurrency() {
        return null;
    }

    @Override
    public Observable<QuoteHttpResponse<MultipleTimeSharingResponse>> queryMultipleFxTimeSharing(Collection<StockID> ids, String days) {
        return null;
    }

    @Override
    public Observable<QuoteHttpResponse<MultipleRankResponse>> queryFxMultiRankStockDatas(MultipleRankRequest request) {
        return null;
    }

    @Override
    public Observable<QuoteHttpResponse<RealtimeResponse>> queryFXRealtimes(Collection<StockID> ids) {
        return null;
    }

    @Override
    public Observable<QuoteHttpResponse<KLineResponse>> queryFxKLineDatas(String market, String code, int type, int size, long timeframe) {
        return null;
    }
}
