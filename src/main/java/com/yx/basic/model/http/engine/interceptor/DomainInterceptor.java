package com.yx.basic.model.http.engine.interceptor;

import android.text.TextUtils;

import com.yx.basic.model.http.env.Environment;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.model.setting.api.entity.GlobalSetting;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the domain its "Domain-Name" header names (the header itself is dropped),
 * taken from the current GlobalSetting. A request with an absolute URL and no header is left as is.
 * While Environment's base-URL override is set, every request goes to that base URL instead.
 * A path already on the base URL (e.g. a server under a prefix) is kept in front.
 */
public class DomainInterceptor extends InterceptorBase implements Interceptor {
    public static final String HEADER = "Domain-Name";
    /** Host of the base URL services are built with; such a request without the header goes to the jy center. */
    public static final String PLACEHOLDER_HOST = "domain.placeholder";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String name = request.header(HEADER);
        Request.Builder builder = request.newBuilder().removeHeader(HEADER);
        String override = Environment.getOverrideBaseUrl();
        boolean overridden = !TextUtils.isEmpty(override);
        HttpUrl base = HttpUrl.parse(String.valueOf(overridden ? override : domainOf(name)));
        if (base != null && (overridden || name != null || request.url().host().equals(PLACEHOLDER_HOST))) {
            HttpUrl url = request.url();
            String prefix = base.encodedPath().endsWith("/")
                    ? base.encodedPath().substring(0, base.encodedPath().length() - 1) : base.encodedPath();
            builder.url(url.newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .encodedPath(prefix + url.encodedPath())
                    .build());
        }
        return chain.proceed(builder.build());
    }

    /**
     * The base URL of a domain name used in the services' Domain-Name headers.
     */
    public static String domainOf(String name) {
        GlobalSetting.ServerUrls urls = GlobalSettingManager.get().getServerUrls();
        GlobalSetting.UrlBean bean;
        if (name == null) {
            bean = urls.getJyCenter();
        } else {
            switch (name) {
                case "quote_info_center":
                    bean = urls.getQuoteInfoCenter();
                    break;
                case "ai_center":
                    bean = urls.getAiCenter();
                    break;
                case "wj_center":
                    bean = urls.getWjCenter();
                    break;
                case "jy_broker_center":
                    bean = urls.getJyBrokerCenter();
                    break;
                case "web_center":
                    bean = urls.getWebCenter();
                    break;
                case "broker_web_center":
                    bean = urls.getBrokerWebCenter();
                    break;
                default:
                    // trade_center, jy_center and any other name: the trade (jy) center
                    bean = urls.getJyCenter();
                    break;
            }
        }
        return bean == null ? null : bean.getUrl();
    }
}
