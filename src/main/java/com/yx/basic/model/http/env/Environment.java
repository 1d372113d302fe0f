package com.yx.basic.model.http.env;

import android.text.TextUtils;

import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The server domains of one environment. EnvPrd and EnvUat name their own hosts; a base URL given
 * to the constructor answers for every domain instead.
 *
 * A base URL set in the system property {@link #PROP_BASE_URL} (or, failing that, saved under the
 * SharedPreferences key {@link #KEY_BASE_URL}) replaces every domain of the current environment,
 * e.g. a server on this machine: -Dyx.env.base_url=http://localhost:8080
 */
public abstract class Environment {

    public static final String PROP_BASE_URL = "yx.env.base_url";
    public static final String KEY_BASE_URL = "KEY_ENV_BASE_URL";

    private final String baseUrl;

    protected Environment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The environment in use: the base-URL override when one is set, else the one chosen in
     * AppConnEnvMgr (uat and sit run against the uat hosts, anything else production).
     */
    public static Environment get() {
        String override = getOverrideBaseUrl();
        if (!TextUtils.isEmpty(override)) {
            return new Local(override.endsWith("/") ? override.substring(0, override.length() - 1) : override);
        }
        String env = AppConnEnvMgr.getCurrEnvValue();
        if ("uat".equals(env) || "sit".equals(env)) {
            return EnvUat.INSTANCE;
        }
        return EnvPrd.INSTANCE;
    }

    public static String getOverrideBaseUrl() {
        String url = System.getProperty(PROP_BASE_URL);
        if (TextUtils.isEmpty(url)) {
            url = SharedPrefsUtils.getTools().getString(KEY_BASE_URL);
        }
        return url;
    }

    public static boolean isOverridden() {
        return !TextUtils.isEmpty(getOverrideBaseUrl());
    }

    public String getJyCenterDomain() {
        return baseUrl;
    }

    public String getJyBrokerCenterDomain() {
        return baseUrl;
    }

    public String getQuoteInfoCenterDomain() {
        return baseUrl;
    }

    public String getWjCenterDomain() {
        return baseUrl;
    }

    public String getAiCenterDomain() {
        return baseUrl;
    }

    public String getWebCenterDomain() {
        return baseUrl;
    }

    public String getBrokerWebCenterDomain() {
        return baseUrl;
    }

    private static final class Local extends Environment {
        Local(String baseUrl) {
            super(baseUrl);
        }
    }
}
