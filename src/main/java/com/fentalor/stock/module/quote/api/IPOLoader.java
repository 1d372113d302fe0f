/*
 * Maps each IPO centre, subscription and placing call onto one IPOService endpoint and returns it
 * wrapped by observe from BaseLoader. Methods that take a Map pass the caller's keys through
 * unchanged, while modifyIpo, postCancelEcm, postEcmApply, postEcmModify and getSystemConfigList
 * build their JSON bodies here from their arguments. Listing, grey-market, count, comment, news
 * and banner calls go to the quote_info_center domain, under the quotes-ipo, news-stock and
 * news-banner paths. Subscription, account, placing and config calls go to jy_center, under
 * stock-order-server.
 */
package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.module.quote.api.bean.ApplyIpoResult;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.EcmRewardBean;
import com.fentalor.stock.module.quote.api.bean.IPO;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.api.bean.ModifyIpoResult;
import com.fentalor.stock.module.quote.api.request.IPOListRequest;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.api.response.HkStockNewsResponse;
import com.fentalor.stock.module.quote.api.response.IpoGreyResponse;
import com.fentalor.stock.module.quote.market.viewmodel.IPOCenterViewModel;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.yx.basic.model.http.api.ipo.response.IpoDelivered;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The IPO centre's calls: IPOs open for subscription, the listing pipeline, grey-market IPOs,
 * and the banners of a page position.
 */
public class IPOLoader extends BaseLoader<IPOLoader.IPOService> {

    /**
     * The filter travels as a JSON body, unlike the other list calls, which send query parameters
     * or nothing.
     */
    public Observable<BaseResponse<List<IPO>>> getIPOList(IPOListRequest request) {
        return observe(mBaseServices.getIPOList(request));
    }

    /**
     * exchangeType is sent as a query value as given; Retrofit leaves a null query value out of
     * the URL.
     */
    public Observable<BaseResponse<List<IpoDelivered>>> getDeliveredList(String exchangeType) {
        return observe(mBaseServices.getDeliveredList(exchangeType));
    }

    public Observable<BaseResponse<IpoGreyResponse>> queryIpoGrey() {
        return observe(mBaseServices.queryIpoGrey());
    }

    public Observable<BaseResponse<IpoMarketCount>> queryIpoTodayCount() {
        return observe(mBaseServices.queryIpoTodayCount());
    }

    /**
     * position becomes a query value, so getBanner(3) requests banner-list?position=3.
     */
    public Observable<BaseResponse<BannerResponse>> getBanner(int position) {
        return observe(mBaseServices.getBanner(position));
    }

    /**
     * The response items are parsed straight into IPOCenterViewModel.CenterUrlEvent, so changing
     * that nested type changes how this response is read.
     */
    public Observable<BaseResponse<List<IPOCenterViewModel.CenterUrlEvent>>> getMediaComments() {
        return observe(mBaseServices.getMediaComments());
    }

    /** An IPO's subscription terms; params name the IPO (ipoId, exchangeType). */
    public Observable<BaseResponse<IpoInfo>> getIPOInfo(Map<String, Object> params) {
        // The map becomes the JSON body as is; nothing here checks that the keys match what the
        // server expects.
        return observe(mBaseServices.getIPOInfo(params));
    }

    /** The international placing of an IPO. */
    public Observable<BaseResponse<EcmInfo>> getEcmOrderInfo(String ipoId) {
        return observe(mBaseServices.getEcmOrderInfo(ipoId));
    }

    /** The user's IPO cash balance in a currency (params: moneyType, exchangeType). */
    public Observable<BaseResponse<CaptitalAccountInfo>> fetchCapitalAccountInfo(Map<String, Object> params) {
        return observe(mBaseServices.fetchCapitalAccountInfo(params));
    }

    /** Subscribes to an IPO (params: ipoId, applyType, applyQuantity, cash, moneyType...). */
    public Observable<BaseResponse<ApplyIpoResult>> applyIpo(Map<String, Object> params) {
        return observe(mBaseServices.applyIpo(params));
    }

    /** actionType 0 changes the subscription to quantity (and cash when financed), 1 cancels it. */
    public Observable<BaseResponse<ModifyIpoResult>> modifyIpo(int actionType, String applyId, int quantity, String cash) {
        // The body is built here from the arguments. Example: modifyIpo(1, "A1", 0, null) sends
        // actionType 1, applyId "A1" and applyQuantity 0, with no cash field.
        Map<String, Object> body = new HashMap<>();
        body.put("actionType", actionType);
        body.put("applyId", applyId);
        body.put("applyQuantity", quantity);
        // Only a non-null cash is put into the map, so calls that pass null send no cash field at
        // all.
        if (cash != null) {
            body.put("cash", cash);
        }
        return observe(mBaseServices.modifyIpo(body));
    }

    /** A public offer subscription record (params: applyId). */
    public Observable<BaseResponse<IpoRecordInfo>> getIPORecordInfo(Map<String, String> params) {
        // Unlike the other map bodies, this one takes only String values.
        return observe(mBaseServices.getIPORecordInfo(params));
    }

    public Observable<BaseResponse<ECMRecordInfo>> getEcmRecordInfo(String applyId) {
        return observe(mBaseServices.getEcmRecordInfo(applyId));
    }

    /** The coupon an unsuccessful international placing of amount earns. */
    public Observable<BaseResponse<EcmRewardBean>> getEcmReward(double amount, int moneyType, String stockCode) {
        // All three arguments go into the query string; Retrofit writes the double in its string
        // form, so 10000 is sent as "10000.0".
        return observe(mBaseServices.getEcmReward(amount, moneyType, stockCode));
    }

