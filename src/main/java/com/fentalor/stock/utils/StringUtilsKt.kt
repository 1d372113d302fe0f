/*
 * Helpers that drop exact matches from a string array and parse a string to Long, with 0 as the
 * fallback.
 */
@file:JvmName("StringUtilsKt")
package com.fentalor.stock.utils

import com.yx.basic.utils.Utils

/**
 * 从数组中移除指定的字符串集合
 */
fun Array<String>.removeStrings(vararg removeModels:String):Array<String>{
    // Works on a copy, so the receiver array is left unchanged; every occurrence of each listed
    // value is removed.
    val list=this.toMutableList()
    list.iterator().let {each->
        while (each.hasNext()){
            if(removeModels.contains(each.next())){
                each.remove()
            }
        }
    }
    return list.toTypedArray()
}


fun String.parseLongOrZero():Long{
    return if(Utils.isLong(this)) this.toLong() else 0L
}
