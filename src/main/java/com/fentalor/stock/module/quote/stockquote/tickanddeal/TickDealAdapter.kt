/*
 * Serves a fixed list of page fragments. Because of `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT`, only
 * the visible page reaches the resumed state.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils

class TickDealAdapter(
    fragmentManager: FragmentManager, private var fragments: List<Fragment>
) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Position 0 is titled as tick detail and every other position as deal statistics, even when
     * the list holds only one page.
     */
    override fun getPageTitle(position: Int): String {
        return ResUtils.getStringFromTop(if (position == 0) R.string.tick_detail else R.string.deal_statics)
    }
}
