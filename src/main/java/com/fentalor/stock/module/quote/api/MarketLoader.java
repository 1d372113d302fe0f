/*
 * Wraps each market-page endpoint of the quote service in a public method. Each method builds the
 * Retrofit call on the inherited mBaseServices and hands the Observable to the inherited observe.
 * Most methods pass their arguments on unchanged. A few fix one value themselves: the hot ETF
 * market, the in and out flow directions, and the net inflow line type. GET endpoints take
 * everything as query parameters, while the trade day, ranking and capital flow kline endpoints
 * POST a request object as a JSON body. The loader declares no fields of its own, so any paging
 * cursor or sort choice is kept by the caller.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest;
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest;
import com.fentalor.stock.module.quote.api.request.RankByTurnOverRequest;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.request.UpperLimitWarnRequest;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse;
import com.fentalor.stock.module.quote.api.response.RankByTurnOverResponse;
import com.fentalor.stock.module.quote.api.response.ScmCapitalFlowsResponse;
import com.fentalor.stock.module.quote.api.response.TradeDayResponse;
import com.fentalor.stock.module.quote.api.response.UpperLimitWarnResponse;
import com.fentalor.stock.module.quote.api.response.WarrantAmount;
import com.fentalor.stock.module.quote.api.response.WarrantCapflow;
import com.fentalor.stock.module.quote.api.response.WarrantInflowRank;
import com.fentalor.stock.module.quote.api.response.WarrantInflowTimeLine;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The market pages' calls on the quote information centre: Stock Connect quotas, hot ETF sectors,
 * derivative and capital flow rankings.
 */
public class MarketLoader extends BaseLoader<MarketLoader.MarketService> {

    /** Stock Connect quotas of a direction (type "2": southbound and northbound of the CN page). */
    public Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(String type) {
        // The type string becomes the type query parameter of scm-finance-info without any checks;
        // a null type is left off the URL, because Retrofit skips null query values.
        return observe(mBaseServices.queryScmFinanceInfo(type));
    }

    /** The US market's hot ETF sectors. */
    public Observable<BaseResponse<HotETFResponse>> getHotETF() {
        // The market is fixed to "us" here, so asking for another market's hot ETFs needs another
        // method or a parameter; the service method itself accepts any market.
        return observe(mBaseServices.getHotETF("us"));
    }

    /** Outstanding CBBCs of an underlying by call level. */
    public Observable<BaseResponse<PearBullOutstandingResponse>> queryCBBCTop(String market, String symbol, int type) {
        // type goes out as a decimal query value next to market and symbol, e.g. type 2 becomes
        // type=2.
        return observe(mBaseServices.queryCBBCTop(market, symbol, type));
    }

    /** Issuers' latest reports of a derivative type ("warrant", "cbbc"), a page of count from from. */
    public Observable<BaseResponse<FinancialReportResponse>> queryFinanceTop(String derivativeType, int from, int count) {
        // from and count are passed as they are; no bound or sign check happens here, so a zero or
        // negative page size reaches the server unchanged.
        return observe(mBaseServices.queryFinanceTop(derivativeType, from, count));
    }

    /**
     * Top capital inflow of a derivative type: calls the shared capflow-top endpoint with flow
     * fixed to "in" and reads the reply as FundFlowInResponse.
     */
    public Observable<BaseResponse<FundFlowInResponse>> queryCapFlowInTop(String derivativeType) {
        return observe(mBaseServices.queryCapFlowInTop(derivativeType, "in"));
    }

    /**
     * Top capital outflow: the same capflow-top endpoint as queryCapFlowInTop, but with flow "out"
     * and a FundFlowOutResponse reply, so the two differ only in that flag and in the type the
     * body is read into.
     */
    public Observable<BaseResponse<FundFlowOutResponse>> queryCapFlowOutTop(String derivativeType) {
        return observe(mBaseServices.queryCapFlowOutTop(derivativeType, "out"));
    }

    /** A page of the capital flow list of a flow type; nextPageRef 0 is the first page. */
    public Observable<BaseResponse<FundFlowResponse>> queryCapFlowList(String derivativeType, String flowType, int nextPageRef, int pageSize) {
        // pageSize goes out under the name count, and nextPageRef is sent as given, so the paging
        // position lives with the caller, not in this loader.
        return observe(mBaseServices.queryCapFlowList(derivativeType, flowType, nextPageRef, pageSize));
    }

