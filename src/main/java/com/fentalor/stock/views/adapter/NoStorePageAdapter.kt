/*
 * A FragmentStatePagerAdapter base that keeps no saved state: saveState returns null and
 * restoreState ignores its input, so pages are rebuilt rather than restored.
 */
package com.fentalor.stock.views.adapter

import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class NoStorePageAdapter @JvmOverloads constructor(fm: FragmentManager, behavior: Int =
        FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT)
    : FragmentStatePagerAdapter(fm, behavior) {

    override fun saveState(): Parcelable? {
        return null
    }
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }
}
