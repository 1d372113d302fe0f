/*
 * Each public method wraps one ConfigService call in BaseLoader's observe and returns the
 * resulting Observable to the caller. ConfigService, the loader's type parameter, is reached
 * through mBaseServices. Its Retrofit annotations give each request's path, query parameter and
 * Domain-Name header. The header names a server group: jy_center for protocols, system config and
 * ads, quote_info_center for the smart picks list.
 */
package com.fentalor.stock.module.config.api;

import com.fentalor.stock.module.config.bean.ProtocolResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.utils.YgStockListBean;
import com.yx.basic.model.http.api.user.response.AdvertisementData;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/** The app configuration server: protocols, system settings, splash and banner ads, stock lists. */
public class ConfigLoader extends BaseLoader<ConfigLoader.ConfigService> {

    /** The name and link of the protocol (agreement) with the given code. */
    public Observable<BaseResponse<ProtocolResponse>> requestProtocolInfo(String protocolCode) {
        return observe(mBaseServices.requestProtocolInfo(protocolCode));
    }

    public Observable<BaseResponse<SystemConfigResponse>> requestSystemConfig(String configKey) {
        // configKey goes out as the config_key query parameter and selects which setting comes
        // back.
        return observe(mBaseServices.requestSystemConfig(configKey));
    }

    /** The stocks of the smart picks list. */
    public Observable<BaseResponse<YgStockListBean>> requestYgStockList() {
        return observe(mBaseServices.requestYgStockList());
    }

    public Observable<BaseResponse<AdvertisementData>> querySplashImg() {
        // The splash image is an advertisement of config_type 1 on the same endpoint as banners,
        // so queryBanner(1) sends the identical request.
        return observe(mBaseServices.queryAdvertisement(1));
    }

    public Observable<BaseResponse<AdvertisementData>> queryBanner(int configType) {
        return observe(mBaseServices.queryAdvertisement(configType));
    }

    /**
     * Package-private; only this loader builds calls from it.
     */
    interface ConfigService {
        @Headers("Domain-Name: jy_center")
        @GET("/config-manager/api/v1/protocol")
        Observable<BaseResponse<ProtocolResponse>> requestProtocolInfo(@Query("protocol_code") String protocolCode);

        @Headers("Domain-Name: jy_center")
        @GET("/config-manager/api/v1/system-config")
        Observable<BaseResponse<SystemConfigResponse>> requestSystemConfig(@Query("config_key") String configKey);

        /**
         * The only endpoint here on quote_info_center, and the only one without a query parameter.
         */
        @Headers("Domain-Name: quote_info_center")
        @GET("/config-manager/api/v1/smart-picks-stocks")
        Observable<BaseResponse<YgStockListBean>> requestYgStockList();

        @Headers("Domain-Name: jy_center")
        @GET("/config-manager/api/v1/advertisement")
        Observable<BaseResponse<AdvertisementData>> queryAdvertisement(@Query("config_type") int configType);
    }
}
