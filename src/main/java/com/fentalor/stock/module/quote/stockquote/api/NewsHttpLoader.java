/*
 * Turns each information call into a Retrofit request declared in NewsService and passes it
 * through the inherited observe. The loader holds no state of its own; mBaseServices is the
 * service instance used for every call. Stock detail data is read with GET under
 * /quotes-f10/api/v1, while price and form warnings use /stock-remind/api/v1, where only the query
 * and the stock list are GET and add, modify and delete POST JSON bodies. Each request carries the
 * same Domain-Name header.
 */
package com.fentalor.stock.module.quote.stockquote.api;

import com.fentalor.stock.module.quote.stockquote.api.response.NoticeListResponse;
import com.yx.basic.model.http.api.event.response.EventNoticeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerReleaseListResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceCashTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIncomeTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIndicatorChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLiabilityTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.fentalor.stock.module.quote.stockquote.api.response.ProfileDetailResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.StockProfileResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.WarningStockListResponse;
import com.yx.basic.model.http.api.stock.remind.request.AddStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.request.DeleteNotifyRequest;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.api.response.CommodityResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The stock detail page's information calls (F10 data): broker holdings and names, short selling
 * and Stock Connect history, valuation, financial report quarter, price warnings and commodities.
 */
public class NewsHttpLoader extends BaseLoader<NewsHttpLoader.NewsService> {

    public Observable<BaseResponse<BrokerReleaseListResponse>> getBrokerList(int version) {
        // version goes unchanged as the version query parameter; the response carries its own
        // version field.
        return observe(mBaseServices.getBrokerList(version));
    }

    public Observable<BaseResponse<FinanceLatestQuarterResponse>> getFinanceLatestQuarter(String stockId) {
        // The stock id goes as the id query parameter, as in every call here that takes a stockId.
        return observe(mBaseServices.getFinanceLatestQuarter(stockId));
    }

    /** Broker holdings of a stock; range is the period in days for the buyer and seller lists. */
    public Observable<BaseResponse<EconomicResponse>> getStockBrokerList(String market, String code, int range) {
        // market, code and range go as query parameters of the broker-holding path.
        return observe(mBaseServices.getStockBrokerList(market, code, range));
    }

    /** US short selling, one page older than pageRef (null for the latest page). */
    public Observable<BaseResponse<SellingRatioResponse>> getUsSellingRatio(String market, String code, String pageRef, String direction) {
        // pageRef and direction pass unchanged; Retrofit drops a query parameter whose value is
        // null, so a null pageRef sends no pageRef at all.
        return observe(mBaseServices.getUsSellingRatio(market, code, pageRef, direction));
    }

    /** HK short selling, paged as getUsSellingRatio. */
    public Observable<BaseResponse<SellingRatioResponse>> getSellingRatio(String market, String code, String pageRef, String direction) {
        // Same parameters and paging as getUsSellingRatio, sent to the short-selling path instead.
        return observe(mBaseServices.getSellingRatio(market, code, pageRef, direction));
    }

    public Observable<BaseResponse<GGTHoldRatioResponse>> getGGTHoldRatio(String market, String code, String pageRef, String direction) {
        // Stock Connect holding history from connect-holding, paged by the same pageRef and
        // direction pair as the short-selling calls.
        return observe(mBaseServices.getGGTHoldRatio(market, code, pageRef, direction));
    }

    public Observable<BaseResponse<GGTHoldChangeResponse>> getGGTRatioChange(String market, String code) {
        // The holding change takes only market and code, with no paging parameters.
        return observe(mBaseServices.getGGTRatioChange(market, code));
    }

    /** type: the measure, "pe", "pb" or "ps". */
    public Observable<BaseResponse<ValuationResponse>> getValuationData(String market, String code, String type) {
        // type is sent verbatim; any value besides the three named is passed to the server
        // unchecked.
        return observe(mBaseServices.getValuationData(market, code, type));
    }

    public Observable<BaseResponse<StockProfileResponse>> getStockProfile(String stockId) {
        // Stock profile from the profile path, keyed by stock id.
        return observe(mBaseServices.getStockProfile(stockId));
    }

    public Observable<BaseResponse<ProfileDetailResponse>> getProfileDetail(String stockId) {
        // Fuller profile from profile-detail, keyed by stock id.
        return observe(mBaseServices.getProfileDetail(stockId));
    }

    /** A warrant's or CBBC's issue record (issuer, kind, settlement, issue size, listing), for its profile tab. */
    public Observable<BaseResponse<StockWarrant>> getWarrantProfile(String stockId) {
        // Keyed by stock id on the warrant-profile path.
        return observe(mBaseServices.getWarrantProfile(stockId));
    }

    public Observable<BaseResponse<CommodityResponse>> getCommodityList() {
        // No parameters: the commodity list is the same for every stock.
        return observe(mBaseServices.getCommodityList());
    }

