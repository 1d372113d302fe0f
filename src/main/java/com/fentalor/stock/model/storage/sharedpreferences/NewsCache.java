/*
 * Caches news lists and the industry list as Gson JSON strings in one lazily created preferences
 * store, so the last fetched data can be read back without a network call. The save methods
 * serialise whatever list they are given. Most getters return the raw JSON string and leave
 * parsing to the caller, while the industry list is parsed back here. Language type is kept in one
 * of two ways: inside the key itself for the recommend flash, or beside the list under a separate
 * key for recommend and optional news, which a caller can compare before reusing the cached text.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import android.text.TextUtils;

import com.fentalor.stock.module.quote.monitor.api.response.IndusTryListResponse;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;

import java.util.List;

import kline.settings.SettingsStore;

public abstract class NewsCache {

    /**
     * Created on first use by getPrefs; volatile, so a thread that checks it outside the lock sees
     * the fully built instance.
     */
    private static volatile SharedPrefsTools sharedPrefs = null;

    private static final String NEWS_OPTIONAL_ID = "news_optional_id";
    private static final String NEWS_RECOMMEND_FLASH_ID = "news_recommend_flash_id";
    private static final String NEWS_FLASH_ID = "news_flash_id";
    private static final String NEWS_RECOMMEND_LANG_TYPE_ID = "news_recommend_lang_type_id";

    private static final String NEWS_RECOMMEND_ID = "news_recommend_id";
    private static final String NEWS_BANNER_ID = "news_banner_id";
    private static final String NEWS_OPTION_LANG_TYPE_ID = "news_optional_lang_type_id";
    private static final String INDUSTRY_LIST_RESPONSE_ID = "industry_list_response_id";

    public static void saveIndustryTryList(IndusTryListResponse response) {
        getPrefs().saveString(INDUSTRY_LIST_RESPONSE_ID, SingleManager.getGson().toJson(response));
    }

    public static IndusTryListResponse getIndustryTryList() {
        String string = getPrefs().getString(INDUSTRY_LIST_RESPONSE_ID);
        IndusTryListResponse response = null;
        // Returns null when nothing was saved or the stored string is empty; otherwise Gson
        // rebuilds the response object.
        if (!TextUtils.isEmpty(string)) {
            response = SingleManager.getGson().fromJson(string, IndusTryListResponse.class);
        }
        return response;
    }

    public static void saveRecommendFlash(List notifyBeanArrayList , int langType) {
        // One entry per language; for example, langType 2 gives key news_recommend_flash_id_2, so
        // saving for one language leaves the other languages' lists untouched.
        String key = NEWS_RECOMMEND_FLASH_ID + "_" + langType;
        getPrefs().saveString(key, SingleManager.getGson().toJson(notifyBeanArrayList));
    }

    public static String getRecommendFlash(int langType) {
        String key = NEWS_RECOMMEND_FLASH_ID + "_" + langType;
        return getPrefs().getString(key);
    }

    public static String getOptionalNews() {
        return getPrefs().getString(NEWS_OPTIONAL_ID);
    }

    public static int getRecommendLangType() {
        // 0 when saveRecommendNews has never run.
        return getPrefs().getInteger(NEWS_RECOMMEND_LANG_TYPE_ID, 0);
    }

    private static SharedPrefsTools getPrefs() {
        if (sharedPrefs == null) {
            synchronized (SettingsStore.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a store.
                if (sharedPrefs == null) {
                    sharedPrefs = new SharedPrefsTools("cache_yxzq");
                }
            }

        }
        return sharedPrefs;
    }


    public static void saveRecommendNews(List notifyBeanArrayList, int langType) {
        // A single key serves all languages, so a later save replaces the list; the langType
        // written next records which language the stored list belongs to.
        getPrefs().saveString(NEWS_RECOMMEND_ID, SingleManager.getGson().toJson(notifyBeanArrayList));
        getPrefs().saveInteger(NEWS_RECOMMEND_LANG_TYPE_ID, langType);
    }

    public static void saveOptionalNews(List notifyBeanArrayList , int langType) {
        getPrefs().saveString(NEWS_OPTIONAL_ID, SingleManager.getGson().toJson(notifyBeanArrayList));
        getPrefs().saveInteger(NEWS_OPTION_LANG_TYPE_ID,langType);
    }

    public static void saveFlashNews(List notifyBeanArrayList) {
        getPrefs().saveString(NEWS_FLASH_ID, SingleManager.getGson().toJson(notifyBeanArrayList));
    }

    public static int getOptionalLangType(){
        return getPrefs().getInteger(NEWS_OPTION_LANG_TYPE_ID, 0);
    }

    public static String getFlashNews() {
        return getPrefs().getString(NEWS_FLASH_ID);
    }

    public static String getRecommendNews() {
        return getPrefs().getString(NEWS_RECOMMEND_ID);
    }

    public static String getBannerNews() {
        return getPrefs().getString(NEWS_BANNER_ID);
    }

}
