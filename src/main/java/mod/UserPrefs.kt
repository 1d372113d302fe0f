/*
 * Gives preference keys suffixed with the current user's uuid, and one shared preferences store
 * created on first access.
 */
package mod

import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager

abstract class UserPrefs {
    companion object {
        // 按当前用户 uuid 区分的存储 key
        fun userKey(key: String): String {
            return key + SingleManager.getUserInfo().getUuid()
        }

        fun getPrefs(): SharedPrefsTools {
            return PrefsHolder.prefs
        }
    }

    private object PrefsHolder {
        val prefs = SharedPrefsTools("zaldavex")
    }
}
