/*
 * Adapts the shared multi-asset holdings screen to the crypto fund account. It inflates the shared
 * layout, relabels the account, shows the crypto fund account number and hides the dormant label.
 * It also locks the currency selector to USD. initContentView must assign mViewBinding before
 * initBaseView runs, because the override reads it. Reloads ignore the requested value and just
 * refresh the view model.
 */
package com.fentalor.stock.module.trade.hold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentMultiAssetBinding
import com.fentalor.stock.module.trade.hold.model.HoldFunctionModel
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.utils.TradeUtils
import com.fentalor.stock.utils.setDrawables
import com.fentalor.stock.utils.setGone
import com.fentalor.stock.utils.setVisible
import com.yx.basic.common.SingleManager

/**
 * @description:  数字货币资产页面
 */
class CryptoAssetFragment : MultiAssetFragment() {
    override fun initContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // Assigned first because the initBaseView override below reads mViewBinding.
        mViewBinding = FragmentMultiAssetBinding.inflate(inflater,container,false)
        initBaseView(mViewBinding.root)
        return mViewBinding.root
    }

    override fun initBaseView(view: View) {
        // The parent's setup runs first, so the changes below are applied on top of it.
        super.initBaseView(view)
        mViewBinding.tex.setVisible()
        // 数字货币资金账号额外添加"账户"label
        mViewBinding.tvAccountType.text = String.format("%s%s",getString(R.string.virtual_asset),getString(R.string.accounts))
        mViewBinding.tvDormantLabel.setGone()
        mViewBinding.tvFundAccount.text = "("+ SingleManager.getUserInfo().cryptoFundAccount+")"

        // 币种固定为USD，不可切换
        mViewBinding.layoutAssetsCollapse.moneyTypeTv.apply {
            // Removing the right drawable and disabling the view stops the currency picker from
            // opening.
            setDrawables(right = null)
            text = TradeUtils.getCurrencyLabel("USD")
            isEnabled = false
        }
    }

    override fun getHoldFunctionModel(): HoldFunctionModel {
        return HoldFunctionModel(requireActivity(), "cryptoosl")
    }

    /**
     * The value argument is ignored; with the currency fixed, every reload is a plain view model
     * refresh.
     */
    override fun loadAssets(value: String?) {
        viewModel.refresh()
    }
}
