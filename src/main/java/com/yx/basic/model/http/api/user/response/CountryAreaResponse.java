/*
 * Splits phone area codes into two lists, common and others, made of CountryArea entries that each
 * hold a code, a country name and an index name.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Phone area codes: the common ones and all others.
 */
@Keep
public class CountryAreaResponse {
    /**
     * Both lists are returned as stored, so either one can be null or empty and callers must
     * handle that.
     */
    private List<CountryArea> commonCountry;
    private List<CountryArea> othersCountry;

    public List<CountryArea> getCommonCountry() {
        return commonCountry;
    }

    public List<CountryArea> getOthersCountry() {
        return othersCountry;
    }

    @Keep
    public static class CountryArea {
        private String area;
        private String countryName;
        private String indexName;

        public String getArea() {
            return area;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getIndexName() {
            return indexName;
        }
    }
}
