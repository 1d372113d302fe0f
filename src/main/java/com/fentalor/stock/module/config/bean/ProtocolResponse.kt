/*
 * Pairs a protocol's display name with its URL, and both are required.
 */
package com.fentalor.stock.module.config.bean

import androidx.annotation.Keep

@Keep
data class ProtocolResponse constructor(
    val protocolName: String,
    val protocolUrl: String,
)
