package com.fentalor.stock.module.information.bean;

import java.util.List;

/** The categories of the recommended news, one tab each. */
public class RecommendCategoryResponse {

    private List<Category> list;

    public List<Category> getList() {
        return list;
    }

    public static class Category {
        private String id;
        private String categoryNameMultiLang;

        public String getId() {
            return id;
        }

        /** The category's name in the app's language. */
        public String getCategoryNameMultiLang() {
            return categoryNameMultiLang;
        }
    }
}