    /**
     * Bull and bear signals of a type, newest first, from the (seqNum, unixTime) cursor (0, 0 for
     * the first page); a stockId limits them to one stock.
     */
    public Observable<BaseResponse<PbSignalResponse>> queryPbSignalList(String type, long seqNum, long unixTime, int pageSize, String stockId) {
        // Retrofit drops a null stockId from the query, which gives the unfiltered list; seqNum,
        // unixTime and pageSize are primitives and are always sent, pageSize under the name count.
        return observe(mBaseServices.queryPbSignalList(type, seqNum, unixTime, pageSize, stockId));
    }

    /** An underlying's quote with its derivatives that rise and fall most. */
    public Observable<BaseResponse<AssetWarrantResponse>> queryAssetTop(String derivativeType, String market, String symbol) {
        // The arguments map one to one onto the type, market and symbol query parameters of
        // asset-top.
        return observe(mBaseServices.queryAssetTop(derivativeType, market, symbol));
    }

    /** Underlyings with derivatives of the type, sorted by column sortType (direction 0 ascending). */
    public Observable<BaseResponse<AssetListResponse>> queryAssetList(String derivativeType, int sortType, int direction) {
        // direction is sent under the name sortDirection, e.g. sortType 3 with direction 0 gives
        // sortType=3&sortDirection=0.
        return observe(mBaseServices.queryAssetList(derivativeType, sortType, direction));
    }

    /**
     * Trading days: the request object is posted whole as the JSON body of trade-day; this loader
     * adds nothing to it.
     */
    public Observable<BaseResponse<TradeDayResponse>> queryTradeDay(TradeDayRequest request) {
        return observe(mBaseServices.queryTradeDay(request));
    }

    /** Stock Connect capital flow ranking. */
    public Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(RankByCapitolFlowsRequest request) {
        // The request goes out whole as the JSON body of scm-rank-flows; no field is filled in
        // here.
        return observe(mBaseServices.queryRankByFlows(request));
    }

    /** Stock Connect turnover ranking. */
    public Observable<BaseResponse<RankByTurnOverResponse>> queryRankByTurnOver(RankByTurnOverRequest request) {
        return observe(mBaseServices.queryRankByTurnOver(request));
    }

    /** Stocks near the Stock Connect holding limit. */
    public Observable<BaseResponse<UpperLimitWarnResponse>> queryRankByUpperLimit(UpperLimitWarnRequest request) {
        return observe(mBaseServices.queryRankByUpperLimit(request));
    }

    /** Today's Stock Connect capital flow, northbound or (north false) southbound. */
    public Observable<BaseResponse<ScmCapitalFlowsResponse>> queryScmCapitalFlow(boolean north) {
        // The boolean is written into the north query parameter as the text true or false.
        return observe(mBaseServices.queryScmCapitalFlow(north));
    }

    /**
     * Capital flow kline data: the request is posted as the JSON body of capital-flow-kline, and
     * the parsed BaseResponse stream is returned.
     */
    public Observable<BaseResponse<CapitalFlowKlineResponse>> queryCapitalFlowKline(CapitalFlowKlineRequest request) {
        return observe(mBaseServices.queryCapitalFlowKline(request));
    }

    /**
     * Underlyings ranked by derivative net inflow: sorted by column sortType in direction (1
     * descending), a page of count from start; type 1 is the HK market.
     */
    public Observable<BaseResponse<WarrantInflowRank>> queryNetInflowRank(int direction, int type, int sortType, int start, int count) {
        // The arguments go out in the same order the service declares them, and all five are ints,
        // so a swapped pair still compiles; e.g. (1, 1, 2, 0, 20) sends direction=1, type=1,
        // sortType=2, start=0, count=20.
        return observe(mBaseServices.queryNetInflowRank(direction, type, sortType, start, count));
    }

    /** Today's time line of the HK market's derivative net inflow (type 1). */
    public Observable<BaseResponse<WarrantInflowTimeLine>> queryNetInflowLine() {
        // type is fixed at 1, so this method only ever asks for the HK line, even though the
        // service method accepts any type.
        return observe(mBaseServices.queryNetInflowLine(1));
    }

    /** The market's turnover today and its warrant and CBBC part. */
    public Observable<BaseResponse<WarrantAmount>> queryWarrantAmount(String market) {
        // market is passed on untouched, as is queryWarrantCapflow's; a null market is dropped
        // from the query by Retrofit.
        return observe(mBaseServices.queryWarrantAmount(market));
    }

