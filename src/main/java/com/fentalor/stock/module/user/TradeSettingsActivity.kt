/*
 * Shows four switches for the trade double-check settings. Each switch is loaded from
 * TradeSettings and writes back to it through its check-change listener. The initial values are
 * set before the listeners are attached, so loading them does not write anything back. launch
 * starts the screen from any Context.
 */
package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.databinding.ActivityTradeSettingsBinding
import com.fentalor.stock.views.CommonSettingItemSwitchView
import com.yx.basic.base.BaseBindActivity
import mod.TradeSettings

class TradeSettingsActivity : BaseBindActivity<ActivityTradeSettingsBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(mViewBinding) {
            // Held only so the loop below can give every row the same click handling.
            val switchList = arrayOf<CommonSettingItemSwitchView>(
                orderDoubleCheckSwitch,
                cancelCheckSwitch,
                modifyDoubleCheckSwitch,
                quickOrderCheckSwitch
            )
            // Read first, before any listener exists, so these assignments are not saved back.
            orderDoubleCheckSwitch.isChecked = TradeSettings.isOrderDoubleCheck()
            cancelCheckSwitch.isChecked = TradeSettings.isCancelDoubleCheck()
            modifyDoubleCheckSwitch.isChecked = TradeSettings.isModifyDoubleCheck()
            quickOrderCheckSwitch.isChecked = TradeSettings.isQuickOrderDoubleCheck()
            orderDoubleCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeSettings.setOrderDoubleCheck(isChecked)
            }
            cancelCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeSettings.setCancelDoubleCheck(isChecked)
            }
            modifyDoubleCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeSettings.setModifyDoubleCheck(isChecked)
            }
            quickOrderCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeSettings.setQuickOrderDoubleCheck(isChecked)
            }
            for (view in switchList) {
                // A click anywhere on the row flips its current state, so the whole row acts as
                // the toggle, not only the switch itself.
                view.run { setOnClickListener {
                    val checked = !isChecked
                    isChecked = checked
                } }
            }
        }
    }

    companion object {

        @JvmStatic
        fun launch(context: Context) {
            // Starts the activity with the caller's Context as given, with no extra flags.
            context.startActivity(Intent(context, TradeSettingsActivity::class.java))
        }
    }

}
