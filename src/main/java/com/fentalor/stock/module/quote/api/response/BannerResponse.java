/*
 * Holds one list of BannerData; getBannerList returns that same list reference, null if the field
 * was never filled.
 */
package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import java.util.List;

/**
 * The banners of one position.
 */
@Keep
public class BannerResponse {
    private List<BannerData> bannerList;

    public List<BannerData> getBannerList() {
        return bannerList;
    }
}
