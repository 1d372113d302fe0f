package com.fentalor.stock.module.information.bean;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import java.util.List;

/** The news flashes scrolling at the top of the recommended news. */
public class FlashNewsBean {

    private List<NewsFlash> list;

    public List<NewsFlash> getList() {
        return list;
    }

    public void setList(List<NewsFlash> list) {
        this.list = list;
    }
}
