package feature

import com.yx.basic.common.feature.Feature

/** Whether this feature is switched on. */
fun Feature.isEnabled(): Boolean = FeatureSwitch.isEnabled(this)