    public Observable<BaseResponse<StockWarningResponse>> getWarning(String code, String market) {
        // Unlike the other market-and-code calls, the code comes first here; it goes out as
        // stockCode and the market as stockMarket.
        return observe(mBaseServices.getWarning(code, market));
    }

    public Observable<BaseResponse<Object>> stockPriceWarning(AddStockRemindRequestBody body) {
        // The overload is chosen at compile time by the body's type: an add body goes to price/add
        // and a modify body to price/modify.
        return observe(mBaseServices.addPriceWarning(body));
    }

    public Observable<BaseResponse<Object>> stockPriceWarning(ModifyStockRemindRequestBody body) {
        // Modify body, sent to price/modify.
        return observe(mBaseServices.modifyPriceWarning(body));
    }

    public Observable<BaseResponse<Object>> stockFormWarning(AddStockRemindRequestBody body) {
        // Same body types as the price overloads but sent to form/add, so only the method name
        // tells a form alert from a price alert.
        return observe(mBaseServices.addFormWarning(body));
    }

    public Observable<BaseResponse<Object>> stockFormWarning(ModifyStockRemindRequestBody body) {
        // Modify body for a form alert, sent to form/modify.
        return observe(mBaseServices.modifyFormWarning(body));
    }

    public Observable<BaseResponse<WarningStockListResponse>> getWarningStocks() {
        // The list of stocks that have warnings; no parameters.
        return observe(mBaseServices.getWarningStocks());
    }

    public Observable<BaseResponse<Object>> deleteWarning(DeleteNotifyRequest request) {
        // A single delete path serves price and form alerts alike; the request body tells the
        // server what to remove.
        return observe(mBaseServices.deleteWarning(request));
    }

    /** A page of a stock's announcements of a filter type (0 all), pageNum from 1. */
    public Observable<BaseResponse<NoticeListResponse>> getNoticeList(String stockId, int filterType, int pageNum, int pageSize) {
        // filterType, pageNum and pageSize pass unchanged as query parameters.
        return observe(mBaseServices.getNoticeList(stockId, filterType, pageNum, pageSize));
    }

    /** A stock's recent corporate events. */
    public Observable<BaseResponse<EventNoticeResponse>> getEventList(String stockId) {
        // Keyed by stock id on the event-list path.
        return observe(mBaseServices.getEventList(stockId));
    }

    /** Key indicators of a stock's last years for a fiscal quarter ("1" to "4"). */
    public Observable<BaseResponse<FinanceIndicatorChartResponse>> getFinanceIndicator(String stockId, String quarter) {
        // quarter is sent as a string query parameter, not a number.
        return observe(mBaseServices.getFinanceIndicator(stockId, quarter));
    }

    public Observable<BaseResponse<MainbusinessResponse>> queryMainBusiness(String stockId) {
        // Main business breakdown, keyed by stock id.
        return observe(mBaseServices.queryMainBusiness(stockId));
    }

    /** The latest income statement of a quarter and report type ("1" annual, "10" interim, "2" quarterly). */
    public Observable<BaseResponse<FinanceIncomeTextResponse>> getFinanceIncome(String stockId, String quarter, String reportType) {
        // Income, balance and cash flow calls share the same id, quarter and reportType parameters
        // and differ only in path.
        return observe(mBaseServices.getFinanceIncome(stockId, quarter, reportType));
    }

    public Observable<BaseResponse<FinanceLiabilityTextResponse>> getFinanceLiability(String stockId, String quarter, String reportType) {
        // Balance sheet from finance/balance, with the same parameters as getFinanceIncome.
        return observe(mBaseServices.getFinanceLiability(stockId, quarter, reportType));
    }

    public Observable<BaseResponse<FinanceCashTextResponse>> getFinanceCash(String stockId, String quarter, String reportType) {
        // Cash flow statement from finance/cashflow, with the same parameters as getFinanceIncome.
        return observe(mBaseServices.getFinanceCash(stockId, quarter, reportType));
    }

    /** The chart history of one statement type ("income", "balance", "cashflow") for a quarter. */
    public Observable<BaseResponse<FinanceChartResponse>> getFinanceChart(String stockId, String type, String quarter) {
        // Note the argument order: type before quarter, as in the service method.
        return observe(mBaseServices.getFinanceChart(stockId, type, quarter));
    }

    /** One broker's daily holding of a stock, a page of days older than lastTime (0: the newest page). */
    public Observable<BaseResponse<EconomicHistoryResponse>> getBrokerHistory(String market, String code, String brokerCode, long lastTime) {
        // lastTime is sent as a long query parameter; the next page's value comes from the
        // previous response.
        return observe(mBaseServices.getBrokerHistory(market, code, brokerCode, lastTime));
    }

