/*
 * Answers the quote network config by asking the feature strategy held by SingleManager:
 * grey-market quotes count as supported when either provider's switch is on, FuTu only by its own
 * switch.
 */
package feature;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.quote.network.util.ConfigManager;

/** The quote module's settings, read from the app's feature switches. */
public class ContactItem implements ConfigManager.Config {

    @Override
    public boolean isSupportGreyQuote() {
        return SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.STOCK_GREY_QUOTE_FUTU, Feature.STOCK_GREY_QUOTE_HUILI);
    }

    @Override
    public boolean isSupportFuTu() {
        return SingleManager.getFeatureStrategy().isSupportFeature(Feature.STOCK_GREY_QUOTE_FUTU);
    }
}
