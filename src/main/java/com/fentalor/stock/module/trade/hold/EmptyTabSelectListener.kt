package com.fentalor.stock.module.trade.hold

import com.flyco.tablayout.listener.OnTabSelectListener as zfl_2

/**
 * Both tab callbacks are no-ops, so selection triggers no extra work.
 */
class EmptyTabSelectListener : zfl_2 {
    override fun onTabSelect(position: Int) {

    }

    override fun onTabReselect(position: Int) {
    }

}
