/*
 * Fetches the broker's global setting from the config server over Retrofit, as an RxJava
 * Observable.
 */
package com.yx.basic.model.setting.api;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.api.entity.GlobalSetting;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * Loads the broker's app settings (refresh frequencies, limits).
 */
public class SettingLoader extends BaseLoader<SettingLoader.SettingService> {

    /**
     * Wraps the Retrofit call in the base loader's observe, so callers subscribe to one
     * BaseResponse carrying the GlobalSetting.
     */
    public Observable<BaseResponse<GlobalSetting>> getGlobalSetting() {
        return observe(mBaseServices.getGlobalSetting());
    }

    interface SettingService {
        /**
         * A GET with no parameters. The Domain-Name header carries the key jy_center.
         */
        @Headers({"Content-Type: application/json; charset=utf-8", "Domain-Name: jy_center"})
        @GET("/config-manager/api/get-global-setting/v1")
        Observable<BaseResponse<GlobalSetting>> getGlobalSetting();
    }
}
