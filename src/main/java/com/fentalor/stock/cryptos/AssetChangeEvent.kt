/*
 * Wraps one asset change from a message response as an event value.
 */
package com.fentalor.stock.cryptos

import com.yx.basic.model.http.api.user.response.MessageResponse

data class AssetChangeEvent(
    val change: MessageResponse.AssetChange,
)
