package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import java.util.List;

/** A page of news flashes; offset is where the next page starts. */
public class NewsFlashListResponse {

    private int offset;
    private List<NewsFlash> list;

    public int getOffset() {
        return offset;
    }

    public List<NewsFlash> getNewsFlashList() {
        return list;
    }
}
