@file:JvmName("CollectionExtKt")
package com.fentalor.stock.utils

/** Maps the items that pass [predicate] with [transform], keeping their order. */
fun <T, R> filterMap(list: List<T>, predicate: (T) -> Boolean, transform: (T) -> R): ArrayList<R> {
    val result = ArrayList<R>()
    for (item in list) {
        if (predicate(item)) result.add(transform(item))
    }
    return result
}

/** Maps every item with [transform] into a new list, keeping their order. */
fun <T, R> mapToList(list: List<T>, transform: (T) -> R): ArrayList<R> = list.mapTo(ArrayList(list.size), transform)
