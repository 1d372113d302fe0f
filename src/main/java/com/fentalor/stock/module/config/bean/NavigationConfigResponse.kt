/*
 * Holds navigation settings: an app type, named boolean function flags, a version and a grayscale
 * flag.
 */
package com.fentalor.stock.module.config.bean

import androidx.annotation.Keep

@Keep
data class NavigationConfigResponse(
    val appType: Int = 94,
    val function: MutableMap<String, Boolean> = mutableMapOf<String, Boolean>(),
    val version: Int = 0,
    val grayscale: Boolean? = false,
)
