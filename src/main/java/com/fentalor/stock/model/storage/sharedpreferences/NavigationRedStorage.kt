/*
 * Stores red-point (badge) state for navigation labels in a preferences file, with one JSON entry
 * per label id. The preferences object is created lazily on first access. saveRedPoint records a
 * label's current stamp, and hasNewRedPoint compares an incoming stamp against the stored one. A
 * label therefore stops counting as new only after it has been saved.
 */
package com.fentalor.stock.model.storage.sharedpreferences

import android.text.TextUtils
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.api.user.response.NavigationResponse

abstract class NavigationRedStorage {
    data class NavigationRed(val id: Long, val redPoint: Boolean? = null, var redPointStamp: Long? = null)

    companion object {
        private var prefs: SharedPrefsTools? = null
            get() {
                if (field == null) {
                    synchronized(StockTempStorage::class.java) {
                        if (field == null) {
                            field = SharedPrefsTools("navigation_settings")
                        }
                    }
                }
                return field
            }

        /**
         * Returns the stored entry, or a fresh one with a null stamp when nothing is saved;
         * hasNewRedPoint treats a null stamp as new.
         */
        fun getNavigationRed(id: Long): NavigationRed {
            val jstring = prefs?.getString("key_navigation_$id", "")
            return if (!TextUtils.isEmpty(jstring))
                SingleManager.getGson().fromJson(jstring, NavigationRed::class.java)
            else NavigationRed(id)
        }

        @JvmStatic
        fun saveRedPoint(label: NavigationResponse.Label) {
            // Labels without a red point are not written, so any earlier stored stamp is kept.
            if (!label.isRedPoint) {
                return
            }
            val red = NavigationRed(label.getId().toLong(), label.isRedPoint(), label.getRedPointTimeStamp())
            prefs?.saveString("key_navigation_${red.id}", SingleManager.getGson().toJson(red))
        }

        @JvmStatic
        fun hasNewRedPoint(label: NavigationResponse.Label): Boolean {
            if (!label.isRedPoint) {
                return false
            }
            // a label with no stored stamp counts as new
            getNavigationRed(label.getId().toLong()).redPointStamp?.let {
                // Example: with a stored stamp of 100, an incoming 120 returns true, while an
                // incoming 100 returns false because an equal stamp is not newer.
                if (label.getRedPointTimeStamp() > it) {
                    return true
                }
            } ?: return true
            return false
        }
    }
}
