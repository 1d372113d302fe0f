/*
 * Wraps the news server's endpoints: news flashes, recommended news, market tab news, watch-list
 * news, recommendation categories and the user's collection. Each public method forwards its
 * arguments to the matching InformationService call and passes that call through BaseLoader's
 * observe. The endpoints page in different ways, so callers must keep different state: an offset
 * and request time for flashes, a last score in the body for recommended news, the last news id
 * for tab and watch-list news, a 1-based page number for category news, and an offset for the
 * collection.
 */
package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.information.api.response.NewsResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.fentalor.stock.module.information.bean.RecommendCategoryResponse;
import com.fentalor.stock.module.information.bean.RecommendNewsListResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The news server: news lists, news flashes, recommendations and the user's collection. */
public class InformationLoader extends BaseLoader<InformationLoader.InformationService> {

    /** A page of news flashes from offset, published before requestTime (seconds). */
    public Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(int offset, long requestTime, int size,
                                                                           String keyword, String market, String markets, int zht) {
        // Forwards every argument in the same order; market and markets go out as separate query
        // parameters, unchanged.
        return observe(mBaseServices.getNewsFlashList(offset, requestTime, size, keyword, market, markets, zht));
    }

    /** A page of recommended news; newsType 0 is all news. */
    public Observable<BaseResponse<RecommendNewsResponse>> getRecommendNewsList(CommendNewsRequestBody body, int newsType,
                                                                               String sortMode, String includeStockMkt, int investor) {
        // Reorders the arguments to match the service: the query values come first and the body
        // comes last. The body carries the paging state (top, or lastScore).
        return observe(mBaseServices.getRecommendNewsList(newsType, sortMode, includeStockMkt, investor, body));
    }

    /** A page of a market tab's news after lastNewsId (null for the first page). */
    public Observable<BaseResponse<RecommendNewsFlashResponse>> getRecommendFlashNews(int tabId, String lastNewsId,
                                                                                     long lastPublishTime, int language) {
        // Retrofit drops a null lastNewsId from the query, so the first-page request has no
        // last_news_id parameter at all.
        return observe(mBaseServices.getRecommendFlashNews(tabId, lastNewsId, lastPublishTime, language));
    }

    /** A page of news on the stocks of the user's watch list. */
    public Observable<BaseResponse<NewsResponse>> getSelfStockNewsList(String lastNewsId, int size, int langType, int zht) {
        // Pages by the last news id, like the tab news, but also takes a page size.
        return observe(mBaseServices.getSelfStockNewsList(lastNewsId, size, langType, zht));
    }

    public Observable<BaseResponse<RecommendCategoryResponse>> getRecommendCategory() {
        return observe(mBaseServices.getRecommendCategory());
    }

    /** A page (from 1) of the news of a recommendation category. */
    public Observable<BaseResponse<RecommendNewsListResponse>> getRecommendCategoryNews(String categoryId, int page, int size) {
        // Pages by number, unlike the id- or score-based lists above.
        return observe(mBaseServices.getRecommendCategoryNews(categoryId, page, size));
    }

    /** Collects (star true) or removes from the collection the news of ids, separated by '|'. */
    public Observable<BaseResponse<Object>> starInformation(String ids, boolean star) {
        // Maps star to the server's 1 or 0. All ids go in one news_ids parameter exactly as given,
        // so the caller joins them beforehand.
        return observe(mBaseServices.starInformation(ids, star ? 1 : 0));
    }

    public Observable<BaseResponse<StarListResponse>> getStarNewsList(int size, int offset) {
        // The size is passed before the offset, in the same order the service declares them.
        return observe(mBaseServices.getStarNewsList(size, offset));
    }

    /**
     * The Retrofit interface that backs mBaseServices; every endpoint carries the Domain-Name
     * header quote_info_center.
     */
    interface InformationService {
        @Headers("Domain-Name: quote_info_center")
        @GET("/news-flash/api/v1/list")
        Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(@Query("offset") int offset, @Query("request_time") long requestTime,
                                                                        @Query("size") int size, @Query("keyword") String keyword,
                                                                        @Query("market") String market, @Query("markets") String markets,
                                                                        @Query("zht") int zht);

        /**
         * This is the only call with a body, so it also declares a JSON content type next to the
         * domain header.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/news-recommend/api/v1/list")
        Observable<BaseResponse<RecommendNewsResponse>> getRecommendNewsList(@Query("news_type") int newsType, @Query("sort_mode") String sortMode,
                                                                            @Query("include_st_mkt") String includeStockMkt,
                                                                            @Query("investor") int investor, @Body CommendNewsRequestBody body);

        @Headers("Domain-Name: quote_info_center")
        @GET("/news-recommend/api/v1/tab-news")
        Observable<BaseResponse<RecommendNewsFlashResponse>> getRecommendFlashNews(@Query("tab_id") int tabId, @Query("last_news_id") String lastNewsId,
                                                                                  @Query("last_publish_time") long lastPublishTime,
                                                                                  @Query("language") int language);

        @Headers("Domain-Name: quote_info_center")
        @GET("/news-selfstock/api/v1/list")
        Observable<BaseResponse<NewsResponse>> getSelfStockNewsList(@Query("last_news_id") String lastNewsId, @Query("size") int size,
                                                                   @Query("lang_type") int langType, @Query("zht") int zht);

        @Headers("Domain-Name: quote_info_center")
        @GET("/news-recommend/api/v1/category")
        Observable<BaseResponse<RecommendCategoryResponse>> getRecommendCategory();

        @Headers("Domain-Name: quote_info_center")
        @GET("/news-recommend/api/v1/category-news")
        Observable<BaseResponse<RecommendNewsListResponse>> getRecommendCategoryNews(@Query("category_id") String categoryId,
                                                                                    @Query("page") int page, @Query("size") int size);

        /**
         * A POST that sends everything as query parameters and has no body.
         */
        @Headers("Domain-Name: quote_info_center")
        @POST("/news-star/api/v1/star")
        Observable<BaseResponse<Object>> starInformation(@Query("news_ids") String ids, @Query("star") int star);

        @Headers("Domain-Name: quote_info_center")
        @GET("/news-star/api/v1/list")
        Observable<BaseResponse<StarListResponse>> getStarNewsList(@Query("size") int size, @Query("offset") int offset);
    }
}
