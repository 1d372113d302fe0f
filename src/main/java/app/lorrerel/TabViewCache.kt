/*
 * Maps int keys to views; both accessors expose the same live map.
 */
package app.lorrerel

import android.view.View

data class TabViewCache(
    var viewCacheMap: MutableMap<Int, View>
) {
    val views: MutableMap<Int, View> get() = viewCacheMap

    fun cachedViews(): MutableMap<Int, View> = viewCacheMap
}
