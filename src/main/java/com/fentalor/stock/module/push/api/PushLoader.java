/*
 * Registers the device's FCM token with the push backend for a trade account, returning the server
 * reply as an RxJava Observable.
 */
package com.fentalor.stock.module.push.api;

import com.fentalor.stock.module.push.api.request.FcmTokeRequestBody;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import app.fcm.MessageBadgeManager;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class PushLoader extends BaseLoader<PushLoader.PushService>  {

    /**
     * Reads the Authorization header from MessageBadgeManager on every call, so the current
     * credential is sent each time; the account ID and token are sent as the JSON body.
     */
    public Observable<BaseResponse<String>> setFcmToken(String tradeAccountId, String deviceToken) {
        return observe(mBaseServices.setFcmToken(MessageBadgeManager.getInstance().getAuthorization(), new FcmTokeRequestBody(tradeAccountId, deviceToken)));
    }

    /**
     * Retrofit contract behind mBaseServices: one JSON POST with fixed headers plus a per-call
     * Authorization header.
     */
    interface PushService {
        @Headers({
                "Content-Type: application/json; charset=utf-8",
                "Domain-Name: quote_info_center"
        })
        @POST("/yxpush-deviceregister/api/v1/fcm/operate")
        Observable<BaseResponse<String>> setFcmToken(@Header("Authorization") String authorization, @Body FcmTokeRequestBody requestBody);

    }

}
