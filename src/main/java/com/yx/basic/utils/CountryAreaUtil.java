/*
 * Keeps the list of countries and phone area codes in a static field, backed by a JSON copy in the
 * shared preferences. getCountryArea fills the field lazily: from memory, then from preferences,
 * then an empty list. refreshCountryArea fetches from the account server asynchronously. A
 * successful fetch replaces both the field and the stored JSON. Both methods change the field
 * under the class lock.
 */
package com.yx.basic.utils;

import android.text.TextUtils;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.CountryAreaResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/**
 * The countries and area codes for phone numbers: fetched from the account server, kept in the
 * preferences.
 */
public final class CountryAreaUtil {

    private static final String KEY_COUNTRY_AREA = "key_country_area";
    /**
     * Shared cache of the list, read and written under CountryAreaUtil.class.
     */
    private static CountryAreaResponse countryArea;

    private CountryAreaUtil() {
    }

    interface Service {
        @GET("/user-server/api/get-country-area/v1")
        Observable<BaseResponse<CountryAreaResponse>> getCountryArea();
    }

    /**
     * Gives the Service call to BaseLoader's observe, returning an Observable of the response.
     */
    static final class Loader extends BaseLoader<Service> {
        Observable<BaseResponse<CountryAreaResponse>> getCountryArea() {
            return observe(mBaseServices.getCountryArea());
        }
    }

    /** The kept list; empty when none was fetched yet. */
    public static synchronized CountryAreaResponse getCountryArea() {
        // The field is filled once; later calls return the same object until a refresh replaces
        // it.
        if (countryArea == null) {
            String json = SharedPrefsUtils.getTools().getString(KEY_COUNTRY_AREA);
            if (!TextUtils.isEmpty(json)) {
                try {
                    countryArea = SingleManager.getGson().fromJson(json, CountryAreaResponse.class);
                } catch (RuntimeException e) {
                    YXLog.e("CountryAreaUtil", e);
                }
            }
            if (countryArea == null) {
                // The empty fallback, with both lists empty, is not written to the preferences, so
                // a later refresh still fills both places.
                countryArea = SingleManager.getGson().fromJson("{\"commonCountry\":[],\"othersCountry\":[]}", CountryAreaResponse.class);
            }
        }
        return countryArea;
    }

    /** Fetches the list and keeps it. */
    public static void refreshCountryArea() {
        // The answer arrives later. Only a success with non-null data replaces the list, and a
        // failure is logged and keeps the old one.
        new Loader().getCountryArea().subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                // The same class lock as the synchronized getCountryArea, so a reader never sees
                // the field during the swap.
                synchronized (CountryAreaUtil.class) {
                    countryArea = response.getData();
                }
                // Saved as JSON so the next start can read it back in getCountryArea.
                SharedPrefsUtils.getTools().saveString(KEY_COUNTRY_AREA, SingleManager.getGson().toJson(response.getData()));
            }
        }, e -> YXLog.e("CountryAreaUtil", "refresh failed", e));
    }
}
