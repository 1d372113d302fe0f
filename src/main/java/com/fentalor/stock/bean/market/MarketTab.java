/*
 * A market page section identified by a string tag; getTitle maps each known tag constant to a
 * localized title, and getDrawable gives an icon for the daily funding tag only. Unknown tags use
 * the tag itself as the title, and the concept title also depends on the market passed to the
 * two-argument constructor.
 */
package com.fentalor.stock.bean.market;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtil;

public class MarketTab extends TaggedBean {

    public static final String HK_ALL = "HK_ALL";
    public static final String HS_ALL = "HS_ALL";
    public static final String US_ALL = "US_ALL";
    public static final String IPO_NEW = "NEW_ALL";

    public static final String HOT_MONTH = "MONTHPLAN_ALL";
    public static final String HOT_INDUSTRY = "INDUSTRY_ALL";
    public static final String HOT_CONCEPT = "CONCEPT_ALL";

    public static final String HOT_ETF_SECOND = "HOTETFSECOND_EBK001";

    public static final String STAR_ALL = "STAR_ALL";
    public static final String GEM_ALL = "GEM_ALL";
    public static final String MAIN_ALL = "MAIN_ALL";

    public static final String DAILYFUNDING_ALL = "DAILYFUNDING_ALL";

    /**
     * 港股ETF
     */
    public static final String HK_ETF = "MKTETF_ALL";

    /**
     * Set only by the two-argument constructor; with the no-argument one it stays null, so
     * HOT_CONCEPT gets concept_all.
     */
    String mMarket;

    /**
     * Leaves the tag null; call setTag before getTitle or getDrawable, because a switch on a null
     * String throws NullPointerException.
     */
    public MarketTab(){}

    public MarketTab(String tag, String market){
        setTag(tag);
        mMarket = market;
    }

    /**
     * Reports true, overriding the TaggedBean default of false, so tabs count as title bars.
     */
    @Override
    public boolean isTitleBar() {
        return true;
    }

    public Drawable getDrawable() {
        switch (getTag()) {
            case DAILYFUNDING_ALL:
                return ResourceUtil.getTopDrawable(R.drawable.notice_slices);
            default:
                return null;
        }
    }

    public String getTitle() {
        switch (getTag()) {
            case US_ALL:
                return ResourceUtil.getStringFromTop(R.string.us_all);
            case IPO_NEW:
                return ResourceUtil.getStringFromTop(R.string.ipo_center);
            case HOT_MONTH:
                return ResourceUtil.getStringFromTop(R.string.op_hot_monthly_payment);
            case HOT_INDUSTRY:
                return ResourceUtil.getStringFromTop(R.string.hot_industry);
            case STAR_ALL:
                return ResourceUtil.getStringFromTop(R.string.star_all);
            case MAIN_ALL:
                return ResourceUtil.getStringFromTop(R.string.mainboard_all);
            case HS_ALL:
                return ResourceUtil.getStringFromTop(R.string.hs_all);
            case GEM_ALL:
                return ResourceUtil.getStringFromTop(R.string.gem_all);
            case HK_ALL:
                return ResourceUtil.getStringFromTop(R.string.hk_all);
            case HK_ETF:
                return ResourceUtil.getStringFromTop(R.string.hk_etf);
            case DAILYFUNDING_ALL:
                return ResourceUtil.getStringFromTop(R.string.margin_daily);
            case HOT_CONCEPT:
                // "hs" selects panel_concept; any other market, including null, selects
                // concept_all.
                return ResourceUtil.getStringFromTop(TextUtils.equals(mMarket, "hs") ? R.string.panel_concept : R.string.concept_all);
            case HOT_ETF_SECOND:
                return ResourceUtil.getStringFromTop(R.string.hot_etf);
            // Unmapped tags are returned unchanged, so the title is the tag text itself.
            default:
                return getTag();
        }
    }
}
