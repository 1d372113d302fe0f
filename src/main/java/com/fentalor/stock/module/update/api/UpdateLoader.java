/*
 * Builds the update check request. checkAppUpdate sends the given channel and the installed
 * version name as query parameters and returns the server's reply as an Observable passed through
 * observe.
 */
package com.fentalor.stock.module.update.api;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.AppUtils;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/** Asks the server whether a version newer than the installed one is out for the install channel. */
public class UpdateLoader extends BaseLoader<UpdateLoader.UpdateService> {

    public Observable<BaseResponse<CheckUpdateResponse>> checkAppUpdate(String channel) {
        // The version name is read from the application on every call, so each check reports the
        // running build.
        return observe(mBaseServices.checkAppUpdate(channel, AppUtils.getVersionName(BaseApplication.get())));
    }

    interface UpdateService {
        @Headers("Domain-Name: jy_center")
        @GET("/config-manager/api/v1/app-update")
        Observable<BaseResponse<CheckUpdateResponse>> checkAppUpdate(@Query("channel") String channel, @Query("version") String version);
    }
}
