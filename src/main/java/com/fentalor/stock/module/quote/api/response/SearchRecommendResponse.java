package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Recommended products on the search page, by section; a tap opens jumpUrl by jumpType.
 */
@Keep
public class SearchRecommendResponse {
    public List<ListBean> list;

    @Keep
    public static class ListBean {
        public String title;
        public String subTitle;
        public List<ItemsBean> items;

        @Keep
        public static class ItemsBean {
            public String icon;
            public String title;
            public String subTitle;
            public int jumpType;
            public String jumpUrl;
        }
    }
}
