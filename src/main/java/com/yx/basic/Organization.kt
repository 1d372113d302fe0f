/*
 * Checks whether an Organization's appType matches the app's current type.
 */
package com.yx.basic

import com.yx.basic.common.Global

internal fun Organization.checkType(): Boolean {
    return Global.getAppType() == appType
}
