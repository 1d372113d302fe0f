package com.fentalor.stock.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.databinding.ActivityTradeSettingsBinding
import com.fentalor.stock.views.CommonSettingItemSwitchView
import com.yx.basic.base.BaseBindActivity
import mod.TradeFeatures

class TradeSettingsActivity : BaseBindActivity<ActivityTradeSettingsBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(mViewBinding) {
            val switchList = arrayOf<CommonSettingItemSwitchView>(
                orderDoubleCheckSwitch,
                cancelCheckSwitch,
                modifyDoubleCheckSwitch,
                quickOrderCheckSwitch
            )
            // The stored states are applied before the listeners are attached, so restoring them
            // does not call the setters.
            orderDoubleCheckSwitch.isChecked = TradeFeatures.helper.isOrderDoubleCheck
            cancelCheckSwitch.isChecked = TradeFeatures.helper.isCancelCheckEnabled
            modifyDoubleCheckSwitch.isChecked = TradeFeatures.helper.isModifyDoubleCheck
            quickOrderCheckSwitch.isChecked = TradeFeatures.helper.isQuickOrderCheckEnabled
            orderDoubleCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeFeatures.helper.setOrderDoubleCheck(isChecked)
            }
            cancelCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeFeatures.helper.setCancelCheck(isChecked)
            }
            modifyDoubleCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeFeatures.helper.setModifyDoubleCheck(isChecked)
            }
            quickOrderCheckSwitch.setOnCheckChangeListener { _, isChecked ->
                TradeFeatures.helper.setQuickOrderCheck(isChecked)
            }
            // Clicking anywhere on an item flips its checked state, not just the switch itself.
            for (view in switchList) {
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
            context.startActivity(Intent(context, TradeSettingsActivity::class.java))
        }
    }

}
