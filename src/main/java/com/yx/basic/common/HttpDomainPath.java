package com.yx.basic.common;

import android.net.Uri;

import com.yx.basic.bean.KeyValue;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.model.setting.api.entity.GlobalSetting;

/**
 * Base urls of the servers from the global setting, and web page urls built on the H5 domain.
 */
public final class HttpDomainPath {

    private HttpDomainPath() {
    }

    private static String url(GlobalSetting.UrlBean bean) {
        return bean == null || bean.getUrl() == null ? "" : bean.getUrl();
    }

    /** Quote and news server. */
    public static String getHzDomainUrl() {
        return url(GlobalSettingManager.get().getServerUrls().getQuoteInfoCenter());
    }

    /** Trade server. */
    public static String getJyDomainUrl() {
        return url(GlobalSettingManager.get().getServerUrls().getJyCenter());
    }

    /** Web pages. */
    public static String getH5DomainUrl() {
        return url(GlobalSettingManager.get().getServerUrls().getWebCenter());
    }

    /** The page's url on the H5 domain (a full url stays as it is), with the params as query. */
    public static String buildWebUrl(String path, KeyValue<?, ?>... params) {
        String base;
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            base = path;
        } else {
            String domain = getH5DomainUrl();
            if (domain.endsWith("/") && path != null && path.startsWith("/")) {
                domain = domain.substring(0, domain.length() - 1);
            }
            base = domain + (path == null ? "" : path);
        }
        if (params == null || params.length == 0) {
            return base;
        }
        StringBuilder sb = new StringBuilder(base);
        char sep = base.contains("?") ? '&' : '?';
        for (KeyValue<?, ?> kv : params) {
            sb.append(sep).append(Uri.encode(String.valueOf(kv.mKey))).append('=')
                    .append(Uri.encode(String.valueOf(kv.mValue)));
            sep = '&';
        }
        return sb.toString();
    }
}
