/*
 * Parses the response's content JSON into a MoreFunctionSection with Gson, giving null when
 * content is null or empty or parsing throws.
 */
package com.fentalor.stock.module.trade.api.response

import com.google.gson.Gson

/**
 *  转换 返回类
 */
fun SystemConfigOtherResponse.parseMoreFunctionSection() : SystemConfigOtherResponse.MoreFunctionSection? {
    if(this.content.isNullOrEmpty()){
       return null
    }
    return try {
        Gson().fromJson(this.content, SystemConfigOtherResponse.MoreFunctionSection::class.java)
    } catch (e: Throwable) {
        null
    }
}