    /** The market's derivative net inflow today per kind. */
    public Observable<BaseResponse<WarrantCapflow>> queryWarrantCapflow(String market) {
        return observe(mBaseServices.queryWarrantCapflow(market));
    }

    /**
     * The Retrofit interface behind the loader has no access modifier, so only this package sees
     * it. Its Observable return types need an RxJava 3 call adapter on the Retrofit instance that
     * creates it.
     */
    interface MarketService {
        /**
         * Every endpoint sends the header Domain-Name: quote_info_center, and every path starts
         * with a slash, which Retrofit resolves against the root of the base URL's host, dropping
         * any path the base URL has.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-dataservice-app/api/v1/scm-finance-info")
        Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(@Query("type") String type);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-dataservice-app/api/v1/hot-etf")
        Observable<BaseResponse<HotETFResponse>> getHotETF(@Query("market") String market);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/cbbc-outstanding")
        Observable<BaseResponse<PearBullOutstandingResponse>> queryCBBCTop(@Query("market") String market, @Query("symbol") String symbol, @Query("type") int type);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/finance-top")
        Observable<BaseResponse<FinancialReportResponse>> queryFinanceTop(@Query("type") String type, @Query("from") int from, @Query("count") int count);

        /**
         * Same path as the next method; only the flow value and the declared reply type differ.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/capflow-top")
        Observable<BaseResponse<FundFlowInResponse>> queryCapFlowInTop(@Query("type") String type, @Query("flow") String flow);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/capflow-top")
        Observable<BaseResponse<FundFlowOutResponse>> queryCapFlowOutTop(@Query("type") String type, @Query("flow") String flow);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/capflow-list")
        Observable<BaseResponse<FundFlowResponse>> queryCapFlowList(@Query("type") String type, @Query("flow") String flow, @Query("nextPageRef") int nextPageRef, @Query("count") int count);

        /**
         * A null query value, here possible only for type and stockId, is left out of the URL,
         * while the long and int values always appear.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/pb-signal")
        Observable<BaseResponse<PbSignalResponse>> queryPbSignalList(@Query("type") String type, @Query("seqNum") long seqNum, @Query("unixTime") long unixTime, @Query("count") int count, @Query("stockId") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/asset-top")
        Observable<BaseResponse<AssetWarrantResponse>> queryAssetTop(@Query("type") String type, @Query("market") String market, @Query("symbol") String symbol);

        /**
         * The Java parameter direction is sent under the query name sortDirection.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/asset-list")
        Observable<BaseResponse<AssetListResponse>> queryAssetList(@Query("type") String type, @Query("sortType") int sortType, @Query("sortDirection") int direction);
    

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-dataservice-app/api/v1/trade-day")
        Observable<BaseResponse<TradeDayResponse>> queryTradeDay(@Body TradeDayRequest request);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-dataservice-app/api/v1/scm-rank-flows")
        Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(@Body RankByCapitolFlowsRequest request);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-dataservice-app/api/v1/scm-rank-turnover")
        Observable<BaseResponse<RankByTurnOverResponse>> queryRankByTurnOver(@Body RankByTurnOverRequest request);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-dataservice-app/api/v1/scm-upper-limit")
        Observable<BaseResponse<UpperLimitWarnResponse>> queryRankByUpperLimit(@Body UpperLimitWarnRequest request);

        /**
         * A boolean query value is written as true or false.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-dataservice-app/api/v1/scm-capital-flow")
        Observable<BaseResponse<ScmCapitalFlowsResponse>> queryScmCapitalFlow(@Query("north") boolean north);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-dataservice-app/api/v1/capital-flow-kline")
        Observable<BaseResponse<CapitalFlowKlineResponse>> queryCapitalFlowKline(@Body CapitalFlowKlineRequest request);

        /**
         * Five int query parameters in a fixed order; the loader's queryNetInflowRank passes them
         * in this same order.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/net-inflow-rank")
        Observable<BaseResponse<WarrantInflowRank>> queryNetInflowRank(@Query("direction") int direction, @Query("type") int type, @Query("sortType") int sortType, @Query("start") int start, @Query("count") int count);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/net-inflow-line")
        Observable<BaseResponse<WarrantInflowTimeLine>> queryNetInflowLine(@Query("type") int type);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/warrant-amount")
        Observable<BaseResponse<WarrantAmount>> queryWarrantAmount(@Query("market") String market);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative-app/api/v1/warrant-capflow")
        Observable<BaseResponse<WarrantCapflow>> queryWarrantCapflow(@Query("market") String market);
    }
}
