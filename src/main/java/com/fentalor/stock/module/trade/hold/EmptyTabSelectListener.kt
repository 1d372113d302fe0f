/*
 * Tab select listener whose select and reselect callbacks both do nothing.
 */
package com.fentalor.stock.module.trade.hold

import com.flyco.tablayout.listener.OnTabSelectListener

class EmptyTabSelectListener : OnTabSelectListener {
    override fun onTabSelect(position: Int) {

    }

    override fun onTabReselect(position: Int) {
    }

}
