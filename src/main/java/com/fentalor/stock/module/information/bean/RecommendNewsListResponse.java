package com.fentalor.stock.module.information.bean;

import java.util.List;

/** A page of the news of a recommendation category. */
public class RecommendNewsListResponse {

    private List<NewsItem> list;

    public List<NewsItem> getList() {
        return list;
    }
}
