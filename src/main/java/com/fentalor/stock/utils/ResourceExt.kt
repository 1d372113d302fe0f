@file:JvmName("ResourceExtKt")
package com.fentalor.stock.utils

/** The string resource this id names, read from the top activity's resources. */
fun Int.getStringFromTop(): String = ResUtils.getStringFromTop(this)
