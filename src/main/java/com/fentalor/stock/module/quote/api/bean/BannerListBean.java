package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;
import java.util.List;

/**
 * The banner row of a news list: the pages it shows.
 */
@Keep
public class BannerListBean {
    private List<BannerData> bannerDataList;

    public List<BannerData> getBannerDataList() {
        return bannerDataList;
    }

    public void setBannerDataList(List<BannerData> bannerDataList) {
        this.bannerDataList = bannerDataList;
    }
}
