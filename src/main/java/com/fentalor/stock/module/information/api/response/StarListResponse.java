package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.StarNews;

import java.util.List;

/** A page of the user's collected news. */
public class StarListResponse {

    private List<StarNews> list;

    public List<StarNews> getStarNewsList() {
        return list;
    }
}