    public Observable<BaseResponse<Object>> postCancelEcm(String applyId) {
        Map<String, Object> body = new HashMap<>();
        // The cancel body carries nothing but the application's ID.
        body.put("applyId", applyId);
        return observe(mBaseServices.postCancelEcm(body));
    }

    /** Applies amount to the international placing ecmId (defineName: the placing's name). */
    public Observable<BaseResponse<Object>> postEcmApply(String ecmId, String defineName, String amount) {
        // The application is keyed by ecmId here but by applyId in postEcmModify; amount stays a
        // String, so the caller decides its formatting.
        Map<String, Object> body = new HashMap<>();
        body.put("ecmId", ecmId);
        body.put("defineName", defineName);
        body.put("applyAmount", amount);
        return observe(mBaseServices.postEcmApply(body));
    }

    /** Changes the amount of the placing application applyId. */
    public Observable<BaseResponse<Object>> postEcmModify(String applyId, String defineName, String amount) {
        Map<String, Object> body = new HashMap<>();
        body.put("applyId", applyId);
        body.put("defineName", defineName);
        body.put("applyAmount", amount);
        return observe(mBaseServices.postEcmModify(body));
    }

    /** The server settings named by keys (e.g. "PRO-IPO3"). */
    public Observable<BaseResponse<ConfigListResponse>> getSystemConfigList(List<String> keys) {
        // The list is wrapped under a single "keys" field, so ["PRO-IPO3"] is sent as {"keys":
        // ["PRO-IPO3"]}.
        Map<String, Object> body = new HashMap<>();
        body.put("keys", keys);
        return observe(mBaseServices.getSystemConfigList(body));
    }

    /** A page of one stock's news of a type, after the publish time cursor (null: first page). */
    public Observable<BaseResponse<HkStockNewsResponse>> getNewsList(String stockId, String lastPublishTime, int size, int newsType) {
        // A null lastPublishTime is left out of the query by Retrofit, so the request carries no
        // cursor.
        return observe(mBaseServices.getNewsList(stockId, lastPublishTime, size, newsType));
    }

    /**
     * Retrofit interface with one endpoint per method; each method names its host group in a
     * Domain-Name header, and only the POST methods declare the JSON content type.
     */
    interface IPOService {
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-ipo/api/v1/ipo-list")
        Observable<BaseResponse<List<IPO>>> getIPOList(@Body IPOListRequest request);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-ipo/api/v1/delivered-list")
        Observable<BaseResponse<List<IpoDelivered>>> getDeliveredList(@Query("exchangeType") String exchangeType);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-ipo/api/v1/grey-list")
        Observable<BaseResponse<IpoGreyResponse>> queryIpoGrey();

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-ipo/api/v1/today-count")
        Observable<BaseResponse<IpoMarketCount>> queryIpoTodayCount();

        /**
         * This and the following stock-order-server endpoints go to jy_center, while the
         * quotes-ipo, news-stock and news-banner endpoints go to quote_info_center.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/ipo-info")
        Observable<BaseResponse<IpoInfo>> getIPOInfo(@Body Map<String, Object> params);

        @Headers("Domain-Name: jy_center")
        @GET("/stock-order-server/api/v1/ecm-info")
        Observable<BaseResponse<EcmInfo>> getEcmOrderInfo(@Query("ipoId") String ipoId);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/capital-account-info")
        Observable<BaseResponse<CaptitalAccountInfo>> fetchCapitalAccountInfo(@Body Map<String, Object> params);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/apply-ipo")
        Observable<BaseResponse<ApplyIpoResult>> applyIpo(@Body Map<String, Object> params);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/modify-ipo")
        Observable<BaseResponse<ModifyIpoResult>> modifyIpo(@Body Map<String, Object> body);

        /**
         * Declared with a Map<String, String> body, which matches the public method above it.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/ipo-record-info")
        Observable<BaseResponse<IpoRecordInfo>> getIPORecordInfo(@Body Map<String, String> params);

        @Headers("Domain-Name: jy_center")
        @GET("/stock-order-server/api/v1/ecm-record-info")
        Observable<BaseResponse<ECMRecordInfo>> getEcmRecordInfo(@Query("applyId") String applyId);

        /**
         * Sends the amount, currency and stock code as query values rather than in a body.
         */
        @Headers("Domain-Name: jy_center")
        @GET("/stock-order-server/api/v1/ecm-reward")
        Observable<BaseResponse<EcmRewardBean>> getEcmReward(@Query("amount") double amount, @Query("moneyType") int moneyType, @Query("stockCode") String stockCode);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/cancel-ecm")
        Observable<BaseResponse<Object>> postCancelEcm(@Body Map<String, Object> body);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/apply-ecm")
        Observable<BaseResponse<Object>> postEcmApply(@Body Map<String, Object> body);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/modify-ecm")
        Observable<BaseResponse<Object>> postEcmModify(@Body Map<String, Object> body);

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @POST("/stock-order-server/api/v1/system-config-list")
        Observable<BaseResponse<ConfigListResponse>> getSystemConfigList(@Body Map<String, Object> body);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-ipo/api/v1/media-comments")
        Observable<BaseResponse<List<IPOCenterViewModel.CenterUrlEvent>>> getMediaComments();

        /**
         * The query names use snake_case (stock_id, last_publish_time, news_type), unlike the Java
         * parameter names.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/news-stock/api/v1/list")
        Observable<BaseResponse<HkStockNewsResponse>> getNewsList(@Query("stock_id") String stockId, @Query("last_publish_time") String lastPublishTime,
                                                                 @Query("size") int size, @Query("news_type") int newsType);

        /**
         * position is sent as an int query value.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/news-banner/api/v1/banner-list")
        Observable<BaseResponse<BannerResponse>> getBanner(@Query("position") int position);
    }
}
