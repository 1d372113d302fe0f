/*
 * Singleton function object whose each call reads the current UserInfo from SingleManager.
 */
package com.fentalor.stock.module.user

import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo

class UserInfoProvider private constructor() : () -> UserInfo {
    override fun invoke(): UserInfo = SingleManager.getUserInfo()

    companion object {
        val instance = UserInfoProvider()
    }
}
