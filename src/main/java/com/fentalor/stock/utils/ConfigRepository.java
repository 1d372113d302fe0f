package com.fentalor.stock.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2;
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.GsonUtils;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import mod.OrderQueryOptions;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * The broker configuration the app fetches at start: the organization info (kept for the next
 * start) and the order-query settings derived from it.
 */
public final class ConfigRepository {
    public static final ConfigRepository INSTANCE = new ConfigRepository();
    private static final String KEY_ORGANIZATION_INFO = "key_organization_info";
    private static final String DEFAULT_ORDER_QUERY_RANGE = "3M";

    /** The organization's short name, kept in step with the organization info. */
    public static String organizationShortName = "";
    private static OrganizationInfoResponseV2 organizationInfo;

    private ConfigRepository() {
    }

    public static ConfigRepository getInstance() {
        return INSTANCE;
    }

    /** The organization info: the last fetched, else the one kept from an earlier start. */
    public static synchronized OrganizationInfoResponseV2 getOrganizationInfo() {
        if (organizationInfo == null) {
            String json = SharedPrefsUtils.getTools().getString(KEY_ORGANIZATION_INFO);
            OrganizationInfoResponseV2 info = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    info = GsonUtils.getGson().fromJson(json, OrganizationInfoResponseV2.class);
                } catch (RuntimeException e) {
                    YXLog.e("ConfigRepository", e);
                }
            }
            setOrganizationInfo(info != null ? info : new OrganizationInfoResponseV2());
        }
        return organizationInfo;
    }

    private static synchronized void setOrganizationInfo(OrganizationInfoResponseV2 info) {
        organizationInfo = info;
        organizationShortName = info.getShortName() == null ? "" : info.getShortName();
    }

    public static String getOrganizationShortName() {
        getOrganizationInfo();
        return organizationShortName;
    }

    /** Whether the broker's trade counter is the HS3 one. */
    public boolean isHS3Counter() {
        return getOrganizationInfo().isHs3Counter();
    }

    /** The order-query date range, recomputed for today. */
    public static OrderQueryOptionResp getRefreshedOrderQueryOption() {
        return OrderQueryOptions.buildQueryOption(DateUtil.formatDate(new Date(), "yyyy-MM-dd"), DEFAULT_ORDER_QUERY_RANGE);
    }

    /** Text kept Base64-encoded in the app's files, decoded; text that isn't Base64 is returned as is. */
    public static String decryptText(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Fetches the organization info; onFinish runs on the main thread once the fetch is done,
     * whether it succeeded or not.
     */
    public Disposable fetchConfigs(Runnable onFinish) {
        return new OrganizationLoader().requestOrganizationInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess() && response.getData() != null) {
                        SharedPrefsUtils.getTools().saveString(KEY_ORGANIZATION_INFO, GsonUtils.getGson().toJson(response.getData()));
                        setOrganizationInfo(response.getData());
                    }
                    onFinish.run();
                }, error -> {
                    YXLog.e("ConfigRepository", error);
                    onFinish.run();
                });
    }

    /** fetchConfigs for callers that don't keep the request. */
    public static final class Fetcher {
        private Fetcher() {
        }

        public static Disposable fetchConfigs(Runnable onFinish) {
            return INSTANCE.fetchConfigs(onFinish);
        }
    }

    /** The organization info for screens that show the broker's centre. */
    public static final class CenterInfoHolder {
        private CenterInfoHolder() {
        }

        public static OrganizationInfoResponseV2 getOrganizationInfo() {
            return ConfigRepository.getOrganizationInfo();
        }
    }

    static class OrganizationLoader extends BaseLoader<OrganizationLoader.OrganizationService> {
        Observable<BaseResponse<OrganizationInfoResponseV2>> requestOrganizationInfo() {
            return observe(mBaseServices.requestOrganizationInfo());
        }

        interface OrganizationService {
            @Headers("Domain-Name: jy_center")
            @GET("/config-manager/api/v1/organization-info")
            Observable<BaseResponse<OrganizationInfoResponseV2>> requestOrganizationInfo();
        }
    }
}
