/*
 * Exposes the two hot stock calls as Observables: each public method calls the matching
 * HotStockService method through the base loader's mBaseServices and passes the result through
 * observe.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.request.BatchSubscribeReq;
import com.fentalor.stock.module.quote.api.response.HotStockDtoResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/** The hot stock picker's categories, and subscribing to the strategies picked there. */
public class HotStockLoader extends BaseLoader<HotStockLoader.HotStockService> {

    public Observable<BaseResponse<HotStockDtoResponse>> queryHotStock() {
        return observe(mBaseServices.queryHotStock());
    }

    public Observable<BaseResponse<Object>> batchSubscribe(BatchSubscribeReq request) {
        return observe(mBaseServices.batchSubscribe(request));
    }

    interface HotStockService {
        /**
         * Both requests carry the quote_info_center Domain-Name header; only the POST adds the
         * JSON content type, because it sends BatchSubscribeReq as its body.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/zt-channel-apiserver/api/v1/self-stock-category")
        Observable<BaseResponse<HotStockDtoResponse>> queryHotStock();

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/zt-channel-apiserver/api/v1/batch-subscribe-strategy")
        Observable<BaseResponse<Object>> batchSubscribe(@Body BatchSubscribeReq request);
    }
}
