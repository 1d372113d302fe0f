/*
 * Each public method passes the matching MonitorService call through BaseLoader's observe and
 * returns the result as an Observable. MonitorService declares the endpoints as Retrofit methods,
 * each with the Domain-Name header quote_info_center. The POST calls also declare a JSON
 * Content-Type and send their request object as the body. The GET calls take their arguments as
 * query parameters or none at all.
 */
package com.fentalor.stock.module.quote.monitor.api;

import com.fentalor.stock.module.quote.monitor.api.request.MonitorPushSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.MonitorSignalSettingRequestBody;
import com.fentalor.stock.module.quote.monitor.api.request.SignalListRequestBody;
import com.fentalor.stock.module.quote.monitor.api.response.IndexListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.PushSignalSettingListResponse;
import com.fentalor.stock.module.quote.monitor.api.response.SignalListResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The stock monitor's calls: signal lists, the push settings of groups and signal kinds, and the
 * index and industry groups a signal list can be narrowed to.
 */
public class MonitorLoader extends BaseLoader<MonitorLoader.MonitorService> {

    public Observable<BaseResponse<SignalListResponse>> getSignalList(SignalListRequestBody body) {
        // The request body is sent as the JSON body of the signal-list POST.
        return observe(mBaseServices.getSignalList(body));
    }

    public Observable<BaseResponse<PushSettingListResponse>> getPushSettingList() {
        return observe(mBaseServices.getPushSettingList());
    }

    public Observable<BaseResponse<Object>> postPushSetting(MonitorPushSettingRequestBody body) {
        // The server's reply carries no typed data, so the result is a BaseResponse of Object;
        // callers check only its outcome.
        return observe(mBaseServices.postPushSetting(body));
    }

    public Observable<BaseResponse<PushSignalSettingListResponse>> getSignalSettingList() {
        return observe(mBaseServices.getSignalSettingList());
    }

    public Observable<BaseResponse<Object>> postSignalSetting(MonitorSignalSettingRequestBody body) {
        return observe(mBaseServices.postSignalSetting(body));
    }

    /** The industries of the three markets, sent only for a market whose version is newer. */
    public Observable<BaseResponse<IndusTryListResponse>> getIndusTryList(int hsVersion, int hkVersion, int usVersion) {
        // The three versions go out as the query parameters hsVersion, hkVersion and usVersion.
        return observe(mBaseServices.getIndusTryList(hsVersion, hkVersion, usVersion));
    }

    /** The indexes signals can be narrowed to, by market; type 0 is every market. */
    public Observable<BaseResponse<IndexListResponse>> getIndexList(int type) {
        // The type is sent unchanged as the "type" query parameter.
        return observe(mBaseServices.getIndexList(type));
    }

    public interface MonitorService {
        /**
         * Declares the JSON Content-Type because the body is a serialized object; the Domain-Name
         * header is also added to the request.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-monitor/api/v1/signal-list")
        Observable<BaseResponse<SignalListResponse>> getSignalList(@Body SignalListRequestBody body);

        /**
         * A GET without parameters; only the Domain-Name header is added.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-monitor/api/v1/push-setting-list")
        Observable<BaseResponse<PushSettingListResponse>> getPushSettingList();

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-monitor/api/v1/push-setting")
        Observable<BaseResponse<Object>> postPushSetting(@Body MonitorPushSettingRequestBody body);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-monitor/api/v1/signal-setting-list")
        Observable<BaseResponse<PushSignalSettingListResponse>> getSignalSettingList();

        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: quote_info_center"})
        @POST("/quotes-monitor/api/v1/signal-setting")
        Observable<BaseResponse<Object>> postSignalSetting(@Body MonitorSignalSettingRequestBody body);

        /**
         * Each version is appended to the URL as its own query parameter.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-monitor/api/v1/industry-list")
        Observable<BaseResponse<IndusTryListResponse>> getIndusTryList(@Query("hsVersion") int hsVersion,
                                                                      @Query("hkVersion") int hkVersion,
                                                                      @Query("usVersion") int usVersion);

        @Headers("Domain-Name: quote_info_center")
        @GET("/quotes-monitor/api/v1/index-list")
        Observable<BaseResponse<IndexListResponse>> getIndexList(@Query("type") int type);
    }
}
