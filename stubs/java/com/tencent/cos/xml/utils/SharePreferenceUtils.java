/* Stand-in for Tencent COS (com.tencent.cos.xml, not served): string values kept in SharedPreferences. */
package com.tencent.cos.xml.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharePreferenceUtils {
    private static SharePreferenceUtils instance;
    private final SharedPreferences prefs;

    private SharePreferenceUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cos_xml_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtils instance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public boolean updateValue(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
