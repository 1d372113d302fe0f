/*
 * Wraps a single POST: mergeSubscribeStrategy puts the strategy id in a one-entry map body and
 * returns the untyped reply of the StrategyService call, passed through BaseLoader's observe.
 */
package com.yx.basic.model.http.api.strategy;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Collections;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Quote strategies: moves a strategy chosen before login into the logged-in user's subscriptions.
 */
public class StrategyLoader extends BaseLoader<StrategyLoader.StrategyService> {

    /**
     * singletonMap gives an immutable one-entry map, e.g. "42" becomes {strategyId=42}. A null id
     * is still stored as the value, not rejected.
     */
    public Observable<BaseResponse<Object>> mergeSubscribeStrategy(String strategyId) {
        return observe(mBaseServices.mergeSubscribeStrategy(Collections.singletonMap("strategyId", strategyId)));
    }

    interface StrategyService {
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/zt-channel-apiserver/api/v1/merge-subscribe-strategy")
        Observable<BaseResponse<Object>> mergeSubscribeStrategy(@Body Map<String, String> body);
    }
}
