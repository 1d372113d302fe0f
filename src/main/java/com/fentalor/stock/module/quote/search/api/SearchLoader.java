/*
 * Declares the Retrofit POST endpoint for the combined search and exposes it through the base
 * loader's service instance, passing each call through the inherited observe wrapper. The JSON
 * content type and the Domain-Name header are sent with every request.
 */
package com.fentalor.stock.module.quote.search.api;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/** The combined search of symbols, funds, strategies, news, posts, lives, users and help. */
public class SearchLoader extends BaseLoader<SearchLoader.SearchService> {

    public interface SearchService {
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-search/api/v1/search")
        Observable<BaseResponse<SearchResponse>> search(@Body SearchRequest request);
    }

    public Observable<BaseResponse<SearchResponse>> search(SearchRequest request) {
        return observe(mBaseServices.search(request));
    }
}
