/*
 * Calls two option-analysis endpoints through the Retrofit interface below. The profit-loss query
 * posts a request object as the JSON body, while the calculator sends each input as a query
 * parameter. Both wrap the service's Observable with the inherited observe() and return it to the
 * caller.
 */
package com.yx.basic.model.http.api.option;

import com.yx.basic.model.http.api.option.request.OptionProfitLossRequest;
import com.yx.basic.model.http.api.option.response.OptionCalculatorResp;
import com.yx.basic.model.http.api.option.response.OptionProfitLossResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Option analysis: profit and loss curves of positions, and the option price calculator.
 */
public class OptionAnalyzeHttpLoader extends BaseLoader<OptionAnalyzeHttpLoader.OptionAnalyzeService> {

    public Observable<BaseResponse<OptionProfitLossResponse>> queryOptionProfitLoss(OptionProfitLossRequest request) {
        return observe(mBaseServices.queryOptionProfitLoss(request));
    }

    /**
     * Prices are fixed-point with four implied decimals; iv and rate in percent; days to expiry.
     */
    public Observable<BaseResponse<OptionCalculatorResp>> requestOptionCal(long strikePrice, long stockPrice, double iv,
                                                                           double rate, boolean isCall, long days,
                                                                           boolean isAmerican) {
        // Booleans become the server's integer codes: isCall true sends callPut 1 and false sends
        // 2, while isAmerican true sends exerciseStyle 2 and false sends 1. The two mappings run
        // in opposite directions, so a European put gives callPut 2 and exerciseStyle 1. Prices
        // pass through untouched, so a strike of 12.5 must already be 125000.
        return observe(mBaseServices.requestOptionCal(strikePrice, stockPrice, iv, rate, isCall ? 1 : 2, days,
                isAmerican ? 2 : 1));
    }

    interface OptionAnalyzeService {
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-dataservice-app/api/v1/option-profit-loss")
        Observable<BaseResponse<OptionProfitLossResponse>> queryOptionProfitLoss(@Body OptionProfitLossRequest request);

        /**
         * This is a GET, so all seven arguments go out in the URL query string, with the doubles
         * written in their string form.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @GET("/quotes-dataservice-app/api/v1/option-calculator")
        Observable<BaseResponse<OptionCalculatorResp>> requestOptionCal(@Query("strikePrice") long strikePrice,
                                                                        @Query("stockPrice") long stockPrice,
                                                                        @Query("iv") double iv,
                                                                        @Query("rate") double rate,
                                                                        @Query("callPut") int callPut,
                                                                        @Query("days") long days,
                                                                        @Query("exerciseStyle") int exerciseStyle);
    }
}
