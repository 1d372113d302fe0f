/*
 * Fetches A-share company data over HTTP. Each public method hands the stock id to the Retrofit
 * service interface below and returns the call's Observable after passing it through the inherited
 * observe(). mBaseServices is inherited from BaseLoader and typed by AshareService, so a new
 * endpoint needs a declaration in both the interface and this class.
 */
package com.yx.basic.model.http.api.ashare;

import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * A-share company data: profile and dividends, by stock id (e.g. "sh600000").
 */
public class AshareHttpLoader extends BaseLoader<AshareHttpLoader.AshareService> {

    public Observable<BaseResponse<AshareProfileResponse>> getStockProfile(String stockId) {
        return observe(mBaseServices.getStockProfile(stockId));
    }

    public Observable<BaseResponse<AshareDividendResponse>> getStockDividend(String stockId) {
        return observe(mBaseServices.getStockDividend(stockId));
    }

    interface AshareService {
        /**
         * Both endpoints send the same two headers, and the stock id goes out as the query
         * parameter id, for example ?id=sh600000.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @GET("/quotes-f10/api/v1/ashare/profile")
        Observable<BaseResponse<AshareProfileResponse>> getStockProfile(@Query("id") String stockId);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @GET("/quotes-f10/api/v1/ashare/dividend")
        Observable<BaseResponse<AshareDividendResponse>> getStockDividend(@Query("id") String stockId);
    }
}
