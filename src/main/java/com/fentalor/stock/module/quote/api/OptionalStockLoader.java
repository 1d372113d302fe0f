/*
 * Exposes a single call: queryHotStock builds the hot-stock GET through the inherited
 * mBaseServices and passes its Observable to the inherited observe.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.response.HotStockResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/** Stocks recommended for the watch list, a page at a time. */
public class OptionalStockLoader extends BaseLoader<OptionalStockLoader.OptionalStockService> {

    /**
     * pageIndex goes out unchanged as the pageIndex query parameter; no range check happens here.
     */
    public Observable<BaseResponse<HotStockResponse>> queryHotStock(int pageIndex) {
        return observe(mBaseServices.queryHotStock(pageIndex));
    }

    interface OptionalStockService {
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-dataservice-app/api/v1/hot-stock")
        Observable<BaseResponse<HotStockResponse>> queryHotStock(@Query("pageIndex") int pageIndex);
    }
}
