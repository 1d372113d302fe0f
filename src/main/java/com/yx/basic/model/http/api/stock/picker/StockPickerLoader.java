/*
 * Exposes four stock-picker endpoints: the conditions a market offers, a query run on chosen
 * conditions, the user's saved strategies, and an edit of one strategy. Each public method
 * forwards its argument to the matching StockPickerService call and wraps the result with the
 * inherited observe(). The GET calls send the market as a query parameter, and the POST calls send
 * a request object as the JSON body.
 */
package com.yx.basic.model.http.api.stock.picker;

import com.yx.basic.model.http.api.stock.picker.request.EditStockPickRequest;
import com.yx.basic.model.http.api.stock.picker.request.StockPickerQueryRequest;
import com.yx.basic.model.http.api.stock.picker.response.QueryResponse;
import com.yx.basic.model.http.api.stock.picker.response.StockPickerParameterResponse;
import com.yx.basic.model.http.api.stock.picker.response.UserStockPickResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The stock picker: the conditions a market offers, queries by them, and the user's saved
 * strategies.
 */
public class StockPickerLoader extends BaseLoader<StockPickerLoader.StockPickerService> {

    public Observable<BaseResponse<StockPickerParameterResponse>> queryItems(String market) {
        return observe(mBaseServices.queryItems(market));
    }

    /**
     * The request's justCount, from and size fields decide whether the call returns only the count
     * or a page of stocks.
     */
    public Observable<BaseResponse<QueryResponse>> query(StockPickerQueryRequest request) {
        return observe(mBaseServices.query(request));
    }

    public Observable<BaseResponse<UserStockPickResponse>> userQueries(String market) {
        return observe(mBaseServices.userQueries(market));
    }

    /**
     * The edit endpoint's payload is typed Object, so callers get no parsed result and rely on the
     * BaseResponse wrapper alone.
     */
    public Observable<BaseResponse<Object>> queryEdit(EditStockPickRequest request) {
        return observe(mBaseServices.queryEdit(request));
    }

    interface StockPickerService {
        String JSON = "Content-Type: application/json; charset=utf-8";
        String DOMAIN = "Domain-Name: quote_info_center";

        @Headers({JSON, DOMAIN})
        @GET("/quotes-stockpicker/api/v1/items")
        Observable<BaseResponse<StockPickerParameterResponse>> queryItems(@Query("market") String market);

        @Headers({JSON, DOMAIN})
        @POST("/quotes-stockpicker/api/v1/query")
        Observable<BaseResponse<QueryResponse>> query(@Body StockPickerQueryRequest request);

        @Headers({JSON, DOMAIN})
        @GET("/quotes-stockpicker/api/v1/user-queries")
        Observable<BaseResponse<UserStockPickResponse>> userQueries(@Query("market") String market);

        @Headers({JSON, DOMAIN})
        @POST("/quotes-stockpicker/api/v1/query-edit")
        Observable<BaseResponse<Object>> queryEdit(@Body EditStockPickRequest request);
    }
}
