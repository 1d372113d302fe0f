package com.yx.basic.common.feature;

import java.util.List;

/**
 * Which features, markets, order types and currencies this build and its server settings support.
 */
public interface IFeatureStrategy {

    boolean isSupportFeature(Feature feature);

    /** True when any of the features is supported. */
    default boolean isSupportFeaturesOr(Feature... features) {
        for (Feature feature : features) {
            if (isSupportFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    /** True when every one of the features is supported. */
    default boolean isSupportFeaturesAnd(Feature... features) {
        for (Feature feature : features) {
            if (!isSupportFeature(feature)) {
                return false;
            }
        }
        return true;
    }

    /** True while quotes are in the free period before paid quotes apply. */
    boolean isPayPreTimes();

    boolean isSupportAppCardType(int appCardType);

    boolean isSupportConditionOrder(String market);

    boolean isSupportConditionOrder(String market, String conditionType);

    boolean isSupportSmartOrder(String market);

    boolean isSupportStockReminder();

    boolean getSupportMarket(String market);

    /** The currency to show: the given one when supported, else the default. */
    String getSupportCurrencyType(String currency);

    /** Markets whose stocks the news lists include, comma separated. */
    String getIncludeStockMkt();

    /** Markets the stock search covers. */
    List<String> getSearchMarket();

    /** Stock type3 values the stock search leaves out. */
    List<Integer> getExcludeType3();

    /** Language code (zh_CN, zh_HK, en_US) to use when the user has not chosen one. */
    String getAutoSupportLanguage();
}
