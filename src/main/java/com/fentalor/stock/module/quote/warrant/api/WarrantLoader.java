/*
 * Wraps a Retrofit service of warrant and CBBC endpoints. Each public method calls one service
 * method on mBaseServices, which comes from BaseLoader, and passes the resulting Observable
 * through BaseLoader's observe. Every endpoint carries the same Domain-Name header,
 * quote_info_center, and a path under quotes-derivative/api/v1. Callers subscribe to the returned
 * Observables and bind them to their own lifecycle.
 */
package com.fentalor.stock.module.quote.warrant.api;

import com.fentalor.stock.module.quote.warrant.api.bean.BrokerScoreResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingRangesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.OutStandingResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Warrant and CBBC calls: the filtered list, the issuers, the top warrants of an underlying and
 * where its CBBCs are outstanding (price ranges and dates, then the distribution).
 */
public class WarrantLoader extends BaseLoader<WarrantLoader.WarrantService> {

    public Observable<BaseResponse<WarrantResponse>> getWarrant(WarrantRequest request) {
        // The list is the only POST: its filter goes as the request body, sent with a JSON content
        // type.
        return observe(mBaseServices.getWarrant(request));
    }

    public Observable<BaseResponse<IssuesResponse>> getIssuesList() {
        return observe(mBaseServices.getIssuesList());
    }

    /** The top warrants of market+code; type 0 asks for all kinds. */
    public Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(String market, String code, int type) {
        return observe(mBaseServices.queryWarrantTopInfo(market, code, type));
    }

    /**
     * The parameter order is code, market, unlike queryWarrantTopInfo's market, code, so callers
     * must not swap them.
     */
    public Observable<BaseResponse<OutStandingRangesResponse>> getOutStandingRange(String code, String market) {
        return observe(mBaseServices.getOutStandingRange(code, market));
    }

    /** The outstanding CBBCs of code by call price cells of width price, on date (yyyyMMddHHmmss). */
    public Observable<BaseResponse<OutStandingResponse>> getOutStanding(String code, String market, double price, long date) {
        // price and date are passed through unchanged as query values; a double is written with
        // its plain string form, for example 0.5 as "0.5".
        return observe(mBaseServices.getOutStanding(code, market, price, date));
    }

    /** The warrant issuers' scores of market. */
    public Observable<BaseResponse<BrokerScoreResponse>> getBrokerScores(String market) {
        return observe(mBaseServices.getBrokerScores(market));
    }

    /**
     * Retrofit builds the implementation from these annotations, so the paths, query names and
     * headers must match the server, while the method names are free.
     */
    interface WarrantService {
        /**
         * market goes as the query value, for example hk from WarrantBrokerScoreActivity.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative/api/v1/warrant/issuer-score")
        Observable<BaseResponse<BrokerScoreResponse>> getBrokerScores(@Query("market") String market);

        /**
         * Besides the shared Domain-Name, only this call declares a content type, for its JSON
         * body.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-derivative/api/v1/warrant/list")
        Observable<BaseResponse<WarrantResponse>> getWarrant(@Body WarrantRequest request);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative/api/v1/warrant/issuers")
        Observable<BaseResponse<IssuesResponse>> getIssuesList();

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative/api/v1/warrant/top")
        Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(@Query("market") String market,
                @Query("code") String code, @Query("type") int type);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative/api/v1/cbbc/outstanding-range")
        Observable<BaseResponse<OutStandingRangesResponse>> getOutStandingRange(@Query("code") String code,
                @Query("market") String market);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-derivative/api/v1/cbbc/outstanding")
        Observable<BaseResponse<OutStandingResponse>> getOutStanding(@Query("code") String code,
                @Query("market") String market, @Query("price") double price, @Query("date") long date);
    }
}
