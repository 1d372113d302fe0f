/*
 * One share target: a type key, a display name and a drawable icon, with an empty companion
 * object.
 */
package share

import androidx.annotation.DrawableRes

open class ShareItem(
    val shareType: String,
    val name: String,
    @DrawableRes val icon: Int
) {
    companion object
}