    /**
     * BaseLoader is parameterised with this interface and mBaseServices serves as its
     * implementation. Every path starts with a slash, so Retrofit resolves it against the host of
     * the base URL and drops any path the base URL has.
     */
    interface NewsService {
        /**
         * Broker holding history: market, code, brokerCode and lastTime.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/broker-holding-history")
        Observable<BaseResponse<EconomicHistoryResponse>> getBrokerHistory(@Query("market") String market,
                @Query("code") String code, @Query("brokerCode") String brokerCode, @Query("lastTime") long lastTime);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/finance/indicator")
        Observable<BaseResponse<FinanceIndicatorChartResponse>> getFinanceIndicator(@Query("id") String stockId, @Query("quarter") String quarter);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/main-business")
        Observable<BaseResponse<MainbusinessResponse>> queryMainBusiness(@Query("id") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/finance/income")
        Observable<BaseResponse<FinanceIncomeTextResponse>> getFinanceIncome(@Query("id") String stockId,
                @Query("quarter") String quarter, @Query("reportType") String reportType);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/finance/balance")
        Observable<BaseResponse<FinanceLiabilityTextResponse>> getFinanceLiability(@Query("id") String stockId,
                @Query("quarter") String quarter, @Query("reportType") String reportType);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/finance/cashflow")
        Observable<BaseResponse<FinanceCashTextResponse>> getFinanceCash(@Query("id") String stockId,
                @Query("quarter") String quarter, @Query("reportType") String reportType);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/finance/chart")
        Observable<BaseResponse<FinanceChartResponse>> getFinanceChart(@Query("id") String stockId,
                @Query("type") String type, @Query("quarter") String quarter);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/notice-list")
        Observable<BaseResponse<NoticeListResponse>> getNoticeList(@Query("id") String stockId, @Query("filterType") int filterType,
                                                                  @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/event-list")
        Observable<BaseResponse<EventNoticeResponse>> getEventList(@Query("id") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/broker-list")
        Observable<BaseResponse<BrokerReleaseListResponse>> getBrokerList(@Query("version") int version);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/finance/latest-quarter")
        Observable<BaseResponse<FinanceLatestQuarterResponse>> getFinanceLatestQuarter(@Query("id") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/broker-holding")
        Observable<BaseResponse<EconomicResponse>> getStockBrokerList(@Query("market") String market,
                @Query("code") String code, @Query("range") int range);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/us-short-selling")
        Observable<BaseResponse<SellingRatioResponse>> getUsSellingRatio(@Query("market") String market,
                @Query("code") String code, @Query("pageRef") String pageRef, @Query("direction") String direction);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/short-selling")
        Observable<BaseResponse<SellingRatioResponse>> getSellingRatio(@Query("market") String market,
                @Query("code") String code, @Query("pageRef") String pageRef, @Query("direction") String direction);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/connect-holding")
        Observable<BaseResponse<GGTHoldRatioResponse>> getGGTHoldRatio(@Query("market") String market,
                @Query("code") String code, @Query("pageRef") String pageRef, @Query("direction") String direction);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/connect-holding-change")
        Observable<BaseResponse<GGTHoldChangeResponse>> getGGTRatioChange(@Query("market") String market,
                @Query("code") String code);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/valuation")
        Observable<BaseResponse<ValuationResponse>> getValuationData(@Query("market") String market,
                @Query("code") String code, @Query("type") String type);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/profile")
        Observable<BaseResponse<StockProfileResponse>> getStockProfile(@Query("id") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/profile-detail")
        Observable<BaseResponse<ProfileDetailResponse>> getProfileDetail(@Query("id") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/warrant-profile")
        Observable<BaseResponse<StockWarrant>> getWarrantProfile(@Query("id") String stockId);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-f10/api/v1/commodity-list")
        Observable<BaseResponse<CommodityResponse>> getCommodityList();

        /**
         * The only GET among the stock-remind calls apart from stock-list; the stock goes by code
         * and market rather than by stock id.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/stock-remind/api/v1/query")
        Observable<BaseResponse<StockWarningResponse>> getWarning(@Query("stockCode") String code,
                @Query("stockMarket") String market);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/stock-remind/api/v1/price/add")
        Observable<BaseResponse<Object>> addPriceWarning(@Body AddStockRemindRequestBody body);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/stock-remind/api/v1/price/modify")
        Observable<BaseResponse<Object>> modifyPriceWarning(@Body ModifyStockRemindRequestBody body);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/stock-remind/api/v1/form/add")
        Observable<BaseResponse<Object>> addFormWarning(@Body AddStockRemindRequestBody body);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/stock-remind/api/v1/form/modify")
        Observable<BaseResponse<Object>> modifyFormWarning(@Body ModifyStockRemindRequestBody body);

        /**
         * GET without parameters.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/stock-remind/api/v1/stock-list")
        Observable<BaseResponse<WarningStockListResponse>> getWarningStocks();

        /**
         * POST with a JSON body, like the add and modify calls.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/stock-remind/api/v1/delete")
        Observable<BaseResponse<Object>> deleteWarning(@Body DeleteNotifyRequest request);
    }
}
