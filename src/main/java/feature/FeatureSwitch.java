package feature;

import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;

/** Static checks of the app's feature switches, answered by the installed feature strategy. */
public final class FeatureSwitch {
    private FeatureSwitch() {
    }

    /** True when any of the features is on. */
    public static boolean isEnabled(Feature... features) {
        for (Feature feature : features) {
            if (SingleManager.getFeatureStrategy().isSupportFeature(feature)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyEnabled(Feature... features) {
        return isEnabled(features);
    }

    public static boolean isSupported(Feature... features) {
        return isEnabled(features);
    }

    /** True when every one of the features is on. */
    public static boolean areEnabled(Feature... features) {
        for (Feature feature : features) {
            if (!isEnabled(feature)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOn(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean isSwitchOn(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean isFeatureOn(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean isFeatureEnabled(Feature feature) {
        return isEnabled(feature);
    }

    public static boolean isSupportByWareHouse(Feature feature) {
        return isEnabled(feature);
    }
}
