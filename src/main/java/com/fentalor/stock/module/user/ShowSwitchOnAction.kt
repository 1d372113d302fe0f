package com.fentalor.stock.module.user

import com.fentalor.stock.views.CommonSettingItemSwitchView

/**
 * Callable that checks the given switch; it is the success step when enabling the account lock.
 */
class ShowSwitchOnAction(private val switchView: CommonSettingItemSwitchView) : () -> Unit {
    override fun invoke() = switchView.setChecked(true)
}
