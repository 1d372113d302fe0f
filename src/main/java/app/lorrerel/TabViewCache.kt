package app.lorrerel

/**
 * The map is a var, so the whole map can be replaced.
 */
internal data class TabViewCache(
    var viewCacheMap: MutableMap<Int, ViewCache>
)
