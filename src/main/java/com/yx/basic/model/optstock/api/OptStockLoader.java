/*
 * Reads and saves the user's watch-list groups on the server, and fetches the stocks of the
 * holdings and recent-trade groups and the icons of given stocks. Each public method takes the
 * matching OptStockService request from mBaseServices of BaseLoader and passes it to observe,
 * returning the Observable of a BaseResponse that the caller subscribes to.
 */
package com.yx.basic.model.optstock.api;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.StockIcon;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The user's watch list on the server, and the stocks of the holdings and recent-trade groups.
 */
public class OptStockLoader extends BaseLoader<OptStockLoader.OptStockService> {

    public Observable<BaseResponse<List<OptGroup>>> getGroups() {
        return observe(mBaseServices.getGroups());
    }

    /**
     * The whole list of groups is sent as the JSON body of one POST to the same path that
     * getGroups reads with GET.
     */
    public Observable<BaseResponse<Object>> saveGroups(List<OptGroup> groups) {
        return observe(mBaseServices.saveGroups(groups));
    }

    public Observable<BaseResponse<List<Stock>>> getHoldingStocks() {
        return observe(mBaseServices.getHoldingStocks());
    }

    public Observable<BaseResponse<List<Stock>>> getRecentTradeStocks() {
        return observe(mBaseServices.getRecentTradeStocks());
    }

    /**
     * The ids are wrapped in a one-entry, unmodifiable map under the key ids, so the body is an
     * object holding the id list rather than a bare array; an empty list still sends the key.
     */
    public Observable<BaseResponse<List<StockIcon>>> getStockIcons(List<String> ids) {
        return observe(mBaseServices.getStockIcons(Collections.singletonMap("ids", ids)));
    }

    /**
     * Request declarations. Every one sends the JSON content type and the Domain-Name header, and
     * all paths share the optstock prefix of the quotes user service.
     */
    interface OptStockService {
        String JSON = "Content-Type: application/json; charset=utf-8";
        String DOMAIN = "Domain-Name: quote_info_center";

        @Headers({JSON, DOMAIN})
        @GET("/quotes-userservice/api/v1/optstock/groups")
        Observable<BaseResponse<List<OptGroup>>> getGroups();

        @Headers({JSON, DOMAIN})
        @POST("/quotes-userservice/api/v1/optstock/groups")
        Observable<BaseResponse<Object>> saveGroups(@Body List<OptGroup> groups);

        @Headers({JSON, DOMAIN})
        @GET("/quotes-userservice/api/v1/optstock/holding")
        Observable<BaseResponse<List<Stock>>> getHoldingStocks();

        @Headers({JSON, DOMAIN})
        @GET("/quotes-userservice/api/v1/optstock/recent-trade")
        Observable<BaseResponse<List<Stock>>> getRecentTradeStocks();

        @Headers({JSON, DOMAIN})
        @POST("/quotes-userservice/api/v1/optstock/icons")
        Observable<BaseResponse<List<StockIcon>>> getStockIcons(@Body Map<String, List<String>> body);
    }
}
