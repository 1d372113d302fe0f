package com.fentalor.stock.views.banner;

/** The defaults of a CustomBanner page adapter: it loops, and each page is full width. */
public final class BannerHelper {
    private BannerHelper() {
    }

    public static boolean isLoopEnabled(CustomBanner.BannerPageAdapter<?> adapter) {
        return true;
    }

    public static float getPageWidth(CustomBanner.BannerPageAdapter<?> adapter, int position) {
        return 1f;
    }

    public static boolean isCustomPageWidth(CustomBanner.BannerPageAdapter<?> adapter) {
        return false;
    }
}
