package com.yx.basic.common;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The server environment the app connects to: "prd" (production), "uat" or "sit" (test);
 * release builds always use "prd".
 */
public final class AppConnEnvMgr {

    private static final String KEY_CONN_ENV = "key_conn_env";
    private static final String PRD = "prd";

    private AppConnEnvMgr() {
    }

    public static String getCurrEnvValue() {
        if (Global.isReleaseBuildMode()) {
            return PRD;
        }
        return SharedPrefsUtils.getTools().getString(KEY_CONN_ENV, PRD);
    }

    public static void setCurrEnvValue(String env) {
        SharedPrefsUtils.getTools().saveString(KEY_CONN_ENV, env);
    }

    /** Display name of an environment value. */
    public static String getEnvName(String env) {
        switch (env == null ? PRD : env) {
            case "uat":
                return "UAT";
            case "sit":
                return "SIT";
            default:
                return "PRD";
        }
    }

    public static String getCurrEnvName() {
        return getEnvName(getCurrEnvValue());
    }
}
