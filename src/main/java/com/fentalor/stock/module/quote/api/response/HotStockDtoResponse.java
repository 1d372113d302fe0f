/*
 * Each category has a type, a title, a subtitle and its content_list. One ContentListBean shape
 * serves both stock and strategy entries, and strategies use the version, logo_url and
 * annual_return fields.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * The hot stock picker's categories: stocks (category_type 1) or strategies, each with its entries.
 */
@Keep
public class HotStockDtoResponse {
    public List<SelfStockCategoryListBean> self_stock_category_list;

    @Keep
    public static class SelfStockCategoryListBean {
        public int category_type;
        public String category_title;
        public String category_subtitle;
        public List<ContentListBean> content_list;
    }

    @Keep
    public static class ContentListBean {
        public String code;
        public String name;
        /**
         * selected is an int here, while StockItem and StrategyItem take a boolean, so it needs
         * converting when those are built.
         */
        public int selected;
        public int version;
        public String logo_url;
        public String annual_return;
    }
}
