package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * One banner page: its picture and title, and where a tap leads (jump type, URL, news id).
 */
@Keep
public class BannerData {
    private String pictureUrl;
    private String bannerTitle;
    private String tag;
    private int newsJumpType;
    private String stepUrl;
    private String newsId;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getTag() {
        return tag;
    }

    public int getNewsJumpType() {
        return newsJumpType;
    }

    public String getStepUrl() {
        return stepUrl;
    }

    public String getNewsId() {
        return newsId;
    }
}
