package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsBean;

import java.util.List;

/** A page of a market's news tab. */
public class RecommendNewsFlashResponse {

    private List<NewsBean> list;

    public List<NewsBean> getNewsBeanList() {
        return list;
    }
}
