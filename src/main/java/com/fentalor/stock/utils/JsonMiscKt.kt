/*
 * Helpers for reading Gson string fields, turning null numbers into zero, removing matching
 * collection elements in place, and hashing text to lowercase hex MD5.
 */
package com.fentalor.stock.utils

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.security.MessageDigest

/**
 * 获取 String 类型的 JSON 字段值。
 */
fun JsonObject.getJsonString(key: String): String? {
    val element = get(key)
    // A missing key, JSON null, a number or a boolean all give null; only string primitives are
    // returned.
    return if (element is JsonPrimitive && element.isString) element.asString else null
}

fun Long?.longOrZero(): Long = this ?: 0L
fun Double?.doubleOrZero(): Double = this ?: 0.0
fun Int?.intOrZero(): Int = this ?: 0

/**
 * Returns true if at least one element was removed.
 */
fun <T> MutableCollection<T>.removeIfMatches(filter: (T) -> Boolean): Boolean {
    var removed = false
    val it = iterator()
    while (it.hasNext()) {
        if (filter(it.next())) {
            it.remove()
            removed = true
        }
    }
    return removed
}

fun String.md5(): String {
    val digest = MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
    // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32 characters.
    return digest.joinToString("") { "%02x".format(it) }
}
